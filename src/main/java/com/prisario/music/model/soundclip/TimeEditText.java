/*
 * Edits a time in seconds with at most two decimals and turns it into milliseconds. Input is
 * applied when Done or Enter is pressed, or when focus leaves after an edit. applyInput clamps the
 * value to minTime..maxTime, rewrites the text as seconds with two decimals and reports the raw
 * text and the milliseconds to the listener. textChanged links onTextChanged, onFocusChange and
 * applyInput.
 */
package com.prisario.music.model.soundclip;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.lb.library.EditTextUtil;
import com.lb.library.KeyboardUtils;

/**
 * 只能输入小数的EditText,如10.01
 */

public class TimeEditText extends AppCompatEditText implements View.OnFocusChangeListener,
        TextView.OnEditorActionListener {
    private int maxTime = Integer.MAX_VALUE;
    private int minTime = 0;
    private OnInputTimeChangedListener listener;
    /**
     * Set by any text change, including setText, and used so that focus loss applies only edited
     * input.
     */
    private boolean textChanged;

    public TimeEditText(Context context, AttributeSet attr) {
        super(context, attr);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        setOnFocusChangeListener(this);
        setOnEditorActionListener(this);
        // Filters already on the view are kept; an 8-character limit and the decimal filter are
        // appended after them.
        InputFilter[] filters = getFilters();
        if (filters != null && filters.length != 0) {
            InputFilter[] newFilters = new InputFilter[filters.length + 2];
            System.arraycopy(filters, 0, newFilters, 0, filters.length);
            newFilters[newFilters.length - 2] = new InputFilter.LengthFilter(8);
            newFilters[newFilters.length - 1] = new DecimalLengthFilter();
            filters = newFilters;
        } else
            filters = new InputFilter[]{new InputFilter.LengthFilter(8),
                    new DecimalLengthFilter()};
        setFilters(filters);
    }

    private class DecimalLengthFilter implements InputFilter {
        int maxDecimals = 2;

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            String src = source.toString();
            String dstStr = dest.toString();
            if (TextUtils.isEmpty(src)) {
                // An empty source is a deletion, so returning "" lets it go through unchanged.
                return "";
            }
            if (src.equals(".") && dstStr.length() == 0) {
                // Typing "." or "0" into an empty field gives "0.".
                return "0.";
            }
            if (src.equals("0") && dstStr.length() == 0) {
                return "0.";
            }
            int sourceIndex = dstStr.indexOf(".");
            if (sourceIndex < 0) {
                return null;
            }
            if (source.equals(".") || source.equals(",")) {
                return "";
            }

            if (dend > sourceIndex) {
                // Counts the dot and the digits after it: for "1.2" the dot is at 1, so 3 - 1 = 2
                // is accepted and gives "1.23"; for "1.23" the count is 3 and the input is
                // rejected.
                int decimals = dstStr.length() - sourceIndex;
                if (decimals <= maxDecimals) {
                    return null;
                }
                return "";
            }
            return null;
        }
    }

    public void applyInput() {
        String text = EditTextUtil.getText(this, false);
        int time = 0;
        try {
            if (!TextUtils.isEmpty(text)) {
                float second = Float.parseFloat(text);
                // "1.5" gives 1500 ms; unparsable text leaves 0, which the clamp then raises to
                // minTime.
                time = (int) (second * 1000);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        time = time >= minTime ? (time > maxTime ? maxTime : time) : minTime;
        // Cleared before clearFocus, so onFocusChange does not call applyInput a second time.
        textChanged = false;
        if (isFocused()) {
            KeyboardUtils.hideKeyboard(TimeEditText.this, getContext());
            clearFocus();
        }
        setText(formatTime(time));
        // Cleared again because setText has just set it through onTextChanged.
        textChanged = false;
        if (listener != null) {
            listener.onInputTimeChanged(this, text, time);
        }
    }

    public void setOnInputTimeChangedListener(OnInputTimeChangedListener l) {
        this.listener = l;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            textChanged = false;
            applyInput();
        }
        // Returning false keeps the platform's default handling of the action.
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && textChanged) {
            applyInput();
        }
        textChanged = false;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int count, int after) {
        textChanged = true;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }

    private static String formatTime(int time) {
        int sec = time / 1000;
        // Keeps hundredths and drops the last millisecond digit: 1234 gives "1.23" and 1050 gives
        // "1.05".
        int ms = time % 1000 / 10;
        return sec + ((ms < 10) ? ".0" : ".") + ms;
    }

    public void setMaxTime(int maxTime) {
        this.maxTime = maxTime;
    }

    public void setMinTime(int minTime) {
        this.minTime = minTime;
    }

    public interface OnInputTimeChangedListener {
        void onInputTimeChanged(TimeEditText view, String input, int time);
    }
}
