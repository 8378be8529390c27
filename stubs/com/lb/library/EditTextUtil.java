package com.lb.library;

import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.widget.EditText;

/**
 * Reads, limits and colours EditText input.
 */
public class EditTextUtil {

    public static String getText(EditText editText, boolean trim) {
        Editable text = editText.getText();
        String value = text == null ? "" : text.toString();
        return trim ? value.trim() : value;
    }

    public static void setMaxLength(EditText editText, int maxLength) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public static void applyColors(EditText editText, int textColor, int highlightColor) {
        editText.setTextColor(textColor);
        editText.setHintTextColor(Color.argb(0x66, Color.red(textColor), Color.green(textColor), Color.blue(textColor)));
        editText.setHighlightColor(Color.argb(0x66, Color.red(highlightColor), Color.green(highlightColor), Color.blue(highlightColor)));
    }
}
