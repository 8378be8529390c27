/*
 * Image button that, when clicked, scrolls the attached RecyclerView so the row at position sits
 * at the top, shows a confirmation toast and hides itself. It becomes visible whenever the
 * attached list starts to scroll, if showing is allowed, position is not negative and the list can
 * scroll either way. It fades out two seconds after the last scroll start or finger lift. It takes
 * over the RecyclerView's OnTouchListener to track whether a finger is down, which postpones the
 * fade. setPosition and setAllowShown can only hide it; showing waits for the next scroll.
 */
package com.prisario.music.view.index;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.SimpleAnimationListener;
import com.lb.library.ToastUtil;

import video.player.mediaplayer.hdvideoplayer.R;

public class RecyclerLocationView extends AppCompatImageView implements View.OnClickListener {
    private RecyclerView recyclerView;
    private boolean touching;
    /**
     * Target adapter position; a negative value keeps the button hidden.
     */
    private int position;
    private boolean allowShown = true;

    /**
     * Fades only a visible button; the end listener on fadeOut then sets it GONE.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (getVisibility() == VISIBLE) {
                startAnimation(fadeOut);
            }
        }
    };

    private Animation fadeOut;

    /**
     * Only the start of movement (dragging or settling) refreshes visibility. Reaching idle does
     * nothing, since refreshVisibility has already posted the hide timer.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                refreshVisibility();
            }
        }
    };

    /**
     * A press cancels the pending fade and a release restarts the two-second countdown, but only
     * while the button is visible. Returning false leaves the touch for the RecyclerView itself.
     */
    private View.OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touching = true;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touching = false;
                    break;
                default:
                    break;
            }
            if (getVisibility() != VISIBLE) {
                return false;
            }
            if (touching) {
                removeCallbacks(hideRunnable);
            } else {
                removeCallbacks(hideRunnable);
                postDelayed(hideRunnable, 2000);
            }

            return false;
        }
    };

    public RecyclerLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 100 ms fade from opaque to transparent.
        fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(100);
        fadeOut.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.GONE);
            }
        });
        setOnClickListener(this);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Listeners on any previous list are removed first; passing null hides the button.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != null) {
            removeRecyclerView(this.recyclerView);
        }
        this.recyclerView = recyclerView;
        if (this.recyclerView != null) {
            this.recyclerView.setOnTouchListener(touchListener);
            this.recyclerView.addOnScrollListener(scrollListener);
        } else {
            updateHidden();
        }
    }

    /**
     * Lists other than the attached one are ignored, so a stale call cannot detach the current
     * list.
     */
    public void removeRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != null && this.recyclerView == recyclerView) {
            this.recyclerView.removeOnScrollListener(scrollListener);
            this.recyclerView.setOnTouchListener(null);
            this.recyclerView = null;
            updateHidden();
        }
    }

    /**
     * Can only hide the button, cancelling any fade and timer; unlike refreshVisibility it never
     * makes it visible.
     */
    private void updateHidden() {
        boolean show = allowShown && position >= 0 && canScrollRecycler();
        if (!show) {
            clearAnimation();
            setVisibility(GONE);
            removeCallbacks(hideRunnable);
        }
    }

    /**
     * The two-second fade is posted only when no finger is down; otherwise the touch listener
     * posts it on release.
     */
    private void refreshVisibility() {
        boolean show = allowShown && position >= 0 && canScrollRecycler();
        clearAnimation();
        if (show) {
            setVisibility(VISIBLE);
            if (!touching) {
                removeCallbacks(hideRunnable);
                postDelayed(hideRunnable, 2000);
            }
        } else {
            setVisibility(GONE);
            removeCallbacks(hideRunnable);

        }
    }

    /**
     * A list whose content fits on screen cannot scroll either way, so the button stays hidden for
     * it.
     */
    private boolean canScrollRecycler() {
        return recyclerView != null && (recyclerView.canScrollVertically(1) || recyclerView.canScrollVertically(-1));
    }

    /**
     * Scrolls the target row to the top with no offset, then runs the fade at once instead of
     * waiting for the timer. The layout manager must be a LinearLayoutManager.
     */
    @Override
    public void onClick(View v) {
        if (position >= 0 && allowShown && recyclerView != null) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
            ToastUtil.show(getContext(), R.string.local_succeed);
            removeCallbacks(hideRunnable);
            hideRunnable.run();
        }
    }

    /**
     * Only an actual change runs updateHidden, and allowing again does not show the button until
     * the next scroll starts.
     */
    public void setAllowShown(boolean allowShown) {
        if (this.allowShown != allowShown) {
            this.allowShown = allowShown;
            updateHidden();
        }
    }

    /**
     * Unlike setAllowShown, this checks visibility on every call, even when the value is
     * unchanged.
     */
    public void setPosition(int position) {
        this.position = position;
        updateHidden();
    }
}
