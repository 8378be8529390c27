/*
 * Holds the popup list's two layout ids, the list and its item row, taken from the app's R class.
 */
package app;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Layouts of the popup list.
 */
public final class ResLayout {

    public static final int b_popupwindow_list = R.layout.b_popupwindow_list;
    public static final int b_popupwindow_list_item = R.layout.b_popupwindow_list_item;

    private ResLayout() {
    }
}
