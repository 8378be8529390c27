/*
 * Shows only as many whole words of its text as fit in the current width. Text passed to setText
 * is kept in full, and the shown part is recomputed on each size change. The interceptSetText flag
 * separates outside calls from this class's own calls to the superclass.
 */
package com.prisario.music.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class BrokenWordTextView extends AppCompatTextView {
    private CharSequence fullText;
    private boolean interceptSetText;

    public BrokenWordTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set only after the superclass constructor, so text applied from XML during construction
        // bypasses truncation.
        interceptSetText = true;
    }

    private void truncateToWidth() {
        int availableWidth = getWidth() - (getPaddingLeft() + getPaddingRight());
        // Before the first layout the width is zero, so the text is not applied until
        // onSizeChanged.
        if (fullText != null && availableWidth > 0) {
            TextPaint textPaint = getPaint();
            // Counts how many leading characters fit the width; if all fit or none does, the full
            // text is shown unchanged.
            int length = textPaint.breakText(fullText, 0, fullText.length(), true, availableWidth, null);
            if (length < fullText.length() && length > 0) {
                CharSequence text = fullText.subSequence(0, length);
                // A cut inside a word backs up to the last space: "hello world foo" with 13
                // fitting characters becomes "hello world", since index 13 is 'o' and the last
                // space is at 11.
                if (!isSpace(fullText.charAt(length))) {
                    int lastIndex = findLastSpace(text);
                    if (lastIndex > 0) {
                        text = text.subSequence(0, lastIndex);
                    }
                }
                setSuperText(text);
            } else {
                setSuperText(fullText);
            }
        }
    }

    private int findLastSpace(CharSequence text) {
        for (int i = text.length() - 1; i >= 0; i--) {
            if (isSpace(text.charAt(i))) {
                return i;
            }
        }
        return -1;
    }

    private boolean isSpace(char c) {
        // Only the ASCII space counts; tabs and other whitespace do not end a word.
        return c == 32;
    }

    private void setSuperText(CharSequence text) {
        // super.setText routes back into the overridden setText, so the flag must be off to let it
        // through.
        interceptSetText = false;
        super.setText(text);
        interceptSetText = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        truncateToWidth();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (interceptSetText) {
            this.fullText = text;
            truncateToWidth();
        } else {
            super.setText(text, type);
        }
    }

}
