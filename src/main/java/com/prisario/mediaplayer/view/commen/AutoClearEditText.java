/*
 * An edit text that draws a clear icon at its right edge while it holds text, and empties the
 * field when a press that began on the icon is released. The constructor reserves room for the
 * icon in the right padding, onSizeChanged moves the icon bounds into that space, onDraw paints
 * it, and onTouchEvent remembers on each press whether it started on the icon.
 */
package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import androidx.core.graphics.ColorUtils;

import video.player.mediaplayer.hdvideoplayer.R;

public class AutoClearEditText extends AppCompatEditText {
    private Drawable clearIcon;
    private int iconSize;
    private int iconPaddingEnd;
    private int iconMargin;
    private boolean pressedOnClear;

    public AutoClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = getResources().obtainAttributes(attrs, R.styleable.AutoClearEditText);
        int icon = typedArray.getResourceId(0, 0);
        iconSize = typedArray.getDimensionPixelOffset(3, 0);
        iconPaddingEnd = typedArray.getDimensionPixelOffset(1, 0);
        iconMargin = typedArray.getDimensionPixelOffset(2, 0);
        typedArray.recycle();

        if (icon != 0) {
            clearIcon = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, icon);
        }
        if (clearIcon != null) {
            clearIcon = androidx.core.graphics.drawable.DrawableCompat.wrap(clearIcon);
            clearIcon.setBounds(0, 0, iconSize, iconSize);
            // iconMargin becomes the icon's distance from the right edge: attribute margin plus
            // original right padding. E.g. margin 8 and padding 12 give 20; with end padding 10
            // and icon size 24 the new right padding is 54.
            iconMargin += getPaddingRight();
            setPadding(getPaddingLeft(), getPaddingTop(), iconMargin + iconPaddingEnd + iconSize, getPaddingBottom());
        }
    }

    private void clearText() {
        setText("");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (clearIcon != null) {
            Editable editable = getText();
            if (editable != null && editable.length() != 0) {
                clearIcon.draw(canvas);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (clearIcon != null) {
            // The icon sits iconMargin from the right edge and is centred in the padded height,
            // e.g. h=48, paddings 12 and 12, size 24 give y=12.
            int x = w - iconMargin - iconSize;
            int y = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - iconSize) / 2;
            clearIcon.getBounds().offsetTo(x, y);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Decided on DOWN and kept for the whole gesture, so releasing anywhere clears the text
        // when the press began on the icon.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressedOnClear = clearIcon != null && clearIcon.getBounds().contains((int) event.getX(), (int) event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (pressedOnClear) {
                clearText();
            }
        }
        // While pressedOnClear is true the superclass is not called, so the gesture never reaches
        // cursor or selection handling.
        return pressedOnClear || super.onTouchEvent(event);
    }

    @Override
    public void setTextColor(int color) {
        if (clearIcon != null) {
            // The icon takes the text colour at alpha 102 of 255, about 40% opacity.
            androidx.core.graphics.drawable.DrawableCompat.setTint(clearIcon, ColorUtils.setAlphaComponent(color, 102));
        }
        super.setTextColor(color);
    }
}
