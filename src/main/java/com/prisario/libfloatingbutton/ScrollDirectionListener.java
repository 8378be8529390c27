/*
 * Callback pair notified when scrolling goes up or down.
 */
package com.prisario.libfloatingbutton;

/**
 * Scroll direction listener
 */
public interface ScrollDirectionListener {

    void onScrollUp();

    void onScrollDown();
}
