/*
 * Re-exports the update dialog's install-tip layout id from the app's resource class.
 */
package app.update;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Layouts of the update dialogs.
 */
public final class LayoutIds {

    public static final int update_dialog_install_tip = R.layout.update_dialog_install_tip;

    private LayoutIds() {
    }
}
