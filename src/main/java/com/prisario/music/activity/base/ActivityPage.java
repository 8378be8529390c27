/*
 * Implemented by BaseActivity, BaseDialog and BaseFragment, which each pass themselves to
 * AudioController.addListener.
 */
package com.prisario.music.activity.base;

import app.theme.Theme;

/**
 * A screen part registered with AudioController: it receives the player's events and theme
 * changes.
 */
public interface ActivityPage {

    void onEvent(Object event);

    void onThemeChanged(Theme theme);
}
