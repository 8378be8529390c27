/*
 * An immutable holder: all three values are fixed in the constructor and read back unchanged
 * through the getters.
 */
package com.prisario.music.entity;

/**
 * One entry of the widget gallery: the provider to pin, its preview image and its size label.
 */
public class WidgetItem {
    /**
     * Stored as a Class, not an instance; nothing here checks its type.
     */
    private final Class<?> widgetClass;
    private final int iconRes;
    private final String title;

    public WidgetItem(Class<?> widgetClass, int iconRes, String title) {
        this.widgetClass = widgetClass;
        this.iconRes = iconRes;
        this.title = title;
    }

    public Class<?> getWidgetClass() {
        return widgetClass;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }
}
