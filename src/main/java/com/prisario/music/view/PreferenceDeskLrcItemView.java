/*
 * Settings row for desktop lyrics with an on/off check image and a lock button. It reads both
 * states from MusicPreferences when built, then follows DeskLrcManager callbacks while attached.
 * onClick only asks the manager for changes and never sets the views itself. Turning lyrics on
 * first requires the floating-window permission.
 */
package com.prisario.music.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.prisario.music.model.lrc.desk.DeskLrcManager;

import app.overlay.MusicPreferences;
import app.permission.adapter.FloatWindowPermissionHelper;

import video.player.mediaplayer.hdvideoplayer.R;

public class PreferenceDeskLrcItemView extends ConstraintLayout implements View.OnClickListener,
    DeskLrcManager.DeskLrcListener {

    private ImageView lockView;
    private ImageView checkBox;

    public PreferenceDeskLrcItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.preference_desk_lrc_item, this);
        lockView = findViewById(R.id.desk_lrc_lock);
        // This id comes from the Material library's resources, so the inflated layout must use it
        // for the check image.
        checkBox = findViewById(com.google.android.material.R.id.checkbox);
        checkBox.setOnClickListener(this);
        checkBox.setImageResource(R.drawable.vector_toggle_selector);
        lockView.setOnClickListener(this);
        setOnClickListener(this);
        lockView.setSelected(MusicPreferences.getInstance().isDeskLrcLock());
        setLrcViewShowState(MusicPreferences.getInstance().isShowDesktopLyrics());
    }

    /**
     * The lock button is shown only while lyrics are on.
     */
    private void setLrcViewShowState(boolean show) {
        if (show) {
            checkBox.setSelected(true);
            lockView.setVisibility(VISIBLE);
        } else {
            checkBox.setSelected(false);
            lockView.setVisibility(GONE);
        }
    }

    @Override
    public void onLockChanged(boolean locked) {
        lockView.setSelected(locked);
    }

    @Override
    public void onVisibilityChanged(boolean show) {
        setLrcViewShowState(show);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            DeskLrcManager.getInstance().addListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Row clicks and check clicks share the else branch; the check's selected state stands for
        // the current setting.
        if (v.getId() == R.id.desk_lrc_lock) {
            DeskLrcManager.getInstance().toggle();
        } else {
            if (!checkBox.isSelected()) {
                if (!FloatWindowPermissionHelper.hasFloatWindowPermission(getContext())) {
                    // The context is cast to Activity; without the permission a dialog is shown
                    // and nothing is enabled.
                    FloatWindowPermissionHelper.showPermissionDialog((Activity) getContext(),
                        getResources().getString(R.string.float_window_permission_tip), 20);
                    return;
                }
                DeskLrcManager.getInstance().setEnabled(true);
            } else {
                DeskLrcManager.getInstance().setEnabled(false);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        DeskLrcManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    /**
     * Switches lyrics off when they are stored as shown but the floating-window permission is not
     * held.
     */
    public void disableLrcWithoutPermission() {
        if (MusicPreferences.getInstance().isShowDesktopLyrics() && !FloatWindowPermissionHelper.hasFloatWindowPermission(getContext())) {
            DeskLrcManager.getInstance().setEnabled(false);
        }
    }
}
