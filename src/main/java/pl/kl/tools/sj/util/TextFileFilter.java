package pl.kl.tools.sj.util;

/**
 * Chooser filter for .txt files, which SaveFileWorker writes as paragraphs.
 */
public class TextFileFilter extends SrtFileFilter {

    public TextFileFilter() {
        super(".txt", "Text files (*.txt)");
    }
}
