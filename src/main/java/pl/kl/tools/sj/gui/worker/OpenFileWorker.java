/*
 * Reads the subtitle entries of the input file in the background and hands the list to the
 * listener. A read failure is reported with the file's path.
 */
package pl.kl.tools.sj.gui.worker;

import java.io.File;
import java.util.List;

import pl.kl.tools.sj.util.SubtitleItem;
import pl.kl.tools.sj.util.SubtitleUtils;

public class OpenFileWorker extends GuiWorker<File, List<SubtitleItem>> {

    public OpenFileWorker(File file, WorkerListener<List<SubtitleItem>> listener) {
        super(file, listener);
    }

    @Override
    protected List<SubtitleItem> doInBackground() throws Exception {
        return SubtitleUtils.readSubtitles(this.getInputItem());
    }

    @Override
    protected String buildErrorMessage(Exception e) {
        return String.format("Cannot read data from file %s!", this.getInputItem());
    }
}
