/*
 * Sets up the toolbar by hand in initView, then creates the preference controllers. Each start,
 * resume, destroy, event and theme change is forwarded to every controller, in the order they were
 * added. The controllers list is the only state and is filled once in initView; until then the
 * forwarding loops do nothing.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.lb.library.StatusBarUtil;
import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.settings.preference.AboutPreferenceController;
import app.settings.preference.BasePreferenceController;
import app.settings.preference.DeskLrcPreferenceController;
import app.settings.preference.DisplayPreferenceController;
import app.settings.preference.EqualizerPreferenceController;
import app.settings.preference.HiddenFolderPreferenceController;
import app.settings.preference.LockScreenPreferenceController;
import app.settings.preference.NotificationPreferenceController;
import app.settings.preference.PlaybackPreferenceController;
import app.settings.preference.PlaylistPreferenceController;
import app.theme.Theme;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * The music settings screen. Its rows are laid out in activity_setting; each preference
 * controller binds one group of them and receives the screen's lifecycle, events and theme
 * changes.
 */
public class SettingActivity extends BaseActivity {

    private final List<BasePreferenceController> controllers = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // Gives the spacer the status bar's height so the toolbar starts below it.
        StatusBarUtil.fitStatusBarSpace(rootView.findViewById(R.id.status_bar_space));

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.slidingmenu_setting);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The order of these adds is the order in which every later callback reaches the
        // controllers.
        controllers.add(new DisplayPreferenceController(this));
        controllers.add(new PlaybackPreferenceController(this));
        controllers.add(new PlaylistPreferenceController(this));
        controllers.add(new EqualizerPreferenceController(this));
        controllers.add(new HiddenFolderPreferenceController(this));
        controllers.add(new LockScreenPreferenceController(this));
        controllers.add(new NotificationPreferenceController(this));
        controllers.add(new DeskLrcPreferenceController(this));
        controllers.add(new AboutPreferenceController(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (BasePreferenceController controller : controllers) {
            // Controllers start after the activity's own onStart. Their onStop is called only from
            // onDestroy, not from the activity's onStop.
            controller.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (BasePreferenceController controller : controllers) {
            controller.onResume();
        }
    }

    /**
     * The controllers take their listeners when they are made, so they let them go once, when the
     * screen goes away.
     */
    @Override
    protected void onDestroy() {
        // Controllers stop before the base class's onDestroy runs.
        for (BasePreferenceController controller : controllers) {
            controller.onStop();
        }
        super.onDestroy();
    }

    @Override
    public void onEvent(Object event) {
        // The base class handles each event before any controller sees it.
        super.onEvent(event);
        for (BasePreferenceController controller : controllers) {
            controller.onEvent(event);
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        for (BasePreferenceController controller : controllers) {
            // Theme changes reach the controllers as onStateChanged.
            controller.onStateChanged(theme);
        }
    }
}
