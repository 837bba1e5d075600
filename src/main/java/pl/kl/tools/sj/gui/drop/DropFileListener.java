/*
 * Receives the files from one drop, keyed by recognised type.
 */
package pl.kl.tools.sj.gui.drop;

import java.io.File;
import java.util.Map;

public interface DropFileListener {

    void dropFiles(Map<DropType, File> droppedFiles);
}
