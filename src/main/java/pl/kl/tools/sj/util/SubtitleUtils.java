package pl.kl.tools.sj.util;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Logger;

import pl.kl.tools.sj.gui.SubtitleJoinerFrame;
import pl.kl.tools.sj.gui.configuration.ParamItem;

public class SubtitleUtils {

    private static final Logger LOG = Logger.getLogger(SubtitleUtils.class.getName());
    public static final String UTF_8 = "UTF-8";
    /**
     * SimpleDateFormat keeps parse state, so this shared instance must not be used from two
     * threads at once.
     */
    private static final SimpleDateFormat TIMESTAMP = new SimpleDateFormat("HH:mm:ss,SSS");

    /**
     *
     * Reads line from the file.
     *
     * @param stream stream with input file
     * @return list of lines
     * @throws IOException some IO error occurs
     */
    public static List<String> readTextFile(InputStream stream, String encoding) throws IOException {
        // Closing the reader in finally also closes the caller's stream.
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, encoding));
        List<String> result = new ArrayList<String>();
        try {
            String line = null;
            while ((line = reader.readLine()) != null) {
                result.add(line);
            }
        } finally {
            reader.close();
        }
        return result;
    }

    /**
     * Joins list of lines into a whole text.
     *
     * @param lines lines to join (can be empty or null)
     */
    public static String joinLines(Collection<String> lines) {
        StringBuilder sb = new StringBuilder();
        if (lines != null) {
            for (String line: lines) {
                // Every line, the last included, ends with the platform separator; null or empty
                // input gives "".
                sb.append(line).append(System.lineSeparator());
            }
        }
        return sb.toString();
    }

    /**
     * Write text data into the file.
     *
     * @param file file to write
     * @param content text to write
     *
     * @throws IOException some IO issue if occurred
     */
    public static void writeTextFile(File file, String content) throws IOException {
        LOG.info(String.format("Writing file %s...", file.getAbsolutePath()));
        // Missing parent directories are created before the file is opened.
        if (!file.getAbsoluteFile().getParentFile().exists()) {
            file.getAbsoluteFile().getParentFile().mkdirs();
        }
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), UTF_8));
        try {
            writer.write(content);
            LOG.info(String.format("Writing file %s is done.", file.getAbsolutePath()));
        } finally {
            // Runs even when write or flush throws, so the file handle is always released.
            try {
                writer.flush();
            } finally {
                writer.close();
            }
        }
    }

    /**
     * Returns extension of the file.
     *
     * @param path     absolute or relative path to the file
     * @return extension with the dot prefix (e.g. .jpg, .tiff)
     */
    public static String extension(String path, String defaultExtension) {
        // Only the last dot counts: "a.tar.gz" gives ".gz"; a path with no dot gives the default.
        int lastDot = path.lastIndexOf('.');
        return lastDot > -1 ?  path.substring(lastDot): defaultExtension;
    }

    /**
     * Fills name of the file with given extension (if it's needed).
     *
     * @param path absolute or relative path to the file
     * @param extension extension to provide
     * @return file name with extension
     */
    public static String fillExtension(String path, String extension) {
        // Case-insensitive: "x.SRT" with ".srt" is returned unchanged.
        if (!path.toLowerCase().endsWith(extension.toLowerCase())) {
            return path + extension;
        }
        return path;
    }

    /**
     * Returns File for given basic file name to be sure that it's unique.
     * The name of the file is always filled with the first counter
     * value for which no file exists yet.
     *
     * @param file the original file to check
     * @param digits number of digits in the counter
     * @return file with counter in the name
     */
    public static File generateUniqueFileName(File file, int digits) throws IOException {
        // Example: digits 4 gives "%04d", so "/tmp/a.srt" tries "/tmp/a_0001.srt",
        // "/tmp/a_0002.srt", and so on.
        String format = "%0" + digits + "d";
        String baseName = file.getAbsolutePath();
        String extension = extension(file.getName(), "");
        baseName = baseName.substring(0, baseName.length() - extension.length());
        int count = 0;
        File unique;
        do {
            count++;
            unique = new File(baseName + "_" + String.format(format, count) + extension);
        } while (unique.exists() && count < 1000);
        // Checked again because the loop also stops at 1000 while that name still exists.
        if (unique.exists()) {
            throw new IOException("Cannot build unique filename from base: " + file.getAbsolutePath());
        }
        return unique;
    }

    /**
     * Generates unique file name (with 4 digits counter).
     *
     * @param file file to generate unique path
     * @return unique file name
     */
    public static File generateUniqueFileName(File file) throws IOException {
        return generateUniqueFileName(file, 4);
    }

    /**
     * Reads subtitles from a file.
     *
     * @param file file to read
     *
     * @throws IOException IO error (e.g. file is not present)
     */
    public static List<SubtitleItem> readSubtitles(File file) throws IOException {
        LOG.info(String.format("Reading subtitles from file %s...", file.getAbsolutePath()));
        // Read as UTF-8 whatever the file's real encoding.
        List<String> lines = readTextFile(new FileInputStream(file), UTF_8);
        LOG.info(String.format("File %s contains %d lines.", file.getAbsolutePath(), lines.size()));
        List<SubtitleItem> subtitles = new ArrayList<SubtitleItem>();
        if (lines != null) {
            // Each block is index, time range, text lines, blank line; lineType wraps from 3
            // back to 0.
            int lineType = 0; // 0 - ID, 1 - TIME, 2 - TEXT, 3 - empty
            SubtitleItem item = new SubtitleItem();
            boolean beginning = true;
            for (String line: lines) {
                // a byte-order mark (U+FEFF) opening the first non-empty line is dropped
                if (line.length() > 0 && beginning) {
                    line = line.charAt(0) == '\uFEFF' ? line.substring(1) : line;
                    beginning = false;
                }
                switch (lineType) {
                    case 0:
                        // Non-numeric index text throws NumberFormatException, not IOException; a
                        // blank line here still advances lineType.
                        if (!"".equals(line.trim())) {
                            item = new SubtitleItem();
                            item.setOrder(Integer.valueOf(line));
                        }
                        break;
                    case 1:
                        // Expects exactly "start --> end" with single spaces around the arrow.
                        String[] times = line.split(" \\-\\-\\> ");
                        if (times.length == 2 && item != null) {
                            item.setStartTime(timestampToMillis(times[0]));
                            item.setEndTime(timestampToMillis(times[1]));
                        } else {
                            throw new IOException(String.format("Timestamp line expected, but '%s' occurs", line));
                        }
                        break;
                    case 2:
                        // The item is added when its first text line is read.
                        item.setText(line);
                        subtitles.add(item);
                        break;
                    case 3:
                        // A further text line is joined to the item's text; 2 so the increment
                        // below stays at 3.
                        if (!"".equals(line.trim())) {
                            item.setText(item.getText() + "\n" + line);
                            lineType = 2;
                            break;
                        }
                        // -1 so the increment below returns to 0.
                        lineType = -1;
                }
                lineType++;
            }
        }
        LOG.info(String.format("Successfully read %d subtitles from file %s.", subtitles.size(), file.getAbsolutePath()));
        return subtitles;
    }

    public static String subtitlesToParagraphs(List<SubtitleItem> subtitles) {
        StringBuilder sb = new StringBuilder();
        if (subtitles != null) {
            for (SubtitleItem item: subtitles) {
                // Text only, no index or times; each entry ends with "\n", not the platform
                // separator.
                sb.append(item.getText());
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * Creates readable text of subtitles.
     *
     * @param subtitles subtitles to read
     * @return text of subtitles
     */
    public static String subtitlesToString(List<SubtitleItem> subtitles) {
        StringBuilder sb = new StringBuilder();
        for (SubtitleItem item: subtitles) {

            // Each block ends with a blank line; "\n" is used on every platform.
            sb.append(item.getOrder()).append("\n");
            sb.append(millisToTimestamp(item.getStartTime()));
            sb.append(" --> ");
            sb.append(millisToTimestamp(item.getEndTime()));
            sb.append("\n").append(item.getText()).append("\n\n");
        }
        return sb.toString();
    }

    /**
     * Writes subtitles to the file.
     *
     * @param file file to write
     * @param subtitles content to save
     */
    public static void writeSubtitles(File file, List<SubtitleItem> subtitles) throws IOException {
        writeTextFile(file, subtitlesToString(subtitles));
    }

    private static long timestampToMillis(String timestamp) throws IOException {
        Calendar cal = Calendar.getInstance();
        try {
            Date parsed = TIMESTAMP.parse(timestamp);
            cal.setTime(parsed);
            // Only clock fields are summed, so the date part does not matter; "01:02:03,456" gives
            // 456 + 3000 + 120000 + 3600000 = 3723456.
            return cal.get(Calendar.MILLISECOND) + cal.get(Calendar.SECOND) * 1000 +
                    cal.get(Calendar.MINUTE) * 60 * 1000 + cal.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000;
        } catch (ParseException e) {
            throw new IOException(String.format("Timestamp expected, but '%s' occurs", timestamp), e);
        }
    }

    private static String millisToTimestamp(long timestamp) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(timestamp);
        long hours = calendar.get(Calendar.HOUR_OF_DAY);
        long minutes = calendar.get(Calendar.MINUTE);
        long seconds = calendar.get(Calendar.SECOND);
        long millis = calendar.get(Calendar.MILLISECOND);
        return String.format("%02d:%02d:%02d,%03d", hours, minutes, seconds, millis);
    }

    /**
     * Main subtitle conversion.
     *
     * @param subtitles subtitles to convert
     * @param paramItem conversion params
     * @return converted subtitles
     */
    public static List<SubtitleItem> convertSubtitle(List<SubtitleItem> subtitles, ParamItem<Long> paramItem) {
        LOG.info(String.format("Converting %d subtitles, %s = %d", subtitles.size(), paramItem.getJoinType(), paramItem.getValue()));
        long currentLength = 0;
        SubtitleItem currentItem = null;

        List<SubtitleItem> result = new ArrayList<SubtitleItem>();
        for (SubtitleItem item: subtitles) {
            // Input items are mutated and reused as result items, so the caller's list shares
            // objects with the result.
            item.setJoinType(paramItem.getJoinType());
            // Outside LINES, a group closes only at an item whose isEOS() is true, even after the
            // threshold is passed.
            boolean canJoin = item.isEOS();

            switch (paramItem.getJoinType()) {
                case TIME:
                    currentLength += item.getLengthInSec();
                    break;
                case CHARACTERS:
                    currentLength += item.getText().length();
                    break;
                case LINES:
                    currentLength += 1;
                    // LINES ignores isEOS(), so groups hold exactly value items: value 3 with 7
                    // items gives 3, 3, 1.
                    canJoin = true;
                    break;
            }

            if (currentItem == null) {
                currentItem = item;
            } else {
                // The first item of a group absorbs the rest; later members do not appear in the
                // result themselves.
                currentItem.add(item);
            }

            // Checked after adding, so every group but the last reaches the value; TIME 10 with
            // lengths 4, 4, 4 closes at 12.
            if (currentLength >= paramItem.getValue() && canJoin) {
                result.add(currentItem);
                currentLength = 0;
                currentItem = null;
            }
        }

        // Leftovers below the threshold, or ending where isEOS() is false, still form a final
        // group.
        if (currentItem != null) {
            result.add(currentItem);
        }

        // Renumbered from 1 because joined items keep the order of their first member.
        int order = 1;
        for (SubtitleItem item : result) {
            item.setOrder(order);
            order++;
        }

        LOG.info(String.format("Subtitles after conversion: %d", result.size()));
        return result;
    }

    public static Font createMonoFont() {
        // The resource path is relative to SubtitleJoinerFrame's package.
        InputStream is = SubtitleJoinerFrame.class.getResourceAsStream("res/iosevka-regular.ttf");
        try {
            try {
                return Font.createFont(Font.TRUETYPE_FONT, is).deriveFont(15f);
            } catch (FontFormatException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached when loading fails; size 15 matches the derived font.
        return new Font("iosevka", Font.PLAIN, 15);
    }

    /**
     * Converts text to number.
     * 
     * @param number string representing a number
     * @return number >= 0
     * @throws NumberFormatException if text is not a number or the number is negative
     */
    public static long convertNumber(String number) throws NumberFormatException {
        // A leading "+" is accepted and zero passes; empty or decimal text throws
        // NumberFormatException.
        long value = Long.parseLong(number);
        if (value < 0) {
            throw new NumberFormatException(String.format("Value %d must be positive!", value));
        }
        return value;
    }
}
