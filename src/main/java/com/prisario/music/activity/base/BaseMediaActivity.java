/*
 * Shared base for media screens that sends qualifying launches to a welcome screen first and keeps
 * the activity theme in step with ThemeManager2. shouldSkipInit runs the redirect check before
 * setup. bindListeners applies the current theme once through onThemeChanged, which is also an
 * Otto subscriber for later theme changes. Subclasses override isWelcomeSkipped and
 * useStatusBarPadding to opt out of the redirect or the status bar setup.
 */
package com.prisario.music.activity.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.prisario.mediaplayer.activity.BaseActivity;
import com.prisario.mediaplayer.activity.PlayerState;
import com.prisario.music.activity.video.WelcomeActivity;
import com.prisario.privacy.PrivacyPolicyHelper;
import com.lb.library.Logger;
import com.lb.library.StatusBarUtil;

import app.media.player.util.MediaInfoFactory;
import app.media.player.util.MediaScanner;
import app.media.music.dialog.popup.MusicEditor;
import app.theme.ActionHandler;
import app.theme.Theme;
import app.theme.ThemeManager2;
import app.media.music.util.ActivityHelper;
import com.squareup.otto.Subscribe;

public abstract class BaseMediaActivity extends BaseActivity implements ActionHandler {

    @Override
    public boolean applyTheme(Theme themeConfig, Object t, View view) {
        return false;
    }

    @Override
    protected boolean shouldSkipInit(Bundle savedInstanceState) {
        // The intent is handed to ActivityHelper before the redirect check, so it is processed
        // even when this screen forwards to the welcome screen.
        ActivityHelper.handleIntent(getIntent());
        // Redirects only when the subclass does not skip the welcome, the privacy policy should be
        // shown and the intent passes isValidIntent.
        if (!isWelcomeSkipped() && PrivacyPolicyHelper.shouldShow(this)
                && MediaInfoFactory.isValidIntent(getIntent())) {
            // Copying the launch intent keeps its action and extras, so the welcome screen
            // receives the same request; returning true skips the superclass check entirely.
            Intent intent = getIntent() != null ? new Intent(getIntent()) : new Intent();
            intent.setClass(this, WelcomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return true;
        }
        // Status bar setup happens only on the path that stays on this screen.
        if (useStatusBarPadding()) {
            StatusBarUtil.setupStatusBar(this);
        }
        return super.shouldSkipInit(savedInstanceState);
    }

    protected boolean isWelcomeSkipped() {
        return false;
    }

    protected boolean useStatusBarPadding() {
        return true;
    }

    public void onAfterCreate() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also passed on to MusicEditor.
        MusicEditor.handleActivityResult(getApplicationContext(), requestCode, resultCode, data);
    }

    public void onPlayerStateChanged(PlayerState playerState, boolean itemChanged) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The activity theme is reapplied after each configuration change.
        ActivityThemeHelper.applyActivityTheme(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        ActivityHelper.handleIntent(intent);
        if (Logger.DEBUG) {
            Log.e(getClass().getSimpleName(), "onNewIntent");
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Triggers a media rescan whenever the activity returns from the stopped state.
        MediaScanner.scan();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Re-registers this activity with ThemeManager2 and restyles the whole root view;
     * bindListeners calls it with the current theme for the first pass.
     */
    @Subscribe
    public void onThemeChanged(Theme themeConfig) {
        ThemeManager2.getInstance().register(this);
        ThemeManager2.getInstance().applyTheme(getRootView(), this);
    }

    @Override
    protected void release() {
        super.release();
        ActivityThemeHelper.applyActivityTheme(this);
    }

    @Override
    protected void bindListeners(View rootView) {
        onThemeChanged(ThemeManager2.getInstance().getCurrentTheme());
    }
}
