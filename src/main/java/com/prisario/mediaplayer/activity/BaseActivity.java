/*
 * Base screen for the app. Its final onCreate registers the activity, then inflates getLayoutId
 * and calls initViews and bindListeners in that order, unless shouldSkipInit returns true.
 * runAsync runs loadData on BackgroundExecutor and hands the result to onDataLoaded on the UI
 * thread. Its final onDestroy unregisters the activity and then calls release. Volume and media
 * keys are consumed and routed to the shared audio singletons, and permission results go to
 * PermissionHelper with this activity as callback.
 */
package com.prisario.mediaplayer.activity;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import base.app.lifecycle.ActivityLifecycle;
import base.app.registry.ActivityRegistry;
import app.media.playlist.BackgroundExecutor;

import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.player.module.AudioHelper;
import com.lb.library.ApplicationHolder;
import com.lb.library.Logger;
import com.lb.library.permission.PermissionHelper;

import java.util.List;

/**
 * activity抽象,所有activity基于此处实现
 *
 */
public abstract class BaseActivity extends AppCompatActivity implements PermissionHelper.PermissionCallbacks, Runnable {
    static {
        // Runs once when the class loads, before any subclass is created, so AppCompat may inflate
        // vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Set both by finish and by onDestroy, so isDestroyed already reports true once finish is
     * called, before the system destroys the activity.
     */
    private boolean destroyed;

    @Override
    public void finish() {
        super.finish();
        destroyed = true;
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * 获取布局的ID
     */
    protected abstract int getLayoutId();

    /**
     * Returning true ends onCreate after registration and lifecycle hooks: no layout is inflated,
     * rootView stays null and neither initViews nor bindListeners runs.
     */
    protected boolean shouldSkipInit(Bundle savedInstanceState) {
        return false;
    }

    /**
     * 初始化视图
     */
    protected abstract void initViews(View rootView, Bundle savedInstanceState);

    /**
     * 绑定监听器
     */
    protected abstract void bindListeners(View rootView);

    protected View rootView;

    public View getRootView() {
        return rootView;
    }

    /**
     * 加载数据
     */
    protected Object loadData() {
        return null;
    }

    protected void runAsync() {
        BackgroundExecutor.execute(this);
    }

    @Override
    public void run() {
        // Runs on the background thread; the result is held in a final local so the UI-thread
        // callback can read it.
        final Object data = loadData();
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                onDataLoaded(data);
            }
        });
    }

    /**
     * 数据加载完毕
     */
    protected void onDataLoaded(Object data) {

    }

    /**
     * 释放资源
     */
    protected void release() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ActivityLifecycle.onConfigurationChanged(this,newConfig);
    }

    @SuppressLint("NewApi")
    @Override
    final protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationHolder.getInstance().init(getApplication());
        ActivityRegistry.getInstance().register(this);
        ActivityLifecycle.onCreate(this,savedInstanceState);
        if (shouldSkipInit(savedInstanceState)) {
            return;
        }
        setContentView(rootView = getLayoutInflater().inflate(getLayoutId(), null));
        initViews(rootView, savedInstanceState);
        bindListeners(rootView);
    }

    @Override
    final protected void onDestroy() {
        ActivityLifecycle.onDestroy(this);
        ActivityRegistry.getInstance().unregister(this);
        // Set before release runs, so subclass cleanup already sees isDestroyed as true.
        destroyed = true;
        try {
            // In debug builds a failure here is rethrown; otherwise it is logged and
            // super.onDestroy still runs.
            release();
        } catch (Exception e) {
            if (Logger.DEBUG) {
                throw e;
            }
            Logger.error("BaseActivity", e);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Up raises and down lowers the volume; returning true keeps the key from the
                // system's own volume handling.
                AudioHelper.getInstance().adjustVolume(keyCode == KeyEvent.KEYCODE_VOLUME_UP);
                return true;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                AudioController.getInstance().playNext();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                AudioController.getInstance().playPrevious();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                AudioController.getInstance().startPlayback();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                AudioController.getInstance().pausePlayback();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                AudioController.getInstance().togglePlayback();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both callbacks below do nothing unless a subclass overrides them.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityLifecycle.onResume(this);
    }
}
