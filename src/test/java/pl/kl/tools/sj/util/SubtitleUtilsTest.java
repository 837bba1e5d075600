/*
 * Converts a fixed list of five items with each join type and checks the text that
 * `subtitlesToString` renders. It also reads an SRT file back from disk and checks that a
 * malformed time line fails with its message.
 */
package pl.kl.tools.sj.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pl.kl.tools.sj.gui.configuration.LongParamItem;

public class SubtitleUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static List<SubtitleItem> items(long... startsAndEnds) {
        // "three." and "Four…  " end sentences; the trailing spaces are trimmed before the check.
        String[] texts = {"One", "two", "three.", "Four…  ", "five"};
        List<SubtitleItem> items = new ArrayList<>();
        for (int i = 0; i < startsAndEnds.length / 2; i++) {
            SubtitleItem item = new SubtitleItem();
            item.setOrder(i + 1);
            item.setStartTime(startsAndEnds[2 * i]);
            item.setEndTime(startsAndEnds[2 * i + 1]);
            item.setText(texts[i]);
            items.add(item);
        }
        return items;
    }

    private static String convert(JoinType type, long value) {
        // Durations in ms are 1999, 2000, 500, 4000 and 900, which count as 1, 2, 0, 4 and 0 whole
        // seconds.
        List<SubtitleItem> items = items(0, 1999, 2000, 4000, 4000, 4500, 5000, 9000, 9000, 9900);
        return SubtitleUtils.subtitlesToString(SubtitleUtils.convertSubtitle(items, new LongParamItem(value, type)));
    }

    @Test
    public void linesJoinByCountWhateverTheSentence() {
        assertEquals("1\n00:00:00,000 --> 00:00:04,000\nOne\ntwo\n\n"
                + "2\n00:00:04,000 --> 00:00:09,000\nthree.\nFour…  \n\n"
                + "3\n00:00:09,000 --> 00:00:09,900\nfive\n\n", convert(JoinType.LINES, 2));
    }

    @Test
    public void charactersCloseAtTheFirstSentenceEndPastTheValue() {
        // "One" + "two" reach 6 but do not end a sentence; "three." does, and so does "Four…  ".
        assertEquals("1\n00:00:00,000 --> 00:00:04,500\nOne two three.\n\n"
                + "2\n00:00:05,000 --> 00:00:09,000\nFour…  \n\n"
                + "3\n00:00:09,000 --> 00:00:09,900\nfive\n\n", convert(JoinType.CHARACTERS, 5));
    }

    @Test
    public void timeCountsWholeSecondsOfEachItem() {
        // 1999 ms counts 1 s and 500 ms none: 1 + 2 + 0 stays below 4 until "Four…" adds 4.
        assertEquals("1\n00:00:00,000 --> 00:00:09,000\nOne two three. Four…  \n\n"
                + "2\n00:00:09,000 --> 00:00:09,900\nfive\n\n", convert(JoinType.TIME, 4));
    }

    @Test
    public void readsTimesAndTextLinesAndRejectsBadTimes() throws IOException {
        File file = folder.newFile("a.srt");
        Files.write(file.toPath(), ("1\n10:59:58,007 --> 11:00:00,000\nA\nB\n\n"
                + "2\n11:00:01,000 --> 11:00:02,000\nC\n\n").getBytes(StandardCharsets.UTF_8));
        List<SubtitleItem> items = SubtitleUtils.readSubtitles(file);
        assertEquals(2, items.size());
        // 10 h, 59 min, 58 s and 7 ms is 36000000 + 3540000 + 58000 + 7 = 39598007 ms.
        assertEquals(39598007L, items.get(0).getStartTime());
        // A multi-line text is kept with its lines joined by "\n".
        assertEquals("A\nB", items.get(0).getText());
        assertEquals(39601000L, items.get(1).getStartTime());
        assertEquals("C", items.get(1).getText());

        // An arrow other than "-->" fails with the whole line in the message.
        assertReadFails(file, "00:00:01,000 -> 00:00:02,000", "Timestamp line expected, but '00:00:01,000 -> 00:00:02,000' occurs");
        // A bad time on either side of the arrow fails with just that part in the message.
        assertReadFails(file, "00:00:01,000 --> bad", "Timestamp expected, but 'bad' occurs");
    }

    private static void assertReadFails(File file, String timeLine, String message) throws IOException {
        // The file is rewritten as a single item, so only the time line differs between the two
        // cases.
        Files.write(file.toPath(), ("1\n" + timeLine + "\nA\n\n").getBytes(StandardCharsets.UTF_8));
        try {
            SubtitleUtils.readSubtitles(file);
            // Reached only if reading did not throw.
            fail();
        } catch (IOException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
