/*
 * A clickable frame that opens the app wall, shows the gift count on a child AppWallCountView, and
 * can play a scale animation on itself. The count is refreshed on attach and kept current through
 * an AppWallManager data listener that is registered only while the view is attached.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.prisario.appwall.AppWallCountView;
import com.prisario.appwall.AppWallManager;
import com.prisario.appwall.data.listener.AppWallDataListener;

import video.player.mediaplayer.hdvideoplayer.R;

public class AppWallView extends FrameLayout implements View.OnClickListener, AppWallDataListener {

    private AppWallCountView countView;
    /**
     * Loaded once in the constructor and reused for every playScaleAnimation call.
     */
    private final Animation scaleAnimation;

    public AppWallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.appwall_ainm_scale);
        setOnClickListener(this);
    }

    @Override
    public void onDataChanged() {
        if (countView != null) {
            int count = AppWallManager.getInstance().getGiftCount();
            // Counts above zero are shown as text; otherwise the badge is taken out of layout with
            // GONE.
            if (count > 0) {
                countView.setText(String.valueOf(count));
                countView.setVisibility(VISIBLE);
            } else {
                countView.setVisibility(GONE);
            }
        }
    }

    public void playScaleAnimation() {
        // Starting the same animation again restarts it from the beginning.
        startAnimation(scaleAnimation);
    }

    @Override
    protected void onAttachedToWindow() {
        onDataChanged();
        // Registered only after the initial refresh; onDetachedFromWindow removes it, so the
        // manager stops calling this view once it is detached.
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
        // The lookup happens after inflation, so onDataChanged does nothing until then.
        countView = (AppWallCountView) findViewById(R.id.main_gift_count);
    }
}
