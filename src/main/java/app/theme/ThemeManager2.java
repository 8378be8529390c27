package app.theme;

import android.view.View;
import android.view.ViewGroup;

import app.theme.color.ColorThemeFactory;

/**
 * Applies the current theme to view trees: every tagged view is offered to the caller's handler
 * first and, when that does not handle the tag, to the theme source's own view themer.
 */
public class ThemeManager2 {
    private static final ThemeManager2 INSTANCE = new ThemeManager2();

    private ThemeManager2() {
    }

    public static ThemeManager2 getInstance() {
        return INSTANCE;
    }

    public ThemeManager getThemeFactory() {
        return ColorThemeFactory.getInstance();
    }

    public Theme getCurrentTheme() {
        return getThemeFactory().getTheme();
    }

    public void applyTheme(View view) {
        applyTheme(view, getCurrentTheme(), null);
    }

    public void applyTheme(View view, ActionHandler handler) {
        applyTheme(view, getCurrentTheme(), handler);
    }

    public void applyTheme(View view, ActionHandler handler, Object tag) {
        applyTheme(view, getCurrentTheme(), handler, tag);
    }

    public void applyTheme(View view, Theme theme, ActionHandler handler) {
        if (view == null) {
            return;
        }
        Object tag = view.getTag();
        if (tag != null) {
            applyTheme(view, theme, handler, tag);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTheme(group.getChildAt(i), theme, handler);
            }
        }
    }

    public void applyTheme(View view, Theme theme, ActionHandler handler, Object tag) {
        if (view == null || tag == null) {
            return;
        }
        if (handler == null || !handler.applyTheme(theme, tag, view)) {
            getThemeFactory().getViewThemer().applyTheme(theme, tag, view);
        }
    }
}
