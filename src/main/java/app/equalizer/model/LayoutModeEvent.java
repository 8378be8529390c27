/*
 * Immutable value handed from whatever changes the list style to its handlers; both ints are fixed
 * at construction and never change.
 */
package app.equalizer.model;

/**
 * Posted when the list display style changes: the media type whose lists change and the new
 * style.
 */
public class LayoutModeEvent {

    private final int type;
    private final int mode;

    public LayoutModeEvent(int type, int mode) {
        this.type = type;
        this.mode = mode;
    }

    public int getType() {
        return type;
    }

    public int getMode() {
        return mode;
    }
}
