/*
 * Re-exports styleable arrays and attribute indices from the app's R class under fixed names, so
 * custom views in other packages can read their attributes through this class.
 */
package common.app.res;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Styleable attribute sets of the app's custom views.
 */
public final class ResourceIds {

    public static final int[] MaskImageView = R.styleable.MaskImageView;

    public static final int[] RotateCircleView = R.styleable.RotateCircleView;

    public static final int[] ColorSelectView = R.styleable.ColorSelectView;
    /**
     * Indices into the ColorSelectView array, for use with TypedArray getters.
     */
    public static final int ColorSelectView_colorItemSize = R.styleable.ColorSelectView_colorItemSize;
    public static final int ColorSelectView_colorDrawableSize = R.styleable.ColorSelectView_colorDrawableSize;
    public static final int ColorSelectView_colorDrawable = R.styleable.ColorSelectView_colorDrawable;

    /**
     * No instances; only the constants are used.
     */
    private ResourceIds() {
    }
}
