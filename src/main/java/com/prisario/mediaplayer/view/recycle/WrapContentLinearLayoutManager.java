/*
 * Only turns auto-measure on, so the list measures its rows when sized wrap_content; orientation
 * and reverse layout pass straight to LinearLayoutManager.
 */
package com.prisario.mediaplayer.view.recycle;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Linear layout for lists that may sit in a wrap_content parent; the list measures to its rows.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        setAutoMeasureEnabled(true);
    }
}
