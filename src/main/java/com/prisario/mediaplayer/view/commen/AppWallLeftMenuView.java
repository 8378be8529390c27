/*
 * A clickable row that opens the app wall and shows the gift count in a child badge. It finds the
 * badge once inflation ends, refreshes it and listens to the app wall manager while attached, and
 * stops listening on detach so the manager no longer calls back a removed view.
 */
package com.prisario.mediaplayer.view.commen;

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
    protected void onAttachedToWindow() {
        // Refreshes before registering so the badge shows the current count at once instead of
        // waiting for the next change.
        onDataChanged();
        AppWallManager.getInstance().addDataListener(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View v) {
        AppWallManager.getInstance().showAppWall(getContext());
    }

    @Override
    public void onDataChanged() {
        // Nothing happens until inflation has found the badge; a count of zero or less hides it.
        if (countView != null) {
            int count = AppWallManager.getInstance().getGiftCount();
            if (count > 0) {
                countView.setText(String.valueOf(count));
                countView.setVisibility(View.VISIBLE);
            } else {
                countView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        AppWallManager.getInstance().removeDataListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        countView = findViewById(R.id.main_gift_count);
    }
}
