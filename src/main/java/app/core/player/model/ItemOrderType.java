/*
 * Three constants, each carrying a fixed int from 0 to 2, in declaration order, that getValue
 * returns.
 */
package app.core.player.model;

/**
 * When the private folder locks again: at once, a while after leaving the app, or on leaving the
 * private page.
 */
public enum ItemOrderType {
    TYPE_IMMEDIATELY(0),
    TYPE_AFTER(1),
    TYPE_LEAVE(2);

    private final int value;

    ItemOrderType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
