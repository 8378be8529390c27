package com.lb.library;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;

/**
 * Shape, progress and pressed-state drawables built from colours.
 */
public class DrawableUtils {

    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
    private static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    private static final int[] STATE_DEFAULT = {};

    public static GradientDrawable createRoundDrawable(float radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    public static GradientDrawable createStrokeDrawable(float radius, int strokeWidth, int strokeColor, int fillColor) {
        GradientDrawable drawable = createRoundDrawable(radius, fillColor);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    /** Progress drawable with the android background and progress layer ids, as a SeekBar or ProgressBar wants. */
    public static Drawable createProgressDrawable(int backgroundColor, int progressColor, float radius) {
        Drawable background = createRoundDrawable(radius, backgroundColor);
        Drawable progress = new ClipDrawable(createRoundDrawable(radius, progressColor), Gravity.START, ClipDrawable.HORIZONTAL);
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{background, progress});
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.progress);
        return drawable;
    }

    /** Normal colour, with the pressed colour laid over it while pressed. */
    public static Drawable createSelector(int normalColor, int pressedColor) {
        Drawable pressed = new LayerDrawable(new Drawable[]{new ColorDrawable(normalColor), new ColorDrawable(pressedColor)});
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(STATE_PRESSED, pressed);
        drawable.addState(STATE_DEFAULT, new ColorDrawable(normalColor));
        return drawable;
    }

    public static Drawable createRoundSelector(int normalColor, int pressedColor, float radius) {
        Drawable pressed = new LayerDrawable(new Drawable[]{createRoundDrawable(radius, normalColor), createRoundDrawable(radius, pressedColor)});
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(STATE_PRESSED, pressed);
        drawable.addState(STATE_DEFAULT, createRoundDrawable(radius, normalColor));
        return drawable;
    }

    /** Outline that fills with the pressed colour while pressed. */
    public static Drawable createStrokeSelector(float radius, int strokeWidth, int strokeColor, int pressedColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(STATE_PRESSED, createStrokeDrawable(radius, strokeWidth, strokeColor, pressedColor));
        drawable.addState(STATE_DEFAULT, createStrokeDrawable(radius, strokeWidth, strokeColor, Color.TRANSPARENT));
        return drawable;
    }

    /** Colour disc: full size when selected, inset by the margin otherwise, with the pressed colour over it while pressed. */
    public static Drawable createStateBackground(int color, int pressedColor, int margin) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(STATE_SELECTED, createOval(color));
        drawable.addState(STATE_PRESSED, new InsetDrawable(new LayerDrawable(new Drawable[]{createOval(color), createOval(pressedColor)}), margin));
        drawable.addState(STATE_DEFAULT, new InsetDrawable(createOval(color), margin));
        return drawable;
    }

    private static GradientDrawable createOval(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    public static Drawable createRippleDrawable(int normalColor, int rippleColor) {
        Drawable content = normalColor == Color.TRANSPARENT ? null : new ColorDrawable(normalColor);
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), content, new ColorDrawable(Color.WHITE));
    }
}
