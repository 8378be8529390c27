package com.prisario.appwall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the app wall's count badge: a plain text view.
 */
public class AppWallCountView extends TextView {

    public AppWallCountView(Context context) {
        super(context);
    }

    public AppWallCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
