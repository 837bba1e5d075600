package pl.kl.tools.sj.util;

/**
 * One subtitle: its order number, start and end time in milliseconds and its text.
 */
public class SubtitleItem {

    private int order;

    private long startTime;

    private long endTime;

    private String text;

    private JoinType joinType;

    public int getOrder() {
        return this.order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setJoinType(JoinType joinType) {
        this.joinType = joinType;
    }

    /**
     * Duration in whole seconds, the rest cut off.
     */
    public long getLengthInSec() {
        return (this.endTime - this.startTime) / 1000;
    }

    /**
     * True when the text ends a sentence: its last non-blank character is '.', '!', '?' or '…'.
     */
    public boolean isEOS() {
        String trimmed = this.text.trim();
        return !trimmed.isEmpty() && ".!?…".indexOf(trimmed.charAt(trimmed.length() - 1)) > -1;
    }

    /**
     * Appends the other item's text after this item's join type separator and takes its end time.
     */
    public void add(SubtitleItem item) {
        this.text = this.text + this.joinType.separator() + item.getText();
        this.endTime = item.getEndTime();
    }
}
