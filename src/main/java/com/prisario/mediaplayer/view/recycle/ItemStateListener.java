/*
 * Implemented by view holders, which ItemTouchCallback tells about pick-up and release.
 */
package com.prisario.mediaplayer.view.recycle;

/**
 * Holder side of a drag: told when its row is picked up and when it is let go.
 */
public interface ItemStateListener {

    void onItemSelected();

    void onItemClear();
}
