package app.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Colors and drawables of one app theme; type 1 is a light color theme, 99 its night variant.
 */
public abstract class Theme {
    public abstract int getType();

    public abstract int getThemeColor();

    public abstract int getPresetColor();

    public abstract boolean isWhiteTheme();

    public abstract boolean isLightTheme();

    public abstract boolean isDarkStyle();

    public abstract boolean isDarkBackground(Context context);

    public abstract boolean isInverted();

    public abstract boolean isTextWhite();

    public abstract boolean isWhiteAccent();

    public abstract boolean isNightPreset();

    public abstract int getPrimaryTextColor();

    public abstract int getSecondaryTextColor();

    public abstract int getItemTextExtraColor();

    public abstract int getTitleBackgroundColor();

    public abstract int getTitleColor();

    public abstract int getAccentIconColor();

    public abstract int getTabColor();

    public abstract int getDividerColor();

    public abstract int getOverlayColor();

    public abstract int getRippleColor();

    public abstract int getImageBackgroundColor();

    public abstract Drawable getPopupBackgroundDrawable();

    public abstract Drawable getMenuDrawable();

    public int getDialogStyle() {
        return isDarkStyle() ? R.style.Theme_AppCompat_Dialog : R.style.Theme_AppCompat_Light_Dialog;
    }
}
