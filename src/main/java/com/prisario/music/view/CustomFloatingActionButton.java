/*
 * Provides a floating button that plays a media set through AudioController when clicked and shows
 * a shuffle icon while bound to a RecyclerView. When the list comes to rest it shows at once if
 * the list can still scroll down; otherwise it schedules a show 3000 ms later. Both hide and show
 * cancel that pending delayed show, and setAllowShown gates every show. attachRecyclerView binds
 * without a set and swaps in the caller's click listener.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.libfloatingbutton.FloatingActionButton;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;

import app.intent.MediaSetUtil;

import video.player.mediaplayer.hdvideoplayer.R;

public class CustomFloatingActionButton extends FloatingActionButton implements View.OnClickListener {

    private MediaSet mediaSet;
    private RecyclerView recyclerView;
    private boolean allowShown = true;

    public CustomFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /**
     * Despite its name this runnable calls show(); hide and show remove it first, so a delayed
     * show cannot undo a later hide.
     */
    private Runnable hideRunnable2 = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };

    @Override
    public void hide(boolean animate) {
        removeCallbacks(hideRunnable2);
        super.hide(animate);
    }

    @Override
    public void show() {
        removeCallbacks(hideRunnable2);
        // Showing needs both permission and a bound list.
        if (!allowShown) {
            return;
        }
        if (recyclerView != null) {
            super.show();
        }
    }

    /**
     * While not allowed, the button stays hidden whatever the bound list does.
     */
    public void setAllowShown(boolean allowShown) {
        this.allowShown = allowShown;
        if (!allowShown) {
            hide();
        }
    }

    /**
     * bindRecyclerView installs this class's own click handler, so the caller's listener is set
     * afterwards to replace it.
     */
    public void attachRecyclerView(RecyclerView recyclerView, OnClickListener listener) {
        bindRecyclerView(recyclerView, null);
        setOnClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        // With no bound set, a songs set is created once and reused until the next bind.
        if (mediaSet == null) {
            mediaSet = MediaSetUtil.createSongsSet(getContext(), 0);
        }
        AudioController.getInstance().playSet(mediaSet, null);
    }

    public void bindRecyclerView(RecyclerView recyclerView, MediaSet set) {
        // Detaches the scroll listener from the previously bound list before binding a new one.
        if (this.recyclerView != null) {
            this.recyclerView.setOnScrollListener(null);
        }
        setOnClickListener(this);
        this.mediaSet = set;
        this.recyclerView = recyclerView;
        setImageResource(R.drawable.ic_shuffle);
        if (recyclerView != null) {
            super.attachToRecyclerView(recyclerView, null, new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                    // Ignores callbacks that arrive after the list has been unbound.
                    if (CustomFloatingActionButton.this.recyclerView == null) {
                        return;
                    }
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (CustomFloatingActionButton.this.recyclerView.canScrollVertically(1)) {
                            show();
                        } else {
                            postDelayed(hideRunnable2, 3000);
                        }
                    }
                }
            });
            show();
        } else {
            hide();
        }
    }
}
