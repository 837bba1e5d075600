/*
 * Kinds of dropped file that the transfer handler recognises.
 */
package pl.kl.tools.sj.gui.drop;

public enum DropType {

    SRT
}
