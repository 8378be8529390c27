/*
 * Builds an overlay view on first use, gives it a translucent rounded background and attaches it
 * to the activity's overlay container. show2 creates the view when there is none, or when
 * shouldRecreateView asks for a new one. It can make the view swallow touches, and it attaches the
 * view only when it has no parent. remove detaches the view again. Subclasses supply createView
 * and may override the size, background, touch blocking and recreation hooks; onShow, onHide and
 * onConfigurationChanged do nothing here.
 */
package com.prisario.mediaplayer.model.video;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prisario.music.activity.video.VideoPlayActivity;
import com.lb.library.DensityUtils;
import com.lb.library.ViewUtils;

public abstract class BaseOverlay {
    protected VideoPlayActivity activity;
    protected View view;

    public BaseOverlay(VideoPlayActivity activity) {
        this.activity = activity;
    }

    protected void addToLayout() {
        // getOverlayContainer must return a FrameLayout, or this cast throws ClassCastException.
        FrameLayout layout = (FrameLayout) activity.getOverlayContainer();
        // these params carry the subclass's size and centered placement into addView
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getViewWidth(), getViewHeight());
        params.gravity = Gravity.CENTER;
        // Adding at index getChildCount puts the overlay above every child already in the
        // container.
        layout.addView(view, layout.getChildCount(), params);
    }

    public void onShow() {

    }

    public void onHide() {

    }

    public void show2() {
        if (view == null || shouldRecreateView()) {
            view = createView();
            if (needsTouchBlock()) {
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning true consumes every touch event, so taps and drags on the
                        // overlay never reach the views drawn beneath it.
                        return true;
                    }
                });
            }
            ViewUtils.setBackground(view, createBackground());
        }
        // Checked apart from creation so that a view kept from an earlier show, and later detached
        // by remove, is attached again without being rebuilt.
        if (view.getParent() == null) {
            addToLayout();
        }
    }

    protected abstract View createView();

    public void remove() {
        // isAttached covers both a null view and a view with no parent, so remove can be called
        // any number of times.
        if (isAttached()) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    protected Drawable createBackground() {
        // Converts 4dp to pixels for the screen density, about 8px at density 2.
        final int cornerRadius = DensityUtils.dp2px(activity, 4f);
        GradientDrawable background = new GradientDrawable();
        // An alpha of 0x66 is 102 of 255, so the black is about 40% opaque.
        background.setColor(0x66000000); // 设置背景颜色与透明度
        background.setCornerRadius(cornerRadius); // 设置四角圆角
        return background;
    }

    protected int getViewHeight() {
        // By default the overlay fills the container; subclasses return WRAP_CONTENT to size it to
        // its content.
        return FrameLayout.LayoutParams.MATCH_PARENT;
    }

    protected int getViewWidth() {
        return FrameLayout.LayoutParams.MATCH_PARENT;
    }

    protected boolean needsTouchBlock() {
        return false;
    }

    public boolean isAttached() {
        return view != null && view.getParent() != null;
    }

    protected boolean shouldRecreateView() {
        return false;
    }

}
