package com.prisario.privacy;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Replacement for the maker's privacy-policy library: a clickable text span drawn
 * in a given colour without underline, which passes clicks to a View.OnClickListener.
 */
public class ColorClickSpan extends ClickableSpan {

    private final int color;
    private View.OnClickListener onClickListener;

    public ColorClickSpan(int color) {
        this.color = color;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onClick(View widget) {
        if (onClickListener != null) {
            onClickListener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
