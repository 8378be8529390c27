/*
 * Holds a gradient color theme in which two corner colors draw the background and decide whether
 * the theme counts as white, while themeColor and presetColor supply the accent. Almost every
 * color getter branches on isWhiteTheme, so changing leftBottomColor alone switches the whole
 * palette between its two value sets. withType copies the four stored colors into either this
 * class or DarkColorTheme. DarkColorTheme overrides the style flags but inherits the stored colors
 * and the fallback in getPresetColor. Equality compares only the two corner colors.
 */
package app.theme.color;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import app.theme.ColorThemeBase;

import com.lb.library.ApplicationHolder;

import video.player.mediaplayer.hdvideoplayer.R;

public class ColorThemeData extends ColorThemeBase {
    /**
     * Also serves as the style marker: isWhiteTheme tests it against -1 and isNightPreset tests it
     * against -14737372.
     */
    private int leftBottomColor;
    private int rightTopColor;
    /**
     * Zero means unset, in which case getPresetColor returns themeColor instead.
     */
    private int presetColor;
    private int themeColor;

    @Override
    public int getRippleColor() {
        return isWhiteTheme() ? 1627389952 : 1308622847;
    }

    @Override
    public boolean isLightTheme() {
        return true;
    }

    @Override
    public int getPrimaryTextColor() {
        // isInverted is always true in this class, so this returns -16777216 here. DarkColorTheme
        // overrides isInverted to false and so gets -1.
        return isInverted() ? -16777216 : -1;
    }

    @Override
    public int getImageBackgroundColor() {
        return isWhiteTheme() ? 637534208 : 654311423;
    }

    // Copies the colors into a new theme; type 99 selects the dark variant
    public ColorThemeData withType(int i) {
        ColorThemeData colorThemeData;
        if (i == 99) {
            colorThemeData = new DarkColorTheme();
        } else {
            colorThemeData = new ColorThemeData();
        }
        // The subclass inherits these private fields, so the dark copy keeps the same gradient and
        // accent colors. Any type other than 99 yields a plain ColorThemeData.
        colorThemeData.themeColor = this.themeColor;
        colorThemeData.leftBottomColor = this.leftBottomColor;
        colorThemeData.rightTopColor = this.rightTopColor;
        colorThemeData.presetColor = this.presetColor;
        return colorThemeData;
    }

    /**
     * The gradient runs from top-left to bottom-right, going from leftBottomColor to
     * rightTopColor. DarkColorTheme replaces it with a solid color.
     */
    public Drawable createBackgroundDrawable() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setOrientation(GradientDrawable.Orientation.TL_BR);
        gradientDrawable.setColors(new int[]{this.leftBottomColor, this.rightTopColor});
        return gradientDrawable;
    }

    public int getLeftBottomColor() {
        return this.leftBottomColor;
    }

    public int getRightTopColor() {
        return this.rightTopColor;
    }

    public int getAccentIconColor() {
        return isWhiteTheme() ? -10066330 : -1;
    }

    public void setLeftBottomColor(int i) {
        this.leftBottomColor = i;
    }

    public void setPresetColor(int i) {
        this.presetColor = i;
    }

    public void setRightTopColor(int i) {
        this.rightTopColor = i;
    }

    public void setThemeColor(int i) {
        this.themeColor = i;
    }

    @Override
    public int getOverlayColor() {
        return isWhiteTheme() ? 855638016 : 872415231;
    }

    @Override
    public Drawable getPopupBackgroundDrawable() {
        return ApplicationHolder.getInstance().getContext().getResources().getDrawable(R.drawable.popup_menu_day_bg);
    }

    @Override
    public boolean isNightPreset() {
        return this.leftBottomColor == -14737372;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ColorThemeData colorThemeData = (ColorThemeData) obj;
        // themeColor and presetColor are ignored, so two themes with the same corners but
        // different accents are equal. The getClass check keeps a DarkColorTheme from equaling a
        // ColorThemeData that has the same colors.
        return this.leftBottomColor == colorThemeData.leftBottomColor && this.rightTopColor == colorThemeData.rightTopColor;
    }

    @Override
    public int getSecondaryTextColor() {
        return isWhiteTheme() ? -12105913 : -855638017;
    }

    @Override
    public int getType() {
        return 1;
    }

    // Falls back to the theme color when no preset color is stored
    @Override
    public int getPresetColor() {
        int i = this.presetColor;
        // For example, presetColor 0 with themeColor -14695313 returns -14695313, while any
        // nonzero presetColor is returned unchanged.
        return i == 0 ? getThemeColor() : i;
    }

    @Override
    public Drawable getMenuDrawable() {
        // isInverted is true in this class, so the day drawable is chosen here. DarkColorTheme
        // overrides this method directly with the night drawable.
        return ApplicationHolder.getInstance().getContext().getResources().getDrawable(isInverted() ? R.drawable.popup_menu_day_bg : R.drawable.popup_menu_night_bg);
    }

    @Override
    public boolean isInverted() {
        return true;
    }

    @Override
    public boolean isWhiteAccent() {
        return isWhiteTheme();
    }

    @Override
    public int getDividerColor() {
        return isWhiteTheme() ? 218103808 : 234881023;
    }

    @Override
    public boolean isTextWhite() {
        return isWhiteTheme();
    }

    @Override
    public boolean isWhiteTheme() {
        // The white variant is recognised by this one corner color alone. PRESET_THEMES[0] starts
        // with -1, so the default preset is white.
        return this.leftBottomColor == -1;
    }

    @Override
    public int getThemeColor() {
        return this.themeColor;
    }

    @Override
    public int getTitleBackgroundColor() {
        return isWhiteTheme() ? 0 : 436207616;
    }

    @Override
    public int getTabColor() {
        // Unlike most getters, the tab color follows isInverted rather than isWhiteTheme.
        return isInverted() ? -1946157056 : -1275068417;
    }

    @Override
    public int getItemTextExtraColor() {
        return isWhiteTheme() ? -7368817 : -2130706433;
    }
}
