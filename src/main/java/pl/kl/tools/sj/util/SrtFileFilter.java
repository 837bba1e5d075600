package pl.kl.tools.sj.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Chooser filter for .srt files; subclasses pass another extension and description.
 */
public class SrtFileFilter extends FileFilter implements IExtensionProvider {

    private String extension;

    private String description;

    public SrtFileFilter() {
        this(".srt", "SubRip subtitles (*.srt)");
    }

    protected SrtFileFilter(String extension, String description) {
        this.extension = extension;
        this.description = description;
    }

    @Override
    public boolean accept(File file) {
        // Folders stay visible so the chooser can navigate; the extension matches in any letter case.
        return file.isDirectory() || file.getName().toLowerCase().endsWith(this.extension);
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public String getExtension() {
        return this.extension;
    }
}
