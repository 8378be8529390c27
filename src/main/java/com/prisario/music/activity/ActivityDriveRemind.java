/*
 * Shows a warning before drive mode with two pill-shaped buttons. Cancel just goes back. Confirm
 * turns off the drive-warning preference, closes this screen and opens ActivityDriveMode, so later
 * calls to ActivityDriveMode.start skip this screen.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.ViewUtils;

import app.overlay.MusicPreferences;
import app.theme.Theme;
import app.theme.ThemeManager2;

import video.player.mediaplayer.hdvideoplayer.R;

public class ActivityDriveRemind extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_drive_remind;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        TextView cancel = view.findViewById(R.id.drive_warning_cancel);
        TextView confirm = view.findViewById(R.id.drive_warning_confirm);
        Theme theme = ThemeManager2.getInstance().getCurrentTheme();
        int accentColor = theme.getThemeColor();
        // A 100dp corner radius rounds both ends fully on buttons up to 200dp tall.
        int round = DensityUtils.dp2px(this, 100.0f);

        ViewUtils.setBackground(confirm, DrawableUtils.createRoundSelector(accentColor, 0x33ffffff, round));
        ViewUtils.setBackground(cancel, DrawableUtils.createStrokeSelector(round, DensityUtils.dp2px(this, 2.0f), 0x99ffffff, 0x33ffffff));
        cancel.setTextColor(0x99ffffff);
        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.drive_warning_cancel:
                onBackPressed();
                break;
            case R.id.drive_warning_confirm:
                // Clearing the preference first means ActivityDriveMode.start goes straight to
                // drive mode from now on.
                MusicPreferences.getInstance().setDriveWarning(false);
                // Finishing before starting drive mode keeps this warning out of the back stack.
                finish();
                AndroidUtil.start(this, ActivityDriveMode.class);
                break;
        }
    }
}
