/*
 * Accepts file-list drops onto a Swing component, only as a copy, and passes the files with an
 * .srt extension to a DropFileListener as a map. Files with other extensions are logged but left
 * out. The listener is called even when the map is empty.
 */
package pl.kl.tools.sj.gui.drop;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.TransferHandler;

import pl.kl.tools.sj.util.SubtitleUtils;

public class SubtitleTransferHandler extends TransferHandler {

    private Logger log = Logger.getLogger(SubtitleTransferHandler.class.getName());

    private DropFileListener listener;

    public SubtitleTransferHandler(DropFileListener dropFileListener) {
        this.listener = dropFileListener;
    }

    @Override
    public boolean canImport(TransferSupport support) {
        if (!support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            return false;
        }
        // Rejects drags whose source does not offer COPY among its actions.
        boolean copySupported = (COPY & support.getSourceDropActions()) == COPY;
        if (!copySupported) {
            return false;
        }
        // Fixes the drop action to COPY, so the drop never removes the source files.
        support.setDropAction(COPY);
        return true;
    }

    @Override
    public boolean importData(TransferSupport support) {
        // importData checks again instead of relying on an earlier canImport call.
        if (!canImport(support)) {
            log.warning("Cannot drop this kind of data: " + support);
            return false;
        }
        Transferable t = support.getTransferable();
        try {
            List<File> droppedFiles = (List<File>) t.getTransferData(DataFlavor.javaFileListFlavor);
            Map<DropType, File> map = new HashMap<>();
            for (File file : droppedFiles) {
                // The name is lower-cased so "FILM.SRT" matches; a name without a dot yields
                // "none", which never equals ".srt".
                String ext = SubtitleUtils.extension(file.getName().toLowerCase(), "none");
                log.info(String.format("Drop action performed: %s", file));
                if (".srt".equals(ext)) {
                    // The map keeps one file per type, so when several .srt files are dropped, the
                    // last one in the list wins.
                    map.put(DropType.SRT, file);
                }
            }
            this.listener.dropFiles(map);
            return true;
        } catch (UnsupportedFlavorException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
    }
}
