/*
 * One timed subtitle line, with start and end in milliseconds plus text, that is also a node of a
 * doubly linked list. The list has no head object: getFirst and getLast walk the links, so any cue
 * can stand for the whole chain. setNext and setPrevious change only this cue, so callers must set
 * both directions.
 */
package subtitle.track;

public class SubtitleCue {
    private long startTime;
    private long endTime;
    private String text;
    private SubtitleCue previous;
    private SubtitleCue next;

    public SubtitleCue getLast() {
        SubtitleCue l = this;
        while (l.getNext() != null) {
            l = l.getNext();
        }
        return l;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public SubtitleCue getFirst() {
        SubtitleCue f = this;
        while (f.getPrevious() != null) {
            f = f.getPrevious();
        }
        return f;
    }

    public SubtitleCue getNext() {
        return this.next;
    }

    public SubtitleCue getPrevious() {
        return this.previous;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public String getText() {
        return this.text;
    }

    /**
     * True for an unlinked cue; the parsers use it to reject a one-cue result.
     */
    public boolean isSingle() {
        return this.previous == null && this.next == null;
    }

    public boolean isFirst() {
        return this.previous == null;
    }

    public boolean isLast() {
        return this.next == null;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setNext(SubtitleCue next) {
        this.next = next;
    }

    public void setPrevious(SubtitleCue previous) {
        this.previous = previous;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * text must be non-null, and only one trailing newline is dropped, so "a\n\n" keeps "a\n".
     */
    public void setText(String text) {
        if (text.endsWith("\n")) {
            text = text.substring(0, text.length() - 1);
        }
        this.text = text;
    }

    @Override
    public String toString() {
        SubtitleCue c = getFirst();
        StringBuilder result = new StringBuilder();
        do {
            result.append(c.getStartTime()).append(" - ").append(c.getEndTime()).append(" - ").append(c.getText()).append("\n");
            c = c.getNext();
        } while (c != null);
        return result.toString();
    }
}
