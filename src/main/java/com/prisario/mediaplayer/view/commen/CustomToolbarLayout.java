/*
 * Builds a vertical bar in code: a zero-height spacer above a Toolbar sized to the theme's
 * actionBarSize. A screen calls setupToolbar, or setTitleWithBack and setTitleRes which lead to
 * it. That call sizes the spacer when the window draws under the status bar, sets the title and
 * navigation, and makes the Toolbar the activity's support action bar.
 */
package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lb.library.StatusBarUtil;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Page title bar: a status bar spacer above a Toolbar that a screen takes as its action bar, with
 * a title and a navigation icon.
 */
public class CustomToolbarLayout extends LinearLayout {

    private final View statusSpace;
    private final Toolbar toolbar;

    public CustomToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        statusSpace = new View(context);
        // The spacer stays at zero height until setupToolbar finds the layout running under the
        // status bar.
        addView(statusSpace, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        toolbar = new Toolbar(context);
        TypedValue value = new TypedValue();
        int height = LayoutParams.WRAP_CONTENT;
        // If the theme does not resolve actionBarSize, the Toolbar wraps its content.
        if (context.getTheme().resolveAttribute(androidx.appcompat.R.attr.actionBarSize, value, true)) {
            height = TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
        }
        addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    public void setupToolbar(AppCompatActivity activity, String title, int navigationIcon, View.OnClickListener navigationListener) {
        // Only a layout that extends under the status bar needs the spacer.
        if ((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0) {
            StatusBarUtil.fitStatusBarSpace(statusSpace);
        }
        // A null title becomes an empty one.
        toolbar.setTitle(title == null ? "" : title);
        activity.setSupportActionBar(toolbar);
        // A navigationIcon of 0 keeps the Toolbar's current icon, but the click listener is always
        // replaced.
        if (navigationIcon != 0) {
            toolbar.setNavigationIcon(navigationIcon);
        }
        toolbar.setNavigationOnClickListener(navigationListener);
    }

    /**
     * Back arrow that runs the activity's onBackPressed.
     */
    public void setTitleWithBack(final AppCompatActivity activity, String title) {
        setupToolbar(activity, title, R.drawable.vector_menu_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    public void setTitleRes(AppCompatActivity activity, int titleRes) {
        setTitleWithBack(activity, activity.getString(titleRes));
    }

    public void setTitle(CharSequence title) {
        toolbar.setTitle(title);
    }

    public View getStatusSpace() {
        return statusSpace;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }
}
