/*
 * Hosts the full-screen player: on first creation it puts a PlayFragment in the container, and
 * replaceFragment later adds fragments over it, hiding the one beneath. The background image
 * follows the current item, loaded once in initView and again on each Otto music-change event.
 * Choosing the visualizer page asks for RECORD_AUDIO, and the grant callback, the denial callback
 * and the REQUEST_RECORD activity result each end by enabling or disabling VisualizerController.
 * Back pops stacked fragments first and, with none left, returns to MainActivity.
 */
package com.prisario.music.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.prisario.music.activity.base.BaseFragment;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.equalizer.VisualizerController;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.play.PlayFragment;
import com.prisario.music.activity.video.MainActivity;
import com.lb.library.AndroidUtil;
import com.lb.library.StatusBarUtil;
import com.lb.library.dialog.DialogUtils;
import com.lb.library.permission.SettingsDialog;
import com.lb.library.permission.PermissionRequest;
import com.lb.library.permission.PermissionHelper;

import com.squareup.otto.Subscribe;
import app.wrap.item.MediaItemWrapper;
import app.overlay.MusicPreferences;
import app.cover.glide.MediaCoverRequest;
import app.cover.glide.ImageLoader;
import app.cover.glide.ImageRequest;
import app.theme.Theme;
import app.theme.ThemeManager2;
import app.overlay.DialogBuilder;

import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Full-screen player host; the play fragment lives in R.id.container and further fragments are
 * stacked on top of it by replaceFragment.
 */
public class MusicPlayActivity extends BaseActivity {
    /**
     * Background behind the player, filled from the current item's cover by onMusicChanged.
     */
    private ImageView skinView;

    /**
     * Assigned only on a fresh start, so after recreation it stays null and the 13800 branch in
     * onActivityResult no longer matches.
     */
    private PlayFragment musicPlayFragment;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        skinView = (ImageView) findViewById(R.id.music_play_skin);
        // A recreated activity gets its fragments back from the FragmentManager, so adding the
        // play fragment again here would place a second copy in the container.
        if (savedInstanceState == null) {
            StatusBarUtil.setLightStatusBar(this, false);
            musicPlayFragment = new PlayFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The class-name tag is what isAlbumPageVisible looks up.
            ft.replace(R.id.container, new PlayFragment(),
                    PlayFragment.class.getName());
            ft.commitAllowingStateLoss();
            // The stored flag is cleared so it acts only once; the transaction pushes a back-stack
            // entry with no fragment change, so the first back press takes the pop branch of
            // onBackPressed instead of leaving for MainActivity.
            if (MusicPreferences.getInstance().isPlayFragmentOpen()) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                MusicPreferences.getInstance().setPlayFragmentOpen(false);
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
            }
        }
        // Runs on recreation too, so the background matches the current item rather than waiting
        // for the next change event.
        onMusicChanged(MediaItemWrapper.of(AudioController.getInstance().getCurrentItem()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_musicplay;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        StatusBarUtil.setupStatusBar(this);
        return super.initData(savedInstanceState);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 13800 && resultCode != 0 && musicPlayFragment != null) {
            // the result is consumed here and not passed on
        } else if (requestCode == REQUEST_RECORD) {
            // REQUEST_RECORD is also the code given to the settings dialog in onPermissionsDenied;
            // on this result the permission is read again and the visualizer is switched to match.
            VisualizerController.setEnabled(PermissionHelper.hasPermissions(this, permissions));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // A non-empty back stack is popped, which also shows the fragment that replaceFragment
        // hid; the status bar is then reset through onThemeChanged, whose argument is not used, so
        // null is fine.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            onThemeChanged(null);
        } else {
            // With nothing stacked, CLEAR_TOP brings an existing MainActivity in the task forward
            // and closes the activities above it before this one is ended.
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            AndroidUtil.end(this);
        }
    }

    public void openAlbum(MediaSet album) {
        ActivityAlbumMusic.start(this, album);
    }

    /**
     * True while the play screen is not covered by a stacked fragment and its pager shows the
     * album page.
     */
    public boolean isAlbumPageVisible() {
        // The tag is the one set in initView; isVisible turns false once replaceFragment hides the
        // play fragment, and page index 0 is taken as the album page.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(PlayFragment.class.getName());
        return fragment != null && fragment.isVisible() && ((PlayFragment) fragment).getCurrentPage() == 0;
    }

    public void onVisualizerPageSelected() {
        // Running is set before the permission check, while enabled is set only once RECORD_AUDIO
        // is held, either right away or from a later callback.
        VisualizerController.setRunning(true);
        checkRecordPermission();
    }

    @Subscribe
    public void onMusicChanged(MediaItemWrapper event) {
        if (event.getItem() != null) {
            ImageRequest albumRequest = new MediaCoverRequest(event.getItem());
            albumRequest.setSize(2);
            albumRequest.setPlaceholder(R.drawable.default_musicplay_album);
            ImageLoader.loadCoverWithPalette(skinView, albumRequest);
        }
    }

    @Override
    @Subscribe
    public void onThemeChanged(Theme themeConfig) {
        // Ignores the theme passed in and always applies the same status bar setting.
        StatusBarUtil.setLightStatusBar(this, false);
    }

    @Override
    public void replaceFragment(final BaseFragment baseFragment, boolean backStack) {
        // findFragmentById gives the fragment most recently added to the container, which is
        // hidden rather than removed so its state survives and a back-stack pop shows it again.
        // The four animations are enter, exit, pop-enter and pop-exit, in that order.
        BaseFragment topFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.top_in, R.anim.fade_out, R.anim.fade_in, R.anim.top_out);
        if (topFragment != null) {
            ft.hide(topFragment);
        }
        ft.add(R.id.container, baseFragment, baseFragment.getClass().getName());
        // Without a back-stack entry the hide cannot be undone by back, and onBackPressed counts
        // no entry for it.
        if (backStack) {
            ft.addToBackStack(null);
        }
        ft.commitAllowingStateLoss();
    }

    private static final int REQUEST_RECORD = 12307;
    private static final String[] permissions = new String[] { Manifest.permission.RECORD_AUDIO };

    /**
     * Returns true and enables the visualizer when RECORD_AUDIO is already held. Otherwise it
     * starts a request with a rationale dialog tinted with the theme color and returns false; the
     * outcome arrives later in onPermissionsGranted or onPermissionsDenied under REQUEST_RECORD.
     */
    public boolean checkRecordPermission() {
        if (!PermissionHelper.hasPermissions(this, permissions)) { // 检测是否有打开系统录音的权限
            DialogUtils.Params dialogBuilder = DialogBuilder.createAlertBuilder(this);
            dialogBuilder.title = getString(R.string.permission_title);
            dialogBuilder.message = getString(R.string.permission_record_ask);
            Theme theme = ThemeManager2.getInstance().getCurrentTheme();
            dialogBuilder.positiveButtonColor = theme.getThemeColor();
            dialogBuilder.negativeButtonColor = theme.getThemeColor();
            PermissionRequest.Builder builder = new PermissionRequest.Builder(this,
                    REQUEST_RECORD, permissions);
            builder.setParams(dialogBuilder);
            PermissionRequest request = builder.build();
            PermissionHelper.request(request);
            return false;
        } else {
            VisualizerController.setEnabled(true);
            return true;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The permission is checked again rather than trusting the granted list, and anything
        // short of holding it is handled as a denial.
        if (PermissionHelper.hasPermissions(this, permissions)) {
            VisualizerController.setEnabled(true);
        } else {
            onPermissionsDenied(requestCode, perms);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        DialogUtils.Params dialogBuilder = DialogBuilder.createAlertBuilder(this);
        dialogBuilder.title = getString(R.string.permission_title);
        dialogBuilder.message = getString(R.string.permission_record_ask_again);
        Theme theme = ThemeManager2.getInstance().getCurrentTheme();
        dialogBuilder.positiveButtonColor = theme.getThemeColor();
        dialogBuilder.negativeButtonColor = theme.getThemeColor();
        // The follow-up dialog is tagged with REQUEST_RECORD, the code onActivityResult handles by
        // re-reading the permission.
        SettingsDialog.Builder permissionBuilder = new SettingsDialog.Builder(this);
        permissionBuilder.setParams(dialogBuilder);
        permissionBuilder.setRequestCode(REQUEST_RECORD);
        SettingsDialog permissionChecker = permissionBuilder.build();
        permissionChecker.show();
    }
}
