package app.theme;

import android.content.Context;

/**
 * Base of the color themes: light style unless a subclass says otherwise.
 */
public abstract class ColorThemeBase extends Theme {
    @Override
    public boolean isDarkStyle() {
        return false;
    }

    @Override
    public boolean isDarkBackground(Context context) {
        return false;
    }

    /**
     * Title text and toolbar icons: dark grey on the white theme, white on the others.
     */
    @Override
    public int getTitleColor() {
        return isWhiteTheme() ? -12566464 : -1;
    }
}
