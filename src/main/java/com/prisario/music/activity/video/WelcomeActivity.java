/*
 * Launch screen that gates startup on policy agreement and the storage permission, then routes on
 * how the launch intent is handled. Agreement, or no policy to show, leads to
 * checkPermissionAndInit. A grant found there, in onPermissionsResult or on return from settings
 * leads to startApp, which sets up process-wide state once and dispatches the intent after a
 * delay. onIntentResult then opens the main screen or video playback, or enters the main screen
 * through an interstitial after a minimum splash time.
 */
package com.prisario.music.activity.video;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.privacy.PolicyParams;
import com.prisario.privacy.PrivacyPolicyHelper;
import com.prisario.privacy.PrivacyPolicyListener;
import com.lb.library.AndroidUtil;
import com.lb.library.thread.TaskExecutor;
import com.lb.library.ToastUtil;
import com.lb.library.permission.PermissionHelper;
import com.lb.library.permission.PermissionRequest;
import com.squareup.otto.Subscribe;

import app.intent.AdHelper;
import app.media.playlist.MediaIntentHandler;
import app.media.sync.MediaScanManager;
import app.wrap.item.IndexedItem;
import app.overlay.DialogBuilder;
import app.overlay.MediaUtils;
import app.overlay.MusicPreferences;
import app.theme.ThemeManager2;

import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class WelcomeActivity extends BaseActivity {
    /**
     * The only permission checked before startup; onPermissionsResult and onActivityResult recheck
     * the same array.
     */
    private static final String[] storagePermissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
    private boolean backPressEnabled = true;
    /**
     * Elapsed-realtime stamp taken in initView, used by onIntentResult to hold the splash for its
     * minimum time.
     */
    private long startTime;

    private void checkPermissionAndInit() {
        if (!PermissionHelper.hasPermissions(this, storagePermissions)) {
            // Request code 12306 is reused by the settings dialog and checked again in
            // onActivityResult.
            PermissionRequest.Builder builder = new PermissionRequest.Builder(this, 12306, storagePermissions);
            builder.setParams(DialogBuilder.createAlertBuilder(this));
            PermissionHelper.request(builder.build());
        } else {
            startApp();
        }
        // Analytics and ad setup run whether or not permission was already granted, after the
        // request or the startApp call.
        FirebaseAnalytics.getInstance(this);
        AdHelper.initAppWallAndAds(getApplicationContext());
    }

    private void dispatchIntent(final Intent intent) {
        // Hands the intent to MediaIntentHandler 500 ms later on the shared executor rather than
        // on the calling thread.
        TaskExecutor.getExecutor().executeDelayed(new Runnable() {
            @Override
            public void run() {
                MediaIntentHandler.handleIntent(getApplicationContext(), intent);
            }
        }, 500);
    }

    private void initInBackground() {
        new Thread() {
            @Override
            public void run() {
                // The media scan is requested here, off the UI thread, only on first start, and
                // before the launch intent is dispatched.
                if (MusicPreferences.getInstance().isFirstStart()) {
                    MediaScanManager.getInstance().refresh();
                }
                dispatchIntent(getIntent());
            }
        }.start();
    }

    private void goToMainActivity() {
        // Drops any pending message 11 so enterMain cannot fire again after this screen has left.
        handler.removeCallbacksAndMessages(null);
        AndroidUtil.start(this, MainActivity.class);
        AndroidUtil.end(this);
    }

    private void enterMain() {
        // The main screen opens from the interstitial's callback, so the ad decides when
        // navigation happens.
        AdHelper.showMainInterstitial(this, new Runnable() {
            @Override
            public void run() {
                goToMainActivity();
            }
        });
    }

    @Override
    public void onPermissionsResult(int i, List<String> list) {
        if (PermissionHelper.hasPermissions(this, storagePermissions)) {
            startApp();
        } else {
            showPermissionDialog(i, list);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void startApp() {
        // Process-wide flag: the first launch starts the ad session and background init; later
        // launches of this screen only dispatch the intent.
        if (!com.lb.library.ApplicationHolder.getInstance().isInitialized()) {
            AdHelper.startAdSession(getApplicationContext());
            com.lb.library.ApplicationHolder.getInstance().setInitialized(true);
            initInBackground();
        } else {
            dispatchIntent(getIntent());
        }
    }

    @Override
    public void showPermissionDialog(int i, List<String> list) {
        com.lb.library.permission.SettingsDialog.Builder builder = new com.lb.library.permission.SettingsDialog.Builder(this);
        builder.setParams(DialogBuilder.createAlertBuilder(this));
        builder.setRequestCode(12306);
        builder.build().show();
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        AdHelper.handleLaunchIntent(getIntent());
        // Taken before the policy dialog, so time spent reading the policy counts toward the 1.5
        // second splash minimum.
        startTime = SystemClock.elapsedRealtime();
        if (PrivacyPolicyHelper.shouldShow(this)) {
            PrivacyPolicyHelper.show(this, (ViewGroup) findViewById(R.id.layout_privacy_policy), true, ThemeManager2.getInstance().getCurrentTheme().isDarkStyle(), new PrivacyPolicyListener() {
                @Override
                public PolicyParams createParams() {
                    PolicyParams privacyPolicy = new PolicyParams();
                    privacyPolicy.setTitle(getResources().getString(R.string.privacy_policy_title));
                    privacyPolicy.setAssetPath("AppPrivacy.txt");
                    privacyPolicy.setAssetPathCn("AppPrivacy_cn.txt");
                    privacyPolicy.setUrl("https://privacy.example/video/AppPrivacy.txt");
                    privacyPolicy.setUrlCn("https://privacy.example/video/AppPrivacy_cn.txt");
                    return privacyPolicy;
                }

                @Override
                public void onAgreed() {
                    checkPermissionAndInit();
                }
            });
        } else {
            checkPermissionAndInit();
        }
    }

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        if (i == 12306) {
            if (PermissionHelper.hasPermissions(this, storagePermissions)) {
                startApp();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (backPressEnabled) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a queued message 11 so enterMain does not run on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Subscribe
    public void onIntentResult(IndexedItem indexedItem) {
        // Index 0 enters main after the splash minimum; 1 opens video playback for a video item,
        // else the main screen; 2 toasts not-scanned then opens the main screen; any other index
        // is ignored. Indexes 1 and 2 end this screen at once.
        int index = indexedItem.getIndex();
        if (index != 0) {
            if (index != 1) {
                if (index != 2) {
                    return;
                }
                ToastUtil.show(getApplicationContext(), R.string.music_not_scanned);
                AndroidUtil.start(this, MainActivity.class);
            } else if (indexedItem.getItem().isVideo()) {
                VideoPlayActivity.startVideoPlay(this, true, false);
            } else {
                AndroidUtil.start(this, MainActivity.class);
            }
            AndroidUtil.end(this);
        } else {
            // keep the splash screen visible for at least 1.5 seconds
            long remaining = 1500 - (SystemClock.elapsedRealtime() - startTime);
            // Example: startTime 1000 ms and an event at 1900 ms give a 600 ms delay; an event at
            // 2700 ms gives -200, clamped to 0 so the message goes out at once.
            handler.sendEmptyMessageDelayed(11, Math.max(0, remaining));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents arriving while this screen is alive take the same delayed dispatch path.
        dispatchIntent(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }


    @Override
    protected boolean initData(Bundle bundle) {
        // Started with start_for_provider set: close at once and skip all startup work.
        if (getIntent() != null && getIntent().getBooleanExtra("start_for_provider", false)) {
            AndroidUtil.end(this);
            return true;
        }
        // Already initialized and not the task root, with no view or send intent to handle: go
        // straight to the main screen.
        if (!isTaskRoot() && com.lb.library.ApplicationHolder.getInstance().isInitialized() &&
                !MediaUtils.isViewOrSendIntent(getIntent())) {
            AndroidUtil.start(this, MainActivity.class);
            finish();
            return true;
        }
        AndroidUtil.prepare(this);
        return super.initData(bundle);
    }

    @Override
    protected boolean isFullscreenEnabled() {
        return true;
    }

    /**
     * Bound to the looper of the thread that builds the activity; message 11 is the only one it
     * acts on.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 11) {
                enterMain();
            }
        }
    };
}
