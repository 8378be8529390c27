package com.prisario.mediaplayer.subtitle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * Holds the subtitle view over the video. While enabled, dragging up or down moves the subtitles;
 * a new item puts them back in place.
 */
public class SubtitleDragLayout extends FrameLayout {

    private final int touchSlop;
    private MediaItem mediaItem;
    private float downY;
    private float startTranslation;
    private boolean dragging;

    public SubtitleDragLayout(Context context) {
        this(context, null);
    }

    public SubtitleDragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMediaItem(MediaItem item) {
        if (mediaItem == null || !mediaItem.equals(item)) {
            setContentTranslation(0);
        }
        mediaItem = item;
    }

    public void setAlignment(int alignment) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            params.gravity = SubtitleView.toGravity(alignment) | Gravity.BOTTOM;
            child.setLayoutParams(params);
            if (child instanceof SubtitleView) {
                ((SubtitleView) child).setAlignment(alignment);
            }
        }
    }

    private void setContentTranslation(float translation) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(translation);
        }
    }

    private float getContentTranslation() {
        return getChildCount() > 0 ? getChildAt(0).getTranslationY() : 0;
    }

    private boolean isOverContent(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE && y >= child.getTop() + child.getTranslationY()
                    && y <= child.getBottom() + child.getTranslationY() && x >= child.getLeft() && x <= child.getRight()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                startTranslation = getContentTranslation();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop && isOverContent(event.getX(), downY)) {
                    dragging = true;
                }
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                startTranslation = getContentTranslation();
                dragging = isOverContent(event.getX(), event.getY());
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    float translation = startTranslation + event.getY() - downY;
                    View child = getChildCount() > 0 ? getChildAt(0) : null;
                    if (child != null) {
                        translation = Math.max(-child.getTop(), Math.min(getHeight() - child.getBottom(), translation));
                    }
                    setContentTranslation(translation);
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean handled = dragging;
                dragging = false;
                return handled;
            default:
                return dragging;
        }
    }
}
