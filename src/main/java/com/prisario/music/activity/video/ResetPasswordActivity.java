/*
 * Shows a lock view for setting a new password and reports back to the caller. start opens it for
 * a result, and initView wires the lock view with this activity as its completion listener. When
 * the lock view calls onLock, the activity shows a success toast, sets RESULT_OK, clears the
 * static lock-expired flag in LockTimeoutWatcher and ends.
 */
package com.prisario.music.activity.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisario.mediaplayer.model.lock.LockActionListener;
import com.prisario.mediaplayer.model.lock.LockTimeoutWatcher;
import com.prisario.mediaplayer.model.lock.LockView;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;
import com.lb.library.ToastUtil;

import video.player.mediaplayer.hdvideoplayer.R;

public class ResetPasswordActivity extends BaseActivity implements LockActionListener {
    private LockView lockView;
    private CustomToolbarLayout toolbarLayout;

    private void setupViews() {
        toolbarLayout = (CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setTitleWithBack(this, getString(R.string.pattern_reset_pwd));
        lockView = (LockView) findViewById(R.id.lock_view);
        // The theme is applied from a posted runnable, which runs on the UI thread after the view
        // is attached.
        lockView.post(new Runnable() {
            @Override
            public void run() {
                app.theme.ThemeManager2.getInstance().applyTheme(lockView);
            }
        });
        lockView.setOnVerifyCompleteListener(this);
        // Rebuilds the lock view's content once the listener is in place.
        lockView.rebuildViews();
    }

    /**
     * Opens this screen for a result; the caller gets RESULT_OK for requestCode only through
     * onLock.
     */
    public static void start(com.prisario.music.activity.base.BaseActivity activity, int requestCode) {
        Intent intent = new Intent(activity, ResetPasswordActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onReset() {

    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        setupViews();
    }

    @Override
    public void onLock() {
        ToastUtil.show(this, R.string.pwd_modify_success);
        setResult(Activity.RESULT_OK);
        // Resets the static flag shared through LockTimeoutWatcher after a successful change.
        LockTimeoutWatcher.lockExpired = false;
        AndroidUtil.end(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_resetpassword_layout;
    }
}
