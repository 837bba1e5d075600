/*
 * Units for the join threshold, each with its own separator string: a newline for LINES and a
 * space for the others.
 */
package pl.kl.tools.sj.util;

public enum JoinType {

    LINES("\n"),

    CHARACTERS (" "),

    TIME (" ");


    private String separator;

    JoinType(String separator) {
        this.separator = separator;
    }

    public String separator() {
        return this.separator;
    }
}
