/*
 * An EditText that draws a clear icon inside its right padding while it holds text, and empties
 * the field when a tap starts and ends on the icon. The constructor reads the icon, its size and
 * its spacing, then widens the right padding to make room. onSizeChanged places the icon bounds,
 * and onTouchEvent uses those bounds for hit testing. The icon is tinted to the text colour at
 * reduced alpha.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import video.player.mediaplayer.hdvideoplayer.R;

public class AutoClearEditText extends AppCompatEditText {
    private Drawable clearIcon;
    private int iconSize;
    private int iconEndPadding;
    private int iconEndMargin;
    private boolean touchedIcon;

    public AutoClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Styleable indices: 0 is the icon resource, 3 the icon size, 1 the padding before the
        // icon and 2 the margin after it; each defaults to 0.
        TypedArray typedArray = getResources().obtainAttributes(attrs, R.styleable.AutoClearEditText);
        int id = typedArray.getResourceId(0, 0);
        iconSize = typedArray.getDimensionPixelOffset(3, 0);
        iconEndPadding = typedArray.getDimensionPixelOffset(1, 0);
        iconEndMargin = typedArray.getDimensionPixelOffset(2, 0);
        typedArray.recycle();
        if (id != 0) {
            clearIcon = AppCompatResources.getDrawable(context, id);
        }
        if (clearIcon != null) {
            // Wrapping lets DrawableCompat.setTint recolour the icon later.
            clearIcon = DrawableCompat.wrap(clearIcon);
            clearIcon.setBounds(0, 0, iconSize, iconSize);
            // The existing right padding is added to the margin, then the whole icon slot is
            // reserved: with padding 24, margin 16, end padding 8 and size 48, the margin becomes
            // 40 and the right padding 96.
            iconEndMargin += getPaddingRight();
            setPadding(getPaddingLeft(), getPaddingTop(), iconEndPadding + iconEndMargin + iconSize, getPaddingBottom());
        }
    }

    private void clearText() {
        setText("");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (clearIcon != null) {
            Editable text = getText();
            if (text != null && text.length() != 0) {
                clearIcon.draw(canvas);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (clearIcon != null) {
            // Example: width 600, margin 40 and size 48 give left 512; height 120 with 20 top and
            // bottom padding gives top 20 + (120 - 40 - 48) / 2 = 36.
            int left = w - iconEndMargin - iconSize;
            int top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - iconSize) / 2;
            Rect bounds = clearIcon.getBounds();
            bounds.offsetTo(left, top);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (clearIcon != null) {
                // Whether the tap hits the icon is decided once, on the down event, and kept for
                // the rest of the gesture.
                touchedIcon = clearIcon.getBounds().contains((int) event.getX(), (int) event.getY());
            } else {
                touchedIcon = false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (touchedIcon) {
                clearText();
            }
        }
        // While the gesture began on the icon, every event is consumed here and the superclass
        // never sees it.
        return touchedIcon || super.onTouchEvent(event);
    }

    @Override
    public void setTextColor(int color) {
        if (clearIcon != null) {
            // Alpha 102 of 255 makes the icon about 40% opaque in the text colour.
            DrawableCompat.setTint(clearIcon, ColorUtils.setAlphaComponent(color, 102));
        }
        super.setTextColor(color);
    }
}
