/*
 * Receives a colour int, which implementers apply to their own views.
 */
package com.prisario.videoplayer.view.skin;

public interface OnColorChangedListener {
    void onColorChanged(int color);
}
