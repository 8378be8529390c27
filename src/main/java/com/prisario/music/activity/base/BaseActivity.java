/*
 * Subclasses fill in hooks that onCreate calls in a fixed order. initData may cancel the screen;
 * otherwise the layout is inflated and given to initView, the screen joins AudioController and
 * EventBus, the current theme is applied and syncState runs last. onDestroy undoes the
 * registration only if it happened. reloadData uses a counter that only the main thread touches,
 * so stale or late results are dropped. Permission answers and activity results are routed into
 * the overridable hooks below.
 */
package com.prisario.music.activity.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.lb.library.permission.PermissionHelper;
import com.lb.library.thread.TaskExecutor;
import com.prisario.mediaplayer.player.module.AudioController;

import app.dialog.AlbumArtworkDialog;
import app.event.EventBus;
import app.locale.LanguageHelper;
import app.overlay.RingtoneHelper;
import app.theme.ActionHandler;
import app.theme.Theme;
import app.theme.ThemeManager2;

import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Base of the app's screens: inflates getLayoutId(), hands it to initView, registers the screen
 * for player events, bus events and theme changes, and runs loadData off the main thread.
 */
public abstract class BaseActivity extends AppCompatActivity implements ActivityPage, ActionHandler,
        PermissionHelper.PermissionCallbacks {

    /**
     * Posts loader results back to the main thread, where loadGeneration and the views may be
     * touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private View contentView;
    /**
     * True only from successful registration in onCreate until onDestroy, so a screen that
     * initData finished early is never unregistered.
     */
    private boolean registered;
    /**
     * Bumped by each reloadData call and by onDestroy; a posted result is delivered only while the
     * counter still equals the value its load started with.
     */
    private int loadGeneration;

    protected abstract int getLayoutId();

    /**
     * Runs before the layout is set; returning true stops creation and finishes the screen.
     */
    protected boolean initData(Bundle savedInstanceState) {
        return false;
    }

    protected void initView(View view, Bundle savedInstanceState) {
    }

    protected boolean isFullscreenEnabled() {
        return false;
    }

    protected boolean isTitleBarEnabled() {
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Whatever context LanguageHelper.applyLocale returns becomes the base for every resource
        // lookup of this screen.
        super.attachBaseContext(LanguageHelper.applyLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs ahead of
        // super.onCreate and setContentView.
        if (!isTitleBarEnabled()) {
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        super.onCreate(savedInstanceState);
        LanguageHelper.onActivityCreated(this, savedInstanceState);
        if (isFullscreenEnabled()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Returning here skips registration, leaving registered false and contentView null.
        if (initData(savedInstanceState)) {
            finish();
            return;
        }
        // Inflated without a parent, so the layout root's own layout_ attributes are dropped and
        // setContentView gives it match-parent size.
        contentView = getLayoutInflater().inflate(getLayoutId(), null);
        setContentView(contentView);
        initView(contentView, savedInstanceState);
        // Registration comes after initView, so listener calls never reach views that are not
        // built yet.
        AudioController.getInstance().addListener(this);
        EventBus.getInstance().register(this);
        registered = true;
        // Styles the fresh layout with the theme that is current now, after registration.
        onThemeChanged(ThemeManager2.getInstance().getCurrentTheme());
        syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LanguageHelper.onActivityResumed(this);
        RingtoneHelper.resumePendingRingtone();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(LanguageHelper.wrapConfiguration(this, newConfig));
    }

    /**
     * Called once the screen is built, to show the player's current state.
     */
    protected void syncState() {
    }

    @Override
    public void onThemeChanged(Theme theme) {
        // contentView is null if initData ended creation early; this screen is passed as the
        // ActionHandler for the layout.
        ThemeManager2.getInstance().applyTheme(contentView, theme, this);
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // The base returns false for every theme, tag and view passed in.
        return false;
    }

    @Override
    public void onEvent(Object event) {
    }

    /**
     * Runs loadData on a worker thread and hands its result to onDataLoaded on the main thread;
     * the result of an older run that a newer one has overtaken is dropped.
     */
    protected void reloadData() {
        // Pre-increment, so two quick calls get 1 and 2; when result 1 arrives the counter is
        // already 2 and that result is dropped.
        final int generation = ++loadGeneration;
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread, so overrides of loadData must not touch views; the
                // tag is always null here.
                final Object data = loadData(null);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread, the same thread where the counter changes,
                        // so no lock is needed; a finishing or destroyed screen gets nothing.
                        if (generation == loadGeneration && !isFinishing() && !isDestroyed()) {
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

    /**
     * Shows the fragment in the main fragment container.
     */
    public void replaceFragment(BaseFragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The tag is the fragment's simple class name, so findFragmentByTag can find it later.
        transaction.replace(R.id.main_fragment_container, fragment, fragment.getClass().getSimpleName());
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // Commits even after the state is saved instead of throwing, so the change may be lost if
        // the activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Rebinds the floating buttons to the current page.
     */
    public void updateFloatingView() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is also offered to AlbumArtworkDialog with the
        // application context.
        AlbumArtworkDialog.handleGalleryResult(getApplicationContext(), requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionHelper gets this screen as its callbacks object, which leads to the two
        // methods below.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Granted and denied answers both end in onPermissionsResult, so an override must check
        // perms itself.
        onPermissionsResult(requestCode, perms);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        onPermissionsResult(requestCode, perms);
    }

    /**
     * Called once a permission request is answered, whether granted or denied.
     */
    public void onPermissionsResult(int requestCode, List<String> perms) {
    }

    /**
     * Explains why a denied permission is needed and how to grant it.
     */
    public void showPermissionDialog(int requestCode, List<String> perms) {
    }

    @Override
    protected void onDestroy() {
        // Invalidates every load still in flight, so its posted result is ignored.
        loadGeneration++;
        if (registered) {
            registered = false;
            AudioController.getInstance().removeListener(this);
            EventBus.getInstance().unregister(this);
        }
        LanguageHelper.onActivityDestroyed(this);
        super.onDestroy();
    }
}
