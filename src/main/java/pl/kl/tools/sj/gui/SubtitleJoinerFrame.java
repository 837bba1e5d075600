/*
 * Main window that loads an SRT file on a background worker and previews it in a read-only text
 * area. It joins the subtitles using the join type and value of the selected configuration panel.
 * The result can be saved through a second worker or copied to the clipboard as paragraphs.
 * Actions are created lazily, and enableGui recomputes their enabled state from three things:
 * lastFile, the source list and the target list. Callers pass false before long or background
 * steps and true afterwards. Open, Reload and drag-and-drop all funnel into openSrtFile. lastFile
 * is shared by the window title, both choosers' start directory and Reload.
 */
package pl.kl.tools.sj.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import pl.kl.tools.sj.gui.configuration.ParamPanel;
import pl.kl.tools.sj.gui.drop.DropFileListener;
import pl.kl.tools.sj.gui.drop.DropType;
import pl.kl.tools.sj.gui.drop.SubtitleTransferHandler;
import pl.kl.tools.sj.gui.worker.OpenFileWorker;
import pl.kl.tools.sj.gui.worker.SaveFileWorker;
import pl.kl.tools.sj.gui.worker.WorkerListener;
import pl.kl.tools.sj.util.IExtensionProvider;
import pl.kl.tools.sj.util.JoinType;
import pl.kl.tools.sj.util.SrtFileFilter;
import pl.kl.tools.sj.util.SubtitleItem;
import pl.kl.tools.sj.util.SubtitleUtils;
import pl.kl.tools.sj.util.TextFileFilter;

/**
 * The main window for this application.
 */
public class SubtitleJoinerFrame extends JFrame {

  public static final String TITLE = "SubtitleJoiner";
  public static final String VERSION = "1.6";
  /**
   * Placeholders are title, version and a suffix. For example, "SubtitleJoiner 1.6 - /dir/a.srt"
   * when a file is known, or "SubtitleJoiner 1.6" with an empty suffix.
   */
  public static final String LIVE_TITLE = "%s %s%s";
  private static final Logger LOG = Logger.getLogger(SubtitleJoinerFrame.class.getName());
  private JTextArea textPane;
  private List<ParamPanel> configPanels;
  private Action openFileAction;
  private Action reloadAction;
  private Action saveFileAction;
  private Action convertSubtitlesAction;
  private Action copyAsParagraphsAction;
  /**
   * Subtitles shown in the preview and used as Convert's input; after a conversion this also holds
   * the converted list. Created lazily, so read it through getSourceSubtitles.
   */
  private List<SubtitleItem> sourceSubtitles;
  /**
   * Latest conversion result, used by Save and Copy. Created lazily, so read it through
   * getTargetSubtitles.
   */
  private List<SubtitleItem> targetSubtitles;
  /**
   * Set when a file is opened and again to the File reported by a successful save, so after
   * saving, the title and Reload refer to that file.
   */
  private File lastFile = null;

  public SubtitleJoinerFrame() {
    super(TITLE);
    initFrame();

    // Must run before the scroll pane is added and before enableGui, both of which dereference
    // textPane.
    createPreviewPanel();
    add(createCommandPanel(), BorderLayout.NORTH);
    add(new JScrollPane(textPane));
    add(createConfigurationPanel(), BorderLayout.SOUTH);

    // At startup no file or subtitles exist, so only Open ends up enabled.
    enableGui(true);
    // The same handler is installed on the frame and the text area, so a drop on either reaches
    // the same listener.
    SubtitleTransferHandler handler = new SubtitleTransferHandler(createDropFileListener());
    setTransferHandler(handler);
    textPane.setTransferHandler(handler);

    LOG.info("GUI of " + TITLE + " successfully initialized.");
  }

  private void initFrame() {
    setBounds(0, 0, 1024, 768);
    setLocationRelativeTo(null);
    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    ImageIcon icon = new ImageIcon(SubtitleJoinerFrame.class.getResource("res/film.png"));
    setIconImage(icon.getImage());
  }

  private void createPreviewPanel() {
    textPane = new JTextArea();
    textPane.setEditable(false);
    textPane.setFont(SubtitleUtils.createMonoFont());
    textPane.setLineWrap(true);
    textPane.setWrapStyleWord(true);
  }

  private JPanel createCommandPanel() {
    JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    topPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    topPanel.add(new JButton(getOpenFileAction()));
    topPanel.add(new JButton(getReloadAction()));
    topPanel.add(new JButton(getSaveFileAction()));
    return topPanel;
  }

  private JPanel createConfigurationPanel() {
    // Insertion order is the order getSelectedConfigPanel searches. Calling this method twice
    // would append duplicate panels to the list.
    getConfigPanels().add(new ParamPanel("Lines", "10", JoinType.LINES, false));
    getConfigPanels().add(new ParamPanel("Average characters", "400", JoinType.CHARACTERS, false));
    getConfigPanels().add(new ParamPanel("Grouping time (s)", "120", JoinType.TIME, true));
    ButtonGroup group = new ButtonGroup();
    JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    bottomPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    for (ParamPanel panel : getConfigPanels()) {
      bottomPanel.add(panel);
      // Every panel is registered with the same ButtonGroup instance.
      panel.registerToGroup(group);
    }
    bottomPanel.add(Box.createHorizontalStrut(50));
    bottomPanel.add(new JButton(getConvertSubtitlesAction()));
    bottomPanel.add(new JButton(getCopyAsParagraphsAction()));
    return bottomPanel;
  }

  private DropFileListener createDropFileListener() {
    return (Map<DropType, File> files) -> {
      // Only a drop yielding exactly one typed file is handled; any other count shows the warning.
      // A single non-SRT entry, or an SRT that does not exist, is silently ignored.
      if (files.size() == 1) {
        DropType fileType = files.keySet().iterator().next();
        File file = files.get(fileType);
        switch (fileType) {
          case SRT:
            if (file.exists()) {
              LOG.info("Dropped audio file: " + file.getAbsolutePath());
              openSrtFile(file);
            }
            break;
          default:
            //do nothing
        }
      } else {
        String message = String.format("This format is not supported by %s!", TITLE);
        JOptionPane.showMessageDialog(SubtitleJoinerFrame.this, message, "Warning", JOptionPane.ERROR_MESSAGE);
      }
    };
  }

  public Action getOpenFileAction() {
    if (openFileAction == null) {
      openFileAction = new AbstractAction("Open...") {

        public void actionPerformed(ActionEvent e) {
          // Starts in the working directory, or in the folder of the last opened or saved file.
          File dir = new File(".");
          if (lastFile != null) {
            dir = lastFile.getParentFile();
          }
          JFileChooser chooser = new JFileChooser(dir);
          chooser.setFileFilter(new SrtFileFilter());
          if (chooser.showOpenDialog(SubtitleJoinerFrame.this) == JFileChooser.APPROVE_OPTION) {
            File toOpen = chooser.getSelectedFile();
            if (toOpen != null && toOpen.exists()) {
              openSrtFile(toOpen);
            }
          }
        }
      };
    }
    return openFileAction;
  }

  private void openSrtFile(File toOpen) {
    // The GUI is disabled while the worker runs; both callbacks re-enable it, so an error does not
    // leave the window locked.
    enableGui(false);
    OpenFileWorker worker = new OpenFileWorker(toOpen, new WorkerListener<List<SubtitleItem>>() {

      @Override
      public void notify(List<SubtitleItem> items) {
        // Replaces the source list and sets lastFile but leaves targetSubtitles untouched, so an
        // earlier conversion stays available to Save and Copy.
        subtitlesChanged(toOpen, items);
        enableGui(true);
      }

      @Override
      public void error(String message, Exception e) {
        LOG.log(Level.SEVERE, e.getMessage(), e);
        JOptionPane.showMessageDialog(SubtitleJoinerFrame.this, message, e.getMessage(), JOptionPane.ERROR_MESSAGE);
        enableGui(true);
      }
    });
    worker.execute();
  }

  public Action getSaveFileAction() {
    if (saveFileAction == null) {
      saveFileAction = new AbstractAction("Save...") {

        public void actionPerformed(ActionEvent e) {
          // Does nothing until a conversion has produced target subtitles.
          if (!getTargetSubtitles().isEmpty()) {
            File dir = new File(".");
            if (lastFile != null) {
              dir = lastFile.getParentFile();
            }
            JFileChooser chooser = createSaveFileChooser(dir);
            if (chooser.showSaveDialog(SubtitleJoinerFrame.this) == JFileChooser.APPROVE_OPTION) {
              File toSave = chooser.getSelectedFile();
              enableGui(false);
              // On success, createSaveListener stores the File the worker reports as lastFile.
              SaveFileWorker worker = new SaveFileWorker(getTargetSubtitles(), toSave, createSaveListener());
              worker.execute();
            }
          }
        }
      };
    }
    return saveFileAction;
  }

  private WorkerListener<File> createSaveListener() {
    return new WorkerListener<File>() {

      @Override
      public void notify(File item) {
        lastFile = item;
        enableGui(true);
      }

      @Override
      public void error(String message, Exception e) {
        LOG.log(Level.SEVERE, e.getMessage(), e);
        JOptionPane.showMessageDialog(SubtitleJoinerFrame.this, message, e.getMessage(), JOptionPane.ERROR_MESSAGE);
        enableGui(true);
      }
    };
  }

  /**
   * approveSelection first appends the extension of the active filter to the chosen name, falling
   * back to the SRT filter's extension, and only then checks for an existing file. On an overwrite
   * prompt, Yes approves, Cancel closes the chooser, and No or closing the prompt keeps the
   * chooser open.
   */
  @SuppressWarnings("serial")
  private JFileChooser createSaveFileChooser(File dir) {
    JFileChooser chooser = new JFileChooser(dir) {

      @Override
      public void approveSelection() {
        IExtensionProvider provider = new SrtFileFilter();
        if (getFileFilter() instanceof IExtensionProvider) {
          provider = (IExtensionProvider) getFileFilter();
        }
        File f = new File(SubtitleUtils.fillExtension(getSelectedFile().getAbsolutePath(), provider.getExtension()));
        setSelectedFile(f);
        if (f.exists() && getDialogType() == SAVE_DIALOG) {
          int result = JOptionPane.showConfirmDialog(this,
              String.format("The file %s exists, overwrite?", f.getAbsolutePath()),
              "Existing file", JOptionPane.YES_NO_CANCEL_OPTION);
          switch (result) {
            case JOptionPane.YES_OPTION:
              super.approveSelection();
              return;
            case JOptionPane.CANCEL_OPTION:
              cancelSelection();
              return;
            case JOptionPane.NO_OPTION:
            default:
              return;
          }
        }
        super.approveSelection();
      }
    };
    // With the accept-all filter disabled, the active filter is normally the SRT or text filter,
    // both of which approveSelection can use as an extension provider.
    chooser.setAcceptAllFileFilterUsed(false);
    chooser.setFileFilter(new SrtFileFilter());
    chooser.addChoosableFileFilter(new TextFileFilter());
    return chooser;
  }

  public Action getConvertSubtitlesAction() {
    if (convertSubtitlesAction == null) {
      convertSubtitlesAction = new AbstractAction("Convert") {

        public void actionPerformed(ActionEvent e) {
          if (!getSourceSubtitles().isEmpty()) {
            enableGui(false);
            ParamPanel panel = getSelectedConfigPanel();
            // A null panel means no option is selected, and a null value means the panel has no
            // usable number; both show the same message and convert nothing.
            if (panel != null && panel.getValue() != null) {
              List<SubtitleItem> converted = SubtitleUtils.convertSubtitle(getSourceSubtitles(), panel);
              // The target is cleared before refilling so results never accumulate.
              // subtitlesChanged then also copies the result into the source list, so the preview
              // shows it and a second Convert joins the already joined items.
              getTargetSubtitles().clear();
              getTargetSubtitles().addAll(converted);
              subtitlesChanged(lastFile, converted);
            } else {
              JOptionPane.showMessageDialog(SubtitleJoinerFrame.this, "Length has to be larger than 0!");
            }
            enableGui(true);
          }
        }
      };
    }
    return convertSubtitlesAction;
  }

  public Action getCopyAsParagraphsAction() {
    if (copyAsParagraphsAction == null) {
      copyAsParagraphsAction = new AbstractAction("Copy as paragraphs") {

        public void actionPerformed(ActionEvent e) {
          if (!getTargetSubtitles().isEmpty()) {
            // The size feeds the pluralised message: 1 gives "1 paragraph was copied", 3 gives "3
            // paragraphs were copied".
            int size = getTargetSubtitles().size();
            LOG.info(String.format("Copied %d paragraphs as text to the clipboard.", size));
            StringSelection stringSelection = new StringSelection(SubtitleUtils.subtitlesToParagraphs(getTargetSubtitles()));
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            // A null owner means no callback when another program takes over the clipboard.
            clipboard.setContents(stringSelection, null);
            JOptionPane.showMessageDialog(SubtitleJoinerFrame.this,
                String.format("%d paragraph%s copied to the clipboard.",
                    size, size > 1 ? "s were" : " was"));
          }
        }

      };
    }
    return copyAsParagraphsAction;
  }

  public List<SubtitleItem> getSourceSubtitles() {
    if (sourceSubtitles == null) {
      sourceSubtitles = new ArrayList<>();
    }
    return sourceSubtitles;
  }

  public List<SubtitleItem> getTargetSubtitles() {
    if (targetSubtitles == null) {
      targetSubtitles = new ArrayList<>();
    }
    return targetSubtitles;
  }

  public void enableGui(boolean enable) {
    // The title is rebuilt on every call so it follows lastFile changes from open and save.
    setTitle(String.format(LIVE_TITLE, TITLE, VERSION, lastFile != null ? " - " + lastFile.getAbsolutePath() : ""));
    getConvertSubtitlesAction().setEnabled(enable && !getSourceSubtitles().isEmpty());
    getOpenFileAction().setEnabled(enable);
    // Reload also requires the file to still exist on disk at the moment the state is recomputed.
    getReloadAction().setEnabled(enable && lastFile != null && lastFile.exists());
    getSaveFileAction().setEnabled(enable && !getTargetSubtitles().isEmpty());
    getCopyAsParagraphsAction().setEnabled(enable && !getTargetSubtitles().isEmpty());
    textPane.setEnabled(enable);
  }

  private void subtitlesChanged(File toOpen, List<SubtitleItem> subtitles) {
    setLastFile(toOpen);
    getSourceSubtitles().clear();
    getSourceSubtitles().addAll(subtitles);
    textPane.setText(SubtitleUtils.subtitlesToString(getSourceSubtitles()));
    // Moving the caret to 0 scrolls the preview back to the top after the text is replaced.
    textPane.setCaretPosition(0);
  }

  public List<ParamPanel> getConfigPanels() {
    if (configPanels == null) {
      configPanels = new ArrayList<>();
    }
    return configPanels;
  }

  /**
   * Returns the first selected panel in insertion order, or null when none is selected.
   */
  public ParamPanel getSelectedConfigPanel() {
    for (ParamPanel panel : getConfigPanels()) {
      if (panel.isSelected()) {
        return panel;
      }
    }
    return null;
  }

  public Action getReloadAction() {
    if (reloadAction == null) {
      reloadAction = new AbstractAction("Reload") {

        public void actionPerformed(ActionEvent e) {
          // Existence is re-checked at click time, since the file may have been removed after
          // enableGui last ran.
          if (getLastFile() != null && getLastFile().exists()) {
            openSrtFile(getLastFile());
          }
        }
      };
    }
    return reloadAction;
  }

  public File getLastFile() {
    return lastFile;
  }

  public void setLastFile(File lastFile) {
    this.lastFile = lastFile;
  }
}
