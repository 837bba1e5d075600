/*
 * Base for background tasks that take an input item, compute a result off the event thread in
 * doInBackground, and report it to a WorkerListener from done. Subclasses supply doInBackground
 * and may override buildErrorMessage to name the failing input.
 */
package pl.kl.tools.sj.gui.worker;

import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

public abstract class GuiWorker<T, E> extends SwingWorker<E, Void> {

    private T inputItem;

    private E outputItem;

    private WorkerListener<E> listener;

    public GuiWorker(T item, WorkerListener<E> listener) {
        this.setInputItem(item);
        this.setListener(listener);
    }

    public T getInputItem() {
        return this.inputItem;
    }

    public void setInputItem(T inputItem) {
        this.inputItem = inputItem;
    }

    public E getOutputItem() {
        return this.outputItem;
    }

    public void setOutputItem(E outputItem) {
        this.outputItem = outputItem;
    }

    public WorkerListener<E> getListener() {
        return this.listener;
    }

    public void setListener(WorkerListener<E> listener) {
        this.listener = listener;
    }

    @Override
    protected void done() {
        super.done();
        try {
            // get does not block here because done runs after the task has ended; an exception
            // thrown by doInBackground arrives wrapped in ExecutionException.
            E result = this.get();
            this.listener.notify(result);
        } catch (InterruptedException e) {
            this.listener.error(this.buildErrorMessage(e), e);
        } catch (ExecutionException e) {
            this.listener.error(this.buildErrorMessage(e), e);
        }
    }

    protected String buildErrorMessage(Exception e) {
        return "Cannot execute in " + this.getClass().getSimpleName();
    }
}
