/*
 * A frame that opens the app wall on click and mirrors the gift count in a child badge, with a
 * scale animation that callers can replay through refresh. It looks up the badge when inflation
 * ends, and listens to the app wall manager only between attach and detach, filling the badge once
 * on attach so it is current before any change arrives.
 */
package com.prisario.mediaplayer.view.commen;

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
     * Loaded once in the constructor and restarted on every playScaleAnimation call.
     */
    private final Animation scaleAnimation;

    public AppWallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.appwall_ainm_scale);
        setOnClickListener(this);
    }

    public void playScaleAnimation() {
        startAnimation(scaleAnimation);
    }

    /**
     * Only replays the animation; the count itself changes through onDataChanged.
     */
    public void refresh() {
        playScaleAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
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
        if (countView != null) {
            int count = AppWallManager.getInstance().getGiftCount();
            // A count of zero or less uses GONE, so the badge also gives up its layout space.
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
        // Without a child of this id the field stays null and onDataChanged skips every update.
        countView = findViewById(R.id.main_gift_count);
    }
}
