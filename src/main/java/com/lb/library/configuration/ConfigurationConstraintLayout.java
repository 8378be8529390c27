/*
 * A ConstraintLayout that forwards window attach and detach, configuration changes and size
 * changes to at most one listener of each kind, so outside code can react without subclassing.
 * Each listener slot is a plain field filled by its setter. A later call to the setter replaces
 * the earlier listener, and null turns that callback off.
 */
package com.lb.library.configuration;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import listener.ConfigurationChangeListener;
import listener.ViewAttachChangeListener;
import listener.ViewSizeChangeListener;

public class ConfigurationConstraintLayout extends ConstraintLayout {

    private ViewAttachChangeListener attachChangeListener;
    private ConfigurationChangeListener configurationChangeListener;
    private ViewSizeChangeListener viewSizeChangeListener;

    public ConfigurationConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConfigurationConstraintLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs after super, so the listener sees the view already attached. It gets true here and
        // false on detach.
        if (attachChangeListener != null) {
            attachChangeListener.onViewAttachChanged(this, true);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (configurationChangeListener != null) {
            configurationChangeListener.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Notifies before super.onDetachedFromWindow, so the listener still runs while the view is
        // attached.
        if (attachChangeListener != null) {
            attachChangeListener.onViewAttachChanged(this, false);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Passes only the new width and height in pixels. The old size is not forwarded.
        if (viewSizeChangeListener != null) {
            viewSizeChangeListener.onViewSizeChanged(this, w, h);
        }
    }

    public void setOnAttachChangeListener(ViewAttachChangeListener listener) {
        this.attachChangeListener = listener;
    }

    public void setOnConfigurationChangeListener(ConfigurationChangeListener listener) {
        this.configurationChangeListener = listener;
    }

    public void setOnViewSizeChangeListener(ViewSizeChangeListener listener) {
        this.viewSizeChangeListener = listener;
    }
}
