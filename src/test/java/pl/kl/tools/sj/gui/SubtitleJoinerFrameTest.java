/*
 * Drives a visible SubtitleJoinerFrame through its actions, choosers and message dialogs, then
 * reads back the preview, the clipboard and the saved files. Any code that touches Swing runs on
 * the event thread through `onEdt`. Actions that may open a modal dialog are queued with
 * `invokeLater` instead, because `invokeAndWait` would block until the dialog closed. Conversion,
 * loading and saving finish later, so tests poll with `waitUntil` and `waitForDialog` for up to
 * about ten seconds. Each test gets a new frame, which is disposed afterwards.
 */
package pl.kl.tools.sj.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pl.kl.tools.sj.SubtitleJoinerTest;
import pl.kl.tools.sj.gui.configuration.ParamPanel;

/**
 * Drives the window as a user would, so it needs a display (xvfb-run where there is none).
 */
public class SubtitleJoinerFrameTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private SubtitleJoinerFrame frame;

  /**
   * `task.get()` returns the call's result after `invokeAndWait`, and an exception thrown inside
   * the call is rethrown here wrapped in an `ExecutionException`.
   */
  private static <T> T onEdt(Callable<T> call) throws Exception {
    FutureTask<T> task = new FutureTask<>(call);
    SwingUtilities.invokeAndWait(task);
    return task.get();
  }

  /**
   * Waits for a modal dialog that holds a component of the given type, and returns that component.
   */
  private static <T extends Component> T waitForDialog(Class<T> type) throws Exception {
    // It tries 100 times, 100 ms apart, so it gives up after about ten seconds.
    for (int i = 0; i < 100; i++) {
      for (Window window : Window.getWindows()) {
        // `isShowing` skips dialogs that are hidden or already closed.
        if (window instanceof JDialog && window.isShowing()) {
          T found = find((Container) window, type);
          if (found != null) {
            return found;
          }
        }
      }
      Thread.sleep(100);
    }
    throw new AssertionError("No dialog with " + type.getSimpleName());
  }

  /**
   * Depth-first search: the first match in component order wins, and null is returned when there
   * is none.
   */
  private static <T extends Component> T find(Container container, Class<T> type) {
    for (Component component : container.getComponents()) {
      if (type.isInstance(component)) {
        return type.cast(component);
      }
      T found = component instanceof Container ? find((Container) component, type) : null;
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /**
   * Closes a message dialog as its OK button does and returns its message.
   */
  private static String closeMessage() throws Exception {
    JOptionPane pane = waitForDialog(JOptionPane.class);
    return onEdt(() -> {
      // Setting the value is what the OK button does, and it closes the dialog so the blocked
      // action can go on.
      pane.setValue(JOptionPane.OK_OPTION);
      return String.valueOf(pane.getMessage());
    });
  }

  private void waitUntil(Callable<Boolean> condition) throws Exception {
    // The condition is evaluated on the event thread. The final assert turns a timeout into a test
    // failure.
    for (int i = 0; i < 100 && !onEdt(condition); i++) {
      Thread.sleep(100);
    }
    assertTrue(onEdt(condition));
  }

  private File srtFile(String name, String content) throws Exception {
    File file = folder.newFile(name);
    Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  private void open(File file) throws Exception {
    onEdt(() -> {
      // Clearing first matters: otherwise items from the previous file would satisfy the wait at
      // once.
      frame.getSourceSubtitles().clear();
      frame.setLastFile(file);
      frame.getReloadAction().actionPerformed(null);
      return null;
    });
    // The open action is checked too, because an enabled open action is what the wait takes to
    // mean that loading has finished.
    waitUntil(() -> !frame.getSourceSubtitles().isEmpty() && frame.getOpenFileAction().isEnabled());
  }

  private void convert(int panelIndex, String value) throws Exception {
    onEdt(() -> {
      ParamPanel panel = frame.getConfigPanels().get(panelIndex);
      ((JRadioButton) panel.getComponent(0)).setSelected(true);
      ((JTextField) panel.getComponent(1)).setText(value);
      return null;
    });
    // Queued rather than awaited, since a refused value opens a modal message that would block
    // `invokeAndWait`.
    SwingUtilities.invokeLater(() -> frame.getConvertSubtitlesAction().actionPerformed(null));
  }

  private String preview() throws Exception {
    return onEdt(() -> find(frame.getContentPane(), JTextArea.class).getText());
  }

  @Before
  public void showFrame() throws Exception {
    frame = onEdt(() -> {
      SubtitleJoinerFrame created = new SubtitleJoinerFrame();
      created.setVisible(true);
      return created;
    });
  }

  @After
  public void closeFrame() throws Exception {
    onEdt(() -> {
      frame.dispose();
      return null;
    });
  }

  @Test
  public void reloadShowsFileWithOrWithoutByteOrderMark() throws Exception {
    File file = srtFile("a.srt", SubtitleJoinerTest.SRT);
    open(file);
    assertTrue(preview().startsWith("1\n00:00:01,000 --> 00:00:03,500\nHello there.\n\n2\n"));
    // The title carries the version and the absolute path of the loaded file.
    assertEquals("SubtitleJoiner 1.6 - " + file.getAbsolutePath(), frame.getTitle());

    // The preview starts exactly as without the mark, so the byte order mark does not reach the
    // first line of text.
    open(srtFile("bom.srt", "\uFEFF" + SubtitleJoinerTest.SRT));
    assertTrue(preview().startsWith("1\n00:00:01,000 --> 00:00:03,500\nHello there.\n\n2\n"));
  }

  @Test
  public void convertsWithSelectedOptionAndRefusesZero() throws Exception {
    open(srtFile("a.srt", SubtitleJoinerTest.SRT));
    convert(1, "0");
    // Zero is refused with a message, no target items are made, and the convert action becomes
    // enabled again.
    assertEquals("Length has to be larger than 0!", closeMessage());
    waitUntil(() -> frame.getConvertSubtitlesAction().isEnabled());
    assertTrue(frame.getTargetSubtitles().isEmpty());

    convert(0, "3");
    // Two items: subtitles 1 to 3 joined, and subtitle 4 alone.
    waitUntil(() -> frame.getTargetSubtitles().size() == 2);
    assertEquals(SubtitleJoinerTest.SRT_BY_3_LINES, preview());
  }

  @Test
  public void copiesParagraphsToClipboard() throws Exception {
    open(srtFile("a.srt", SubtitleJoinerTest.SRT));
    convert(1, "20");
    waitUntil(() -> frame.getCopyAsParagraphsAction().isEnabled());
    SwingUtilities.invokeLater(() -> frame.getCopyAsParagraphsAction().actionPerformed(null));
    // Each joined item becomes one line of the clipboard text, with its parts separated by spaces.
    assertEquals("2 paragraphs were copied to the clipboard.", closeMessage());
    assertEquals("Hello there. How are you today?\nFine!\n",
        Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
  }

  private void save(String name, boolean asText) throws Exception {
    SwingUtilities.invokeLater(() -> frame.getSaveFileAction().actionPerformed(null));
    // The chooser's own dialog is modal, which is why the save action was queued above.
    JFileChooser chooser = waitForDialog(JFileChooser.class);
    // Later, since approving may open the overwrite prompt, which waits for an answer.
    SwingUtilities.invokeLater(() -> {
      // Filter 0 is the SRT filter and filter 1 the text filter, in the chooser's order.
      chooser.setFileFilter(chooser.getChoosableFileFilters()[asText ? 1 : 0]);
      chooser.setSelectedFile(new File(folder.getRoot(), name));
      chooser.approveSelection();
    });
  }

  @Test
  public void savesAsSubtitlesOrTextAndAsksBeforeOverwriting() throws Exception {
    open(srtFile("a.srt", SubtitleJoinerTest.SRT));
    convert(0, "3");
    waitUntil(() -> frame.getSaveFileAction().isEnabled());

    File srt = new File(folder.getRoot(), "b.srt");
    // A name without an extension, "b", is saved as b.srt, as the assertion below shows.
    save("b", false);
    // After saving, the frame's last file is the saved file.
    waitUntil(() -> srt.equals(frame.getLastFile()) && frame.getSaveFileAction().isEnabled());
    assertEquals(SubtitleJoinerTest.SRT_BY_3_LINES,
        new String(Files.readAllBytes(srt.toPath()), StandardCharsets.UTF_8));

    save("c.txt", true);
    File txt = new File(folder.getRoot(), "c.txt");
    waitUntil(() -> txt.equals(frame.getLastFile()) && frame.getSaveFileAction().isEnabled());
    // Text output puts each line of each subtitle text on its own line, without numbers or times.
    assertEquals("Hello there.\nHow are you\ntoday?\nFine!\n",
        new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8));

    // Emptying the file lets the final wait tell that the overwrite really wrote it.
    Files.write(srt.toPath(), new byte[0]);
    save("b.srt", false);
    JOptionPane prompt = waitForDialog(JOptionPane.class);
    assertEquals("The file " + srt.getAbsolutePath() + " exists, overwrite?", prompt.getMessage());
    onEdt(() -> {
      // YES closes the prompt, and the save continues into the existing file.
      prompt.setValue(JOptionPane.YES_OPTION);
      return null;
    });
    waitUntil(() -> srt.length() > 0 && srt.equals(frame.getLastFile()));
  }
}
