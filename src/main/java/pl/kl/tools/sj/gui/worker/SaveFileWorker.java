/*
 * Writes a subtitle list to fileToSave in the background and reports that same file to the
 * listener on success.
 */
package pl.kl.tools.sj.gui.worker;

import java.io.File;
import java.util.List;

import pl.kl.tools.sj.util.SubtitleItem;
import pl.kl.tools.sj.util.SubtitleUtils;

public class SaveFileWorker extends GuiWorker<List<SubtitleItem>, File> {

    private File fileToSave;

    public SaveFileWorker(List<SubtitleItem> item, File toSave, WorkerListener<File> listener) {
        super(item, listener);
        this.setFileToSave(toSave);
    }

    public File getFileToSave() {
        return this.fileToSave;
    }

    public void setFileToSave(File fileToSave) {
        this.fileToSave = fileToSave;
    }

    @Override
    protected File doInBackground() throws Exception {
        // A .txt target in any letter case gets only the subtitle texts, one per line; any other
        // name is written in full form with order and time range.
        if (this.getFileToSave().getName().toLowerCase().endsWith(".txt")) {
            SubtitleUtils.writeTextFile(this.getFileToSave(),
                    SubtitleUtils.subtitlesToParagraphs(this.getInputItem()));
        } else {
            SubtitleUtils.writeSubtitles(this.getFileToSave(), this.getInputItem());
        }
        return this.getFileToSave();
    }

    @Override
    protected String buildErrorMessage(Exception e) {
        // Uses the absolute path, so the message shows where the write was tried.
        return String.format("Cannot write data to file %s!", this.getFileToSave().getAbsolutePath());
    }
}
