package app.theme;

/**
 * Source of the current theme and of the handler that styles views for theme keys.
 */
public interface ThemeManager {
    Theme getTheme();

    ActionHandler getViewThemer();
}
