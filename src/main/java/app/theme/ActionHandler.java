package app.theme;

import android.view.View;

/**
 * Styles one view for a theme key, usually the view's tag; returns true when the key was handled.
 */
public interface ActionHandler {
    boolean applyTheme(Theme theme, Object tag, View view);
}
