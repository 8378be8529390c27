/*
 * Image view that works as a toggle: each click flips its selected state and reports it to one
 * listener. Every setSelected call reports with byUser false, and a click then reports again with
 * byUser true, so one click gives the listener two calls in that order.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class SelectBox extends AppCompatImageView implements View.OnClickListener {
    private OnSelectChangedListener listener;

    public SelectBox(Context context, AttributeSet attr) {
        super(context, attr);
        setOnClickListener(this);
    }

    public OnSelectChangedListener getOnSelectChangedListener() {
        return this.listener;
    }

    @Override
    public void onClick(View v) {
        // This call already notifies the listener with byUser false, before the user notification
        // below.
        setSelected(!isSelected());
        if (this.listener != null) {
            this.listener.onSelectChanged(this, true, isSelected());
        }
    }

    public void setOnSelectChangedListener(OnSelectChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (this.listener != null) {
            this.listener.onSelectChanged(this, false, isSelected());
        }
    }

    public interface OnSelectChangedListener {
        void onSelectChanged(SelectBox selectBox, boolean byUser, boolean selected);
    }
}
