package common.app.res;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Styleable attribute sets of the app's custom views.
 */
public final class ResourceIds {

    public static final int[] MaskImageView = R.styleable.MaskImageView;

    private ResourceIds() {
    }
}
