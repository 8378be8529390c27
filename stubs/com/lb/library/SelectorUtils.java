package com.lb.library;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * View state sets and the colour lists and drawables that switch on them.
 */
public class SelectorUtils {

    public static final int[] STATE_DEFAULT = {};
    public static final int[] STATE_ENABLED = {android.R.attr.state_enabled};
    public static final int[] STATE_DISABLED = {-android.R.attr.state_enabled};
    public static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    public static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
    public static final int[] STATE_CHECKED = {android.R.attr.state_checked};

    /** Normal colour, and the selected colour while selected, pressed or checked. */
    public static ColorStateList createColorStateList(int normalColor, int selectedColor) {
        return new ColorStateList(new int[][]{STATE_SELECTED, STATE_PRESSED, STATE_CHECKED, STATE_DEFAULT},
                new int[]{selectedColor, selectedColor, selectedColor, normalColor});
    }

    /** As the two-colour list, with the disabled colour taking precedence while disabled. */
    public static ColorStateList createColorStateList(int normalColor, int selectedColor, int disabledColor) {
        return new ColorStateList(new int[][]{STATE_DISABLED, STATE_SELECTED, STATE_PRESSED, STATE_CHECKED, STATE_DEFAULT},
                new int[]{disabledColor, selectedColor, selectedColor, selectedColor, normalColor});
    }

    public static ColorStateList createEnabledStateList(int enabledColor, int disabledColor) {
        return new ColorStateList(new int[][]{STATE_DISABLED, STATE_DEFAULT}, new int[]{disabledColor, enabledColor});
    }

    /** Drawable from resIds[0] normally and resIds[1] while selected. */
    public static Drawable createSelectedDrawable(Context context, int[] resIds) {
        return createSelectedDrawable(AppCompatResources.getDrawable(context, resIds[0]),
                AppCompatResources.getDrawable(context, resIds[1]), null);
    }

    /** Normal drawable, the selected one while selected, and the disabled one (if given) while disabled. */
    public static Drawable createSelectedDrawable(Drawable normal, Drawable selected, Drawable disabled) {
        StateListDrawable drawable = new StateListDrawable();
        if (disabled != null) {
            drawable.addState(STATE_DISABLED, disabled);
        }
        drawable.addState(STATE_SELECTED, selected);
        drawable.addState(STATE_DEFAULT, normal);
        return drawable;
    }

    /** Blend of two colours, the second weighing (parts - 1) / parts. */
    public static int mix(int color1, int color2, int parts) {
        if (parts <= 0) {
            return color2;
        }
        float f = (parts - 1) / (float) parts;
        return Color.argb(
                Math.round(Color.alpha(color1) * (1 - f) + Color.alpha(color2) * f),
                Math.round(Color.red(color1) * (1 - f) + Color.red(color2) * f),
                Math.round(Color.green(color1) * (1 - f) + Color.green(color2) * f),
                Math.round(Color.blue(color1) * (1 - f) + Color.blue(color2) * f));
    }
}
