/*
 * Runs either a one-shot command-line conversion or the Swing window, depending on whether any
 * arguments are given. Logging is set up first from a properties resource next to this class. In
 * command-line mode the console handlers are then removed, so console output comes only from the
 * explicit prints in cliLog. The command-line path reads the subtitle file named by the first
 * argument and builds join parameters from the optional second and third arguments. It then
 * converts the subtitles and writes the result next to the input; a missing file prints usage help
 * instead.
 */
package pl.kl.tools.sj;

import com.formdev.flatlaf.FlatDarculaLaf;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import pl.kl.tools.sj.gui.SubtitleJoinerFrame;
import pl.kl.tools.sj.gui.configuration.LongParamItem;
import pl.kl.tools.sj.gui.configuration.ParamItem;
import pl.kl.tools.sj.util.JoinType;
import pl.kl.tools.sj.util.SubtitleItem;
import pl.kl.tools.sj.util.SubtitleUtils;

/**
 * The main class for SubtitleJoiner application. Runs command line or GUI version.
 */
public class SubtitleJoiner {

  public static void main(String[] args)
      throws UnsupportedLookAndFeelException, IOException {
    // Done before the first logger is fetched, so in command-line mode the console handlers are
    // already gone when the first message is logged.
    initializeLogging(args.length > 0);

    Logger log = Logger.getLogger(SubtitleJoiner.class.getName());
    if (args.length > 0) {
      try {
        // An IOException from reading, converting or writing is logged rather than rethrown, so
        // main still returns normally.
        cliProcessing(args, log);
      } catch (IOException e) {
        log.log(Level.SEVERE, "Conversion exception", e);
      }
    } else {
      log.info("Initializing GUI...");

      // Set before the frame is built on the event thread, so every component is created with this
      // look and feel.
      UIManager.setLookAndFeel(new FlatDarculaLaf());

      SwingUtilities.invokeLater(new Runnable() {

        public void run() {
          final SubtitleJoinerFrame frame = new SubtitleJoinerFrame();
          frame.setVisible(true);
        }

      });
    }
  }

  /**
   * Because console handlers are removed in command-line mode, the println is the only console
   * copy of the message; the log keeps the other copy.
   */
  private static void cliLog(Logger log, String message) {
    log.info(message);
    System.out.println(message);
  }

  private static void cliProcessing(String[] args, Logger log) throws IOException {
    System.out.println("");
    System.out.println(String.format(SubtitleJoinerFrame.LIVE_TITLE,
        SubtitleJoinerFrame.TITLE, SubtitleJoinerFrame.VERSION, ""));
    // args[0] always exists here, since this is only reached when args.length > 0.
    File file = new File(args[0]);
    if (file.exists()) {
      List<SubtitleItem> subtitles = SubtitleUtils.readSubtitles(file);

      ParamItem<Long> params = buildParams(args, log);

      // The output name is the full input path plus a suffix, so "subtitle.srt" becomes
      // "subtitle.srt.result.srt" in the same directory.
      file = new File(args[0] + ".result.srt");
      cliLog(log, String.format("File to process: %s, result file: %s, parameters: %s",
          args[0], file.getAbsolutePath(), params));

      List<SubtitleItem> result = SubtitleUtils.convertSubtitle(subtitles, params);
      SubtitleUtils.writeSubtitles(file, result);
      cliLog(log, String.format("File %s is ready.", file.getAbsolutePath()));
    } else {
      // A "-help"-style first argument skips the "does not exist" line but still falls through to
      // the usage text.
      if (!args[0].contains("-help")) {
        cliLog(log, String.format("File %s does not exist, nothing happened.", file.getAbsolutePath()));
      }
      String cliCommand = "java -jar SubtitleJoiner.jar ";
      System.out.println("If you want to use CommandLine mode, here is a valid syntax:");
      System.out.println(cliCommand + "full_path_to_srt_file <JOIN_TYPE> <VALUE>");
      System.out.println("where JOIN_TYPE and VALUE are optional.\n");
      System.out.println("JOIN_TYPE could be one of:");
      for (JoinType type : JoinType.values()) {
        System.out.println("\t" + type);
      }
      System.out.println("and VALUE is a value belonging to JOIN_TYPE.\n");
      System.out.println("Examples of usage:");
      System.out.println(cliCommand + "d:\\video\\subtitles\\subtitle.srt LINES 5");
      System.out.println("\tabove example joins each 5 lines together");
      System.out.println(cliCommand + "d:\\video\\subtitles\\subtitle.srt TIME 120");
      System.out.println("\tabove example connects lines whose total duration exceeds 120 seconds");
      System.out.println(cliCommand + "d:\\video\\subtitles\\subtitle.srt CHARACTERS 200");
      System.out.println("\tabove example connects lines whose total number of characters exceeds 200");
    }
  }

  private static ParamItem<Long> buildParams(String[] args, Logger log) {
    long length = 120;
    JoinType type = JoinType.TIME;
    if (args.length > 2) {
      try {
        type = JoinType.valueOf(args[1]);
      } catch (IllegalArgumentException ex) {
        cliLog(log, String.format("There is no %s value, %s will be used instead.", args[1], type));
      }
      long value = SubtitleUtils.convertNumber(args[2]);
      if (value > 0) {
        length = value;
      }
    }
    return new LongParamItem(length, type);
  }

  private static void initializeLogging(boolean cliMode)
      throws SecurityException, IOException {
    // The logs directory is created relative to the working directory before the configuration is
    // loaded.
    File logDir = new File("logs");
    if (!logDir.exists()) {
      logDir.mkdirs();
    }
    InputStream configuration = SubtitleJoiner.class.getResourceAsStream("logging.properties");
    try {
      LogManager.getLogManager().readConfiguration(configuration);
    } finally {
      configuration.close();
    }
    // Walks every logger registered at this point and strips its ConsoleHandler instances.
    if (cliMode) {
      Enumeration<String> loggerNames = LogManager.getLogManager().getLoggerNames();
      while (loggerNames.hasMoreElements()) {
        String name = loggerNames.nextElement();
        Logger logger = Logger.getLogger(name);
        for (Handler handler : logger.getHandlers()) {
          if (handler instanceof ConsoleHandler) {
            logger.removeHandler(handler);
          }
        }
      }
    }
  }
}
