/*
 * Builds the catalogue of home-screen widgets, each pairing a widget class with its preview
 * drawable and a grid-size label.
 */
package com.prisario.music.widget;

import com.prisario.music.entity.WidgetItem;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * The home-screen widgets the app offers, in the order the widget gallery shows them.
 */
public class WidgetItemProvider {

    public static List<WidgetItem> getWidgetItems() {
        // A fresh list is built on every call. Entries sharing a label, such as the two "4 × 1"
        // widgets, differ only by class and preview.
        List<WidgetItem> items = new ArrayList<>();
        items.add(new WidgetItem(Widget4x1White.class, R.drawable.widget_preview_4x1_white, "4 × 1"));
        items.add(new WidgetItem(Widget4x1.class, R.drawable.widget_preview_4x1, "4 × 1"));
        items.add(new WidgetItem(Widget4x2.class, R.drawable.widget_preview_4x2, "4 × 2"));
        items.add(new WidgetItem(Widget4x2Large.class, R.drawable.widget_preview_4x2_large, "4 × 2"));
        items.add(new WidgetItem(Widget2x2.class, R.drawable.widget_preview_2x2, "2 × 2"));
        items.add(new WidgetItem(WidgetList.class, R.drawable.widget_preview_list, "4 × 4"));
        return items;
    }
}
