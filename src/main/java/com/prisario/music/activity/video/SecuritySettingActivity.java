/*
 * Lets the user view and change the app lock settings kept in PlayerPrefs: the lock style (number
 * or pattern) and when the lock applies (TYPE_IMMEDIATELY, TYPE_AFTER or TYPE_LEAVE). initView
 * wires the rows and runs a one-time migration. updateLockStatus then redraws the selected icons
 * from the stored values. It runs again after each change made here and after any LockActivity
 * flow started with request code 2020 returns RESULT_OK. onResume shows LockActivity when
 * LockTimeoutWatcher.lockExpired is set, and a cancel there closes this screen with
 * RESULT_CANCELED; the toolbar and back key set RESULT_OK.
 */
package com.prisario.music.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.mediaplayer.model.lock.LockTimeoutWatcher;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;

import app.core.player.model.ItemOrderType;
import app.overlay.AppConstants;
import app.overlay.PlayerPrefs;
import app.theme.Theme;

import video.player.mediaplayer.hdvideoplayer.R;

public class SecuritySettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Selected state mirrors the stored prefs; after updateLockStatus one style icon and one
     * timing icon are selected.
     */
    private ImageView numberLockIcon, patternLockIcon, lockImmediatelyIcon, lockLaterIcon, lockLeaveIcon;
    private TextView changeSecurityText;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        CustomToolbarLayout toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setupToolbar(this, getString(R.string.security_settings), R.drawable.vector_menu_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                AndroidUtil.end(SecuritySettingActivity.this);
            }
        });
        findViewById(R.id.pattern_lock_style_layout).setOnClickListener(this);
        patternLockIcon = findViewById(R.id.pattern_lock_style_icon);
        findViewById(R.id.number_lock_style_layout).setOnClickListener(this);
        numberLockIcon = findViewById(R.id.number_lock_style_icon);
        findViewById(R.id.lock_immediately_layout).setOnClickListener(this);
        lockImmediatelyIcon = findViewById(R.id.lock_immediately_icon);
        findViewById(R.id.lock_later_layout).setOnClickListener(this);
        lockLaterIcon = findViewById(R.id.lock_later_icon);
        findViewById(R.id.change_security_layout).setOnClickListener(this);
        lockLeaveIcon = findViewById(R.id.lock_leave_icon);
        findViewById(R.id.lock_leave_layout).setOnClickListener(this);
        findViewById(R.id.lock_later_layout).setOnClickListener(this);
        changeSecurityText = findViewById(R.id.change_security_text);
        findViewById(R.id.change_password_layout).setOnClickListener(this);
        // One-time migration: if the older lock-immediately flag is set and no update has been
        // recorded, the newer integer setting becomes TYPE_IMMEDIATELY and the update flag is
        // stored, so later launches skip this block.
        if (PlayerPrefs.getInstance().isLockImmediately() && !PlayerPrefs.getInstance().isLockUpdate()) {
            PlayerPrefs.getInstance().setNewLockImmediately(ItemOrderType.TYPE_IMMEDIATELY.getValue());
            PlayerPrefs.getInstance().setLockUpdate(true);
        }
        // Must come after every icon field is assigned, because updateLockStatus dereferences them
        // all.
        updateLockStatus();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_security_settings;
    }

    /**
     * A lock style of 1 selects the number icon, and any other value, such as the 0 written by the
     * pattern row, selects pattern; timing other than TYPE_IMMEDIATELY or TYPE_AFTER, TYPE_LEAVE
     * included, selects the leave icon.
     */
    private void updateLockStatus() {
        if (PlayerPrefs.getInstance().getLockStyle() == 1) {
            numberLockIcon.setSelected(true);
            patternLockIcon.setSelected(false);
        } else {
            numberLockIcon.setSelected(false);
            patternLockIcon.setSelected(true);
        }
        if (PlayerPrefs.getInstance().getNewLockImmediately() == ItemOrderType.TYPE_IMMEDIATELY.getValue()) {
            lockImmediatelyIcon.setSelected(true);
            lockLaterIcon.setSelected(false);
            lockLeaveIcon.setSelected(false);
        } else if (PlayerPrefs.getInstance().getNewLockImmediately() == ItemOrderType.TYPE_AFTER.getValue()) {
            lockImmediatelyIcon.setSelected(false);
            lockLaterIcon.setSelected(true);
            lockLeaveIcon.setSelected(false);
        } else {
            lockImmediatelyIcon.setSelected(false);
            lockLaterIcon.setSelected(false);
            lockLeaveIcon.setSelected(true);
        }
        // The label gets the same string on every refresh, whatever the stored state.
        changeSecurityText.setText(R.string.reset_secrecy);
    }

    @Override
    public void onBackPressed() {
        // Same result and exit as the toolbar back button.
        setResult(RESULT_OK);
        AndroidUtil.end(this);
    }

    @Override
    public boolean applyTheme(Theme theme, Object key, View view) {
        // Views themed under the key "Setting_Arrow_Right" get the white arrow on a light theme
        // and the colorful one otherwise; other keys go to the base class.
        if ("Setting_Arrow_Right".equals(key)) {
            ((ImageView) view).setImageResource(theme.isLightTheme() ? R.drawable.video_setting_arrow_right_white : R.drawable.video_setting_arrow_right_colorful);
            return true;
        }
        return super.applyTheme(theme, key, view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2020 is the request code every LockActivity launch in onClick uses; a successful return
        // may have changed prefs, so the icons are redrawn.
        if (requestCode == 2020 && resultCode == RESULT_OK) {
            updateLockStatus();
        }
        // A cancel from the lock screen started in onResume closes this screen too, reporting the
        // cancel to its caller.
        if (requestCode == AppConstants.lockRequestCode && resultCode == RESULT_CANCELED) {
            setResult(RESULT_CANCELED);
            AndroidUtil.end(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pattern_lock_style_layout:
                // Pattern style is only stored when getSafePassword is non-empty; otherwise a
                // verification flow opens, and this branch never writes the style itself.
                if (!TextUtils.isEmpty(PlayerPrefs.getInstance().getSafePassword())) {
                    PlayerPrefs.getInstance().setLockStyle(0);
                    updateLockStatus();
                } else {
                    LockActivity.startOtherVerify(this, 2020);
                }
                break;
            case R.id.number_lock_style_layout:
                // Number style needs a non-empty getHidePassword, with the same fallback to
                // verification.
                if (!TextUtils.isEmpty(PlayerPrefs.getInstance().getHidePassword())) {
                    PlayerPrefs.getInstance().setLockStyle(1);
                    updateLockStatus();
                } else {
                    LockActivity.startOtherVerify(this, 2020);
                }
                break;
            case R.id.lock_immediately_layout:
                // Prefs are written and icons redrawn only when the value changes; tapping the
                // current option does nothing.
                if (PlayerPrefs.getInstance().getNewLockImmediately() != ItemOrderType.TYPE_IMMEDIATELY.getValue()) {
                    PlayerPrefs.getInstance().setNewLockImmediately(ItemOrderType.TYPE_IMMEDIATELY.getValue());
                    updateLockStatus();
                }
                break;
            case R.id.lock_later_layout:
                if (PlayerPrefs.getInstance().getNewLockImmediately() != ItemOrderType.TYPE_AFTER.getValue()) {
                    PlayerPrefs.getInstance().setNewLockImmediately(ItemOrderType.TYPE_AFTER.getValue());
                    updateLockStatus();
                }
                break;
            case R.id.lock_leave_layout:
                if (PlayerPrefs.getInstance().getNewLockImmediately() != ItemOrderType.TYPE_LEAVE.getValue()) {
                    PlayerPrefs.getInstance().setNewLockImmediately(ItemOrderType.TYPE_LEAVE.getValue());
                    updateLockStatus();
                }
                break;
            case R.id.change_security_layout:
                // Both reset rows use request code 2020, so a successful return refreshes the
                // icons.
                LockActivity.startResetSecurity(this, 2020);
                break;
            case R.id.change_password_layout:
                LockActivity.startResetPassword(this, 2020);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An expired lock puts the lock screen on top each time this screen resumes; its result
        // comes back under AppConstants.lockRequestCode.
        if (LockTimeoutWatcher.lockExpired) {
            startActivityForResult(new Intent(this, LockActivity.class), AppConstants.lockRequestCode);
        }
    }
}
