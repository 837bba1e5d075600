/*
 * Callback for a worker's result or, on failure, message and exception.
 */
package pl.kl.tools.sj.gui.worker;

public interface WorkerListener<T> {

    void notify(T result);

    void error(String message, Exception e);
}
