/*
 * Runs the command-line entry point on a temporary SRT file and checks what it writes and prints.
 * `run` swaps `System.out` for a UTF-8 buffer so the printed text can be inspected. Tests cover
 * the converted file written next to the input, the log file, usage output, and how missing or bad
 * arguments fall back to TIME and 120.
 */
package pl.kl.tools.sj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SubtitleJoinerTest {

  /**
   * Four items; the last lies past one hour, so the hour field is read (01:02:03,456 is 3723456
   * ms), and only the second text lacks a sentence end.
   */
  public static final String SRT = "1\n00:00:01,000 --> 00:00:03,500\nHello there.\n\n"
      + "2\n00:00:04,000 --> 00:00:06,000\nHow are you\n\n"
      + "3\n00:00:06,500 --> 00:00:09,000\ntoday?\n\n"
      + "4\n01:02:03,456 --> 01:02:05,000\nFine!\n\n";

  /** SRT joined by LINES 3. */
  public static final String SRT_BY_3_LINES = "1\n00:00:01,000 --> 00:00:09,000\nHello there.\nHow are you\ntoday?\n\n"
      + "2\n01:02:03,456 --> 01:02:05,000\nFine!\n\n";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Restoring the stream in `finally` keeps later tests printing to the console even when `main`
   * throws; the buffer is encoded and decoded as UTF-8 alike.
   */
  private String run(String... args) throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buffer, true, "UTF-8"));
    try {
      SubtitleJoiner.main(args);
    } finally {
      System.setOut(out);
    }
    return buffer.toString("UTF-8");
  }

  private File srtFile() throws Exception {
    File file = folder.newFile("a.srt");
    Files.write(file.toPath(), SRT.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  @Test
  public void convertsFileNextToTheInput() throws Exception {
    File file = srtFile();
    run(file.getAbsolutePath(), "LINES", "3");

    String result = new String(Files.readAllBytes(new File(file.getAbsolutePath() + ".result.srt").toPath()),
        StandardCharsets.UTF_8);
    assertEquals(SRT_BY_3_LINES, result);
    // The log path is relative, so it is looked up under the working directory of the test run.
    assertTrue(new File("logs", "SubtitleJoiner.log").isFile());
  }

  @Test
  public void printsUsageForMissingPathOnly() throws Exception {
    String missing = run(new File(folder.getRoot(), "none.srt").getAbsolutePath());
    assertTrue(missing.contains("none.srt does not exist, nothing happened."));
    assertTrue(missing.contains("java -jar SubtitleJoiner.jar full_path_to_srt_file <JOIN_TYPE> <VALUE>"));

    // `-help` prints the usage and the type list without the missing-file line.
    String help = run("-help");
    assertFalse(help.contains("does not exist"));
    assertTrue(help.contains("\tCHARACTERS"));
  }

  @Test
  public void fallsBackToTimeAnd120() throws Exception {
    String path = srtFile().getAbsolutePath();
    assertTrue(run(path).contains("parameters: joinType=TIME value=120"));
    // A type given without a value falls back to TIME 120, the same as no arguments at all.
    assertTrue(run(path, "LINES").contains("parameters: joinType=TIME value=120"));

    String unknown = run(path, "FOO", "3");
    // An unknown type is replaced by TIME but its value is kept.
    assertTrue(unknown.contains("There is no FOO value, TIME will be used instead."));
    assertTrue(unknown.contains("parameters: joinType=TIME value=3"));

    // A zero value is replaced by 120 while the named type is kept.
    assertTrue(run(path, "LINES", "0").contains("parameters: joinType=LINES value=120"));
  }
}
