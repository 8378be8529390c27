/*
 * Holds the popup list's view ids as constants copied from the app's R class, so popup code reads
 * them here; the class is never instantiated.
 */
package app;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * View ids of the popup list layouts.
 */
public final class ResId {

    public static final int listView = R.id.listView;
    public static final int b_popup_left_icon = R.id.b_popup_left_icon;
    public static final int b_popup_right_icon = R.id.b_popup_right_icon;
    public static final int b_popup_text = R.id.b_popup_text;
    public static final int b_popup_arrow = R.id.b_popup_arrow;

    private ResId() {
    }
}
