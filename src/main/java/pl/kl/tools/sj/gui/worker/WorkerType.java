/*
 * Names the three kinds of background work: open, save and convert.
 */
package pl.kl.tools.sj.gui.worker;

public enum WorkerType {

    OPEN,

    SAVE,

    CONVERT
}
