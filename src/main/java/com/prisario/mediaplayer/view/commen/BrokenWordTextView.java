/*
 * Shows only the part of its text that fits one line of the current width, cutting back to the
 * last space so a word is not split. The full text lives in fullText: outside setText calls
 * replace it and re-truncate, while setSuperText hands the cut text to the superclass with
 * interception off so fullText survives.
 */
package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class BrokenWordTextView extends AppCompatTextView {

    private CharSequence fullText;
    private boolean interceptSetText = true;

    public BrokenWordTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fullText = getText();
    }

    private void truncateText() {
        int availableWidth = getWidth() - (getPaddingLeft() + getPaddingRight());
        // Before layout the width is zero, so nothing is cut until onSizeChanged calls this again.
        if (fullText != null && availableWidth > 0) {
            TextPaint textPaint = getPaint();
            // Counts the leading characters that fit. E.g. "hello world" with 8 fitting gives
            // "hello wo"; the next character 'r' is not a space, so the cut moves back to the
            // space at index 5, leaving "hello".
            int limitCount = textPaint.breakText(fullText, 0, fullText.length(), true, availableWidth, null);
            //存在超出的字符数，且至少由一个字符没有超出
            if (limitCount < fullText.length() && limitCount > 0) {
                CharSequence leadingText = fullText.subSequence(0, limitCount);
                //必须剔除当前被断开的字符
                if (!isSpace(fullText.charAt(limitCount))) {
                    int lastSpaceIdx = lastSpaceIndex(leadingText);
                    // With no space (-1) or only one at index 0 the cut stays at the fitting
                    // length, so one long word is still split.
                    if (lastSpaceIdx > 0) {
                        leadingText = leadingText.subSequence(0, lastSpaceIdx);
                    }
                }
                setSuperText(leadingText);
            } else {
                setSuperText(fullText);
            }
        }
    }

    private int lastSpaceIndex(CharSequence text) {
        for (int i = text.length() - 1; i >= 0; i--) {
            if (isSpace(text.charAt(i))) {
                return i;
            }
        }
        return -1;
    }


    private boolean isSpace(char character) {
        return character == ' ';
    }

    /**
     * The flag must be restored, or later outside setText calls would bypass fullText.
     */
    private void setSuperText(CharSequence text) {
        interceptSetText = false;
        super.setText(text);
        interceptSetText = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        truncateText();
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // While the superclass constructor runs, field initializers have not run yet, so
        // interceptSetText is still false. Text set from XML then goes straight to super; the
        // constructor copies it into fullText afterwards.
        if (interceptSetText) {
            fullText = text;
            truncateText();
        } else {
            super.setText(text, type);
        }
    }
}
