package com.prisario.mediaplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scrolls the subtitle settings panel.
 */
public class SubtitleScrollView extends ScrollView {

    public SubtitleScrollView(Context context) {
        super(context);
    }

    public SubtitleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
