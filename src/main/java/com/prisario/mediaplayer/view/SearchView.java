package com.prisario.mediaplayer.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Search box for a toolbar: reports each change of its text and the search key to a QueryListener.
 */
public class SearchView extends FrameLayout implements TextWatcher, TextView.OnEditorActionListener {

    public interface QueryListener {
        boolean onQueryChanged(String query);

        boolean onQuerySubmitted(String query);
    }

    private final EditText editText;
    private QueryListener queryListener;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setBackground(null);
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(this);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEditText() {
        return editText;
    }

    public void setOnQueryTextListener(QueryListener listener) {
        this.queryListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (queryListener != null) {
            queryListener.onQueryChanged(s.toString());
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH && queryListener != null) {
            return queryListener.onQuerySubmitted(editText.getText().toString());
        }
        return false;
    }
}
