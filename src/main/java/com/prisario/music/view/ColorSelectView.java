/*
 * Shows a horizontal row of six preset color swatches separated by narrower spacers, with at most
 * one shown as selected. Clicking an unselected swatch selects only that one, stores its preset
 * color and reports it to the listener. setColor selects whichever preset equals the given color
 * without notifying, and setEnabled passes the enabled state on to every swatch.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.SelectorUtils;
import com.lb.library.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class ColorSelectView extends LinearLayout implements View.OnClickListener {

    /**
     * Index i here matches index i in colorViews, which onClick and setColor rely on.
     */
    private static final int[] presetColors = new int[] { 0xFFFF4D4D, 0xFF00F582, 0xFF3EACFF, 0xFF00F0F6, 0xFFFFDB65,
            0xFFFF6200 };

    private final List<View> colorViews = new ArrayList<>();
    private int selectedColor;
    private ColorSelectListener listener;

    public ColorSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        int unselectMargin = DensityUtils.dp2px(context, 4f);

        // With six swatches of weight 5 and five spacers of weight 1, the width splits into 35
        // parts, and each swatch gets 5/35 of it.
        for (int i = 0; i < presetColors.length; i++) {
            ImageView colorView = new ImageView(context);
            colorView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The icon switches between the unselect and select drawables by the view's selected
            // state, over a background filled with the preset color.
            colorView.setImageDrawable(
                    SelectorUtils.createSelectedDrawable(context, new int[] { R.drawable.vector_color_unselect, R.drawable.vector_color_select }));
            ViewUtils.setBackground(colorView, DrawableUtils.createStateBackground(presetColors[i], 0x1AFFFFFF, unselectMargin));
            colorView.setOnClickListener(this);
            LayoutParams l = new LayoutParams(0, -1);
            l.weight = 5;
            addView(colorView, l);
            colorViews.add(colorView);

            if (i != presetColors.length - 1) {
                Space space = new Space(context);
                l = new LayoutParams(0, -1);
                l.weight = 1;
                addView(space, l);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicking the swatch that is already selected changes nothing and sends no repeat
        // notification.
        if (v.isSelected()) {
            return;
        }
        for (int i = 0; i < colorViews.size(); i++) {
            View view = colorViews.get(i);
            view.setSelected(view == v);
            if (view.isSelected()) {
                selectedColor = presetColors[i];
            }
        }
        if (listener != null) {
            listener.onColorChanged(selectedColor);
        }
    }

    public void setColor(int color) {
        // A color that matches no preset leaves every swatch unselected but is still stored.
        this.selectedColor = color;
        for (int i = 0; i < colorViews.size(); i++) {
            View view = colorViews.get(i);
            view.setSelected(color == presetColors[i]);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // View.setEnabled does not reach child views, so each swatch is set individually.
        for (int i = 0; i < colorViews.size(); i++) {
            View view = colorViews.get(i);
            view.setEnabled(enabled);
        }
    }

    public void setOnColorChangedListener(ColorSelectListener listener) {
        this.listener = listener;
    }

    public interface ColorSelectListener {
        void onColorChanged(int color);
    }

}
