/*
 * Holds the popup animation style id from the app's R class.
 */
package app;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Styles of the popups.
 */
public final class ResStyle {

    public static final int PopupAnim = R.style.PopupAnim;

    private ResStyle() {
    }
}
