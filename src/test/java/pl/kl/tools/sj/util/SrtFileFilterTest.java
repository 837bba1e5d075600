/*
 * Checks that both chooser filters accept directories, match only the final extension in any
 * letter case, and pair with `SubtitleUtils.fillExtension` to complete a bare name.
 */
package pl.kl.tools.sj.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SrtFileFilterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void filtersAcceptFoldersAndTheirExtensionInAnyCase() throws Exception {
        SrtFileFilter srt = new SrtFileFilter();
        TextFileFilter txt = new TextFileFilter();
        // A folder named like a text file is still accepted by both filters, because directories
        // always pass.
        File dir = folder.newFolder("x.txt.d");
        assertTrue(srt.accept(dir) && txt.accept(dir));
        assertTrue(srt.accept(new File("a.SRT")));
        // Only the last extension counts, so a .srt name ending in .txt is refused.
        assertFalse(srt.accept(new File("a.srt.txt")));
        assertTrue(txt.accept(new File("a.srt.Txt")));
        assertFalse(txt.accept(new File("a.txt.srt")));
        assertEquals("b.srt", SubtitleUtils.fillExtension("b", srt.getExtension()));
        assertEquals("c.txt", SubtitleUtils.fillExtension("c", txt.getExtension()));
    }
}
