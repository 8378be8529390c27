/*
 * Maps the floating action button's attribute names onto the app's LibFloatingActionButton
 * styleable, so the button code can read its XML attributes through these short names. The array
 * is what an obtainStyledAttributes call takes, and each int is an index into the resulting
 * TypedArray.
 */
package com.prisario.libfloatingbutton;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Styleable attributes of the floating action button.
 */
final class FabStyleable {

    /**
     * Pass this array as the attribute set when styling. The index constants below are valid only
     * for a TypedArray built from it.
     */
    static final int[] FloatingActionButton = R.styleable.LibFloatingActionButton;
    static final int FloatingActionButton_fabShadowRadius = R.styleable.LibFloatingActionButton_fabShadowRadius;
    static final int FloatingActionButton_fabShadowX = R.styleable.LibFloatingActionButton_fabShadowX;
    static final int FloatingActionButton_fabShadowY = R.styleable.LibFloatingActionButton_fabShadowY;
    static final int FloatingActionButton_fabShadowColor = R.styleable.LibFloatingActionButton_fabShadowColor;
    static final int FloatingActionButton_fabNormalColor = R.styleable.LibFloatingActionButton_fabNormalColor;
    static final int FloatingActionButton_fabPressedColor = R.styleable.LibFloatingActionButton_fabPressedColor;
    static final int FloatingActionButton_fabRipperColor = R.styleable.LibFloatingActionButton_fabRipperColor;
    static final int FloatingActionButton_fabDrawableSize = R.styleable.LibFloatingActionButton_fabDrawableSize;
    static final int FloatingActionButton_fabDrawable = R.styleable.LibFloatingActionButton_fabDrawable;

    private FabStyleable() {
    }
}
