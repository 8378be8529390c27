/*
 * Hosts a LockView for setting, verifying or resetting the lock, with the mode chosen by boolean
 * extras that the three static starters put on the launch intent. The flags are read once in
 * initView and drive the toolbar title and the lock view setup. LockView reports back through
 * onLock and onReset, which either finish with RESULT_OK, rebuild the view for new input, or hand
 * off to QuestionActivity or ResetPasswordActivity. onActivityResult picks up after those screens.
 * On success it can hide media items passed in extras, clears LockTimeoutWatcher.lockExpired and
 * finishes. Back returns RESULT_CANCELED.
 */
package com.prisario.music.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.model.lock.LockActionListener;
import com.prisario.mediaplayer.model.lock.LockTimeoutWatcher;
import com.prisario.mediaplayer.model.lock.LockView;
import com.prisario.mediaplayer.player.module.MusicUtil;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;
import com.lb.library.ToastUtil;

import app.video.hide.MediaHider;
import app.intent.UiUtils;
import app.overlay.AppConstants;
import app.overlay.PlayerPrefs;
import app.theme.Theme;

import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class LockActivity extends BaseActivity implements LockActionListener {

    private boolean resetPassword; //  是否重置密码
    /**
     * Set only by startResetSecurity, always together with reset; it makes onReset hand off to
     * QuestionActivity with operation type 2 instead of rebuilding the lock view.
     */
    private boolean resetSecurity;
    private boolean otherMode;  //  其他验证模式
    private CustomToolbarLayout toolbarLayout;
    private LockView lockView;
    /**
     * Optional media to hide once a first lock is confirmed through QuestionActivity; either one
     * may be null when the caller passed nothing.
     */
    private MediaItem currentItem;
    private List<MediaItem> currentItems;

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        lockView.updateColors();
        lockView.postInvalidate();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_lock;
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        // Extras must be read before initViews, because the title and the lock view setup branch
        // on the flags.
        readIntentExtras();
        initViews();
    }

    private void finishWithResult() {
        setResult(RESULT_OK, new Intent());
        AndroidUtil.end(this);
    }

    private void readIntentExtras() {
        resetPassword = getIntent().getBooleanExtra("reset", false);
        resetSecurity = getIntent().getBooleanExtra("reset_security", false);
        otherMode = getIntent().getBooleanExtra("other", false);
        currentItem = getIntent().getParcelableExtra(AppConstants.intentKeyHideMedia);
        currentItems = getIntent().getParcelableArrayListExtra(AppConstants.intentKeyHideMedias);
    }

    private void initViews() {
        toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setTitleWithBack(this, getString(R.string.video_left_menu_privacy));
        // Outside other mode the title depends first on UiUtils.hasDownloadInfo and then on the
        // stored lock style: style 1 picks the number-password titles and any other value the
        // pattern titles. Other mode always uses the pattern titles.
        if (!otherMode) {
            if (UiUtils.hasDownloadInfo()) {
                toolbarLayout.setTitle(getString(R.string.lock_pattern_title_verify));
            } else {
                if (PlayerPrefs.getInstance().getLockStyle() == 1) {
                    toolbarLayout.setTitle(getString(resetPassword ? R.string.number_reset_pwd : R.string.lock_password_title));
                } else {
                    toolbarLayout.setTitle(!resetPassword ? getString(R.string.lock_pattern_title) : getString(R.string.pattern_reset_pwd));
                }
            }
        } else {
            toolbarLayout.setTitle(!resetPassword ? getString(R.string.lock_pattern_title) : getString(R.string.pattern_reset_pwd));
        }
        lockView = findViewById(R.id.lock_view);
        lockView.setOnVerifyCompleteListener(this);
        // Both adjustments are made only after the listener is attached; reset and other mode each
        // reconfigure the view independently.
        if (resetPassword) {
            lockView.enableReset();
        }
        if (otherMode) {
            lockView.rebuildForChange();
        }
    }

    public static void startResetPassword(BaseActivity activity, int requestCode) {
        Intent intent = new Intent(activity, LockActivity.class);
        intent.putExtra("reset", true);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startResetSecurity(BaseActivity activity, int requestCode) {
        Intent intent = new Intent(activity, LockActivity.class);
        intent.putExtra("reset", true);
        intent.putExtra("reset_security", true);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startOtherVerify(BaseActivity activity, int requestCode) {
        Intent intent = new Intent(activity, LockActivity.class);
        intent.putExtra("other", true);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onLock() {
        // Plain mode (neither reset nor other) still needs the question step, so the result
        // arrives later in onActivityResult. Reset or other mode finishes at once and clears
        // lockExpired, which MainActivity.onResume checks before keeping the privacy page.
        if (resetPassword) {
            ToastUtil.show(this, R.string.pwd_modify_success);
        }
        if (!resetPassword && !otherMode) {
            startActivityForResult(new Intent(this, QuestionActivity.class), AppConstants.requestCodeQuestion);
        } else {
            setResult(RESULT_OK);
            LockTimeoutWatcher.lockExpired = false;
            AndroidUtil.end(this);
        }
    }

    @Override
    public void onReset() {
        // Reset plus security goes to QuestionActivity under request 2020. Reset alone rebuilds
        // the lock view for new input. Without reset, a reset callback counts as success and
        // finishes with RESULT_OK.
        if (resetPassword) {
            if (resetSecurity) {
                Intent intent = new Intent(LockActivity.this, QuestionActivity.class);
                intent.putExtra("key_operation_type", 2);
                startActivityForResult(intent, 2020);
            } else {
                lockView.rebuildViews();
                // resetPassword is true in this branch, so the reset title is the one chosen.
                toolbarLayout.setTitle(getString(resetPassword ? R.string.pattern_reset_pwd : R.string.lock_pattern_title));
            }
        } else {
            LockTimeoutWatcher.lockExpired = false;
            finishWithResult();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Question step after a first lock. OK hides any media passed in extras under the new lock
        // and then finishes. Cancel rebuilds the lock view so input starts over.
        if (requestCode == AppConstants.requestCodeQuestion) {
            if (resultCode == RESULT_OK) {
                if (currentItem != null) {
                    MediaHider.hideWithLock(LockActivity.this, MusicUtil.singletonList(currentItem), currentItem.getCategory(), false);
                }
                if (currentItems != null) {
                    // The whole batch is hidden under the category of its first item, so the list
                    // must be non-empty.
                    MediaHider.hideWithLock(LockActivity.this, currentItems, currentItems.get(0).getCategory(), false);
                }
                finishWithResult();
                LockTimeoutWatcher.lockExpired = false;
            } else if (resultCode == RESULT_CANCELED) {
                lockView.rebuildViews();
            }
        } else if (requestCode == AppConstants.requestCodeResetVerify && resultCode == RESULT_OK) {
            // A verified reset moves on to ResetPasswordActivity, whose OK result comes back under
            // requestCodeResetPassword below.
            ResetPasswordActivity.start(this, AppConstants.requestCodeResetPassword);
        } else if (requestCode == 2020) {
            // Passes success on when the question screen confirms the reset, then finishes.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
            }
            AndroidUtil.end(this);
        } else if (requestCode == AppConstants.requestCodeResetPassword && resultCode == RESULT_OK) {
            LockTimeoutWatcher.lockExpired = false;
            finishWithResult();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving by back while UiUtils.hasDownloadInfo is false clears both the safe and the hide
        // password before reporting RESULT_CANCELED.
        if (!UiUtils.hasDownloadInfo()) {
            PlayerPrefs.getInstance().setSafePassword(null);
            PlayerPrefs.getInstance().setHidePassword(null);
        }
        setResult(RESULT_CANCELED);
        AndroidUtil.end(this);
    }
}
