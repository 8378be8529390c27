package com.prisario.mediaplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scrolls the video settings list and reports its scroll offset, so a rebuilt screen can return
 * to the same place.
 */
public class SettingScrollView extends ScrollView {

    public SettingScrollView(Context context) {
        super(context);
    }

    public SettingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getPosition() {
        return getScrollY();
    }
}
