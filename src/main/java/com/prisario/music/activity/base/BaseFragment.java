/*
 * Registration follows the view's lifetime rather than the fragment's. onViewCreated joins
 * AudioController and EventBus and applies the current theme, and onDestroyView leaves both, so a
 * page kept on the back stack without a view receives nothing. onCreateView inflates getLayoutId()
 * into rootView and runs initViews before any of that. reloadData works like the activity's
 * version but is tied to the view instead of the activity.
 */
package com.prisario.music.activity.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lb.library.thread.TaskExecutor;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import app.event.EventBus;
import app.theme.ActionHandler;
import app.theme.Theme;
import app.theme.ThemeManager2;

/**
 * Base of the app's pages: inflates getLayoutId(), hands it to initViews, registers the page for
 * player events, bus events and theme changes while its view exists, and runs loadData off the
 * main thread.
 */
public abstract class BaseFragment extends Fragment implements ActivityPage, ActionHandler {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by a cast in onAttach, so pages can only be hosted by a BaseActivity.
     */
    protected BaseActivity activity;
    /**
     * Set on each onCreateView; it still holds the old view after onDestroyView until the next
     * inflate.
     */
    protected View rootView;
    private boolean registered;
    /**
     * Bumped by every reloadData call and by onDestroyView; a result is delivered only while it
     * still matches.
     */
    private int loadGeneration;

    protected abstract int getLayoutId();

    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews(rootView, inflater, savedInstanceState);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AudioController.getInstance().addListener(this);
        EventBus.getInstance().register(this);
        registered = true;
        onThemeChanged(ThemeManager2.getInstance().getCurrentTheme());
    }

    @Override
    public void onThemeChanged(Theme theme) {
        // getView() is rootView here, since that is what onCreateView returned.
        ThemeManager2.getInstance().applyTheme(getView(), theme, this);
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        return false;
    }

    @Override
    public void onEvent(Object event) {
    }

    /**
     * Binds the host's floating button and location view to this page; by default the button is
     * bound to no list.
     */
    public void attachFloatingViews(CustomFloatingActionButton floatingButton, RecyclerLocationView locationView) {
        // The location view is not used by this default.
        floatingButton.attachRecyclerView(null, null);
    }

    /**
     * Offered the Back key by the host; returns true when the page handled it.
     */
    public boolean onBackPressed() {
        return false;
    }

    protected void goBack() {
        // Goes through the host's Back handling, not straight to the fragment manager.
        activity.onBackPressed();
    }

    /**
     * Runs loadData on a worker thread and hands its result to onDataLoaded on the main thread
     * while the view exists; the result of an older run that a newer one has overtaken is dropped.
     */
    protected void reloadData() {
        final int generation = ++loadGeneration;
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Object data = loadData(null);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: a load starts at generation 3 and the view is destroyed before
                        // the worker finishes; onDestroyView makes the counter 4, so the result is
                        // dropped.
                        if (generation == loadGeneration && getView() != null) {
                            onDataLoaded(null, data);
                        }
                    }
                });
            }
        });
    }

    protected Object loadData(Object tag) {
        return null;
    }

    protected void onDataLoaded(Object tag, Object data) {
    }

    @Override
    public void onDestroyView() {
        // Incremented before unregistering, so loads started for this view never land on a view
        // created later, which getView() alone would not catch.
        loadGeneration++;
        if (registered) {
            registered = false;
            AudioController.getInstance().removeListener(this);
            EventBus.getInstance().unregister(this);
        }
        super.onDestroyView();
    }
}
