/*
 * A clickable menu row that opens the app wall and keeps a child count badge in sync with the app
 * wall's gift count. It refreshes the badge on attach, listens to AppWallManager while attached,
 * and stops listening on detach.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.prisario.appwall.AppWallManager;
import com.prisario.appwall.data.listener.AppWallDataListener;

import video.player.mediaplayer.hdvideoplayer.R;

public class AppWallLeftMenuView extends RelativeLayout implements View.OnClickListener, AppWallDataListener {

    private AppWallLeftMenuCountView countView;

    public AppWallLeftMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    @Override
    public void onDataChanged() {
        // Guards calls made before inflation has found the badge.
        if (countView != null) {
            int count = AppWallManager.getInstance().getGiftCount();
            // A zero or negative count hides the badge with GONE instead of showing 0.
            if (count > 0) {
                countView.setText(String.valueOf(count));
                countView.setVisibility(VISIBLE);
            } else {
                countView.setVisibility(GONE);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Refreshing first shows the current count at once rather than waiting for the next data
        // change.
        onDataChanged();
        AppWallManager.getInstance().addDataListener(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View v) {
        AppWallManager.getInstance().showAppWall(getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        AppWallManager.getInstance().removeDataListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child with this id must be an AppWallLeftMenuCountView, or the cast fails.
        countView = (AppWallLeftMenuCountView) findViewById(R.id.main_gift_count);
    }
}
