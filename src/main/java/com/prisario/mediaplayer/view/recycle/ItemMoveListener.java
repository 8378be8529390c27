/*
 * Called for each swap during a drag, with adapter positions; ItemTouchCallback sends the move
 * notice itself.
 */
package com.prisario.mediaplayer.view.recycle;

/**
 * Adapter side of a drag: told each time a dragged row passes another.
 */
public interface ItemMoveListener {

    void onItemMove(int fromPosition, int toPosition);
}
