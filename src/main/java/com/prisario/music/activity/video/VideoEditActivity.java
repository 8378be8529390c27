/*
 * Multi-select screen for the videos of one MediaSet. It hosts a VideoListFragment created with
 * its second argument true, and the toolbar title shows the selection count passed to updateTitle.
 * The three action-view menu items (safe, delete, more) each set MediaQueue's flagged state, then
 * pass the fragment adapter's selected items to a dialog or popup menu. A set id of -14 switches
 * to another menu resource and turns the safe action into unhide. onDestroy clears the shared
 * MediaQueue.
 */
package com.prisario.music.activity.video;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.model.video.MediaQueue;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.fragment2.VideoListFragment;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;
import com.lb.library.ToastUtil;

import app.theme.ThemeManager2;
import app.subtitle.dialog.MediaDialogs;
import app.subtitle.dialog.VideoSelectionMenu;
import app.media.dialog.action.ActionParams;
import app.dialog.CommonDialog;
import app.intent.MediaSetUtil;

import java.util.ArrayList;

import video.player.mediaplayer.hdvideoplayer.R;

public class VideoEditActivity extends BaseActivity implements View.OnClickListener {

    private CustomToolbarLayout toolbarLayout;
    private VideoListFragment mediaFragment;
    /**
     * Static, so it outlives this instance within the process but starts false after the process
     * restarts; the shown code only ever sets it to true, in start.
     */
    private static boolean fromEdit;

    private MediaSet mediaSet;

    /**
     * Marks the screen as opened through start before launching it with the set under
     * "KEY_EDIT_SET".
     */
    public static void start(Context context, MediaSet set) {
        fromEdit = true;
        Intent intent = new Intent(context, VideoEditActivity.class);
        intent.putExtra("KEY_EDIT_SET", set);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_edit;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            mediaSet = getIntent().getParcelableExtra("KEY_EDIT_SET");
        }
        // Falls back to a set built by MediaSetUtil with 1 when no set was passed, so later code
        // can dereference mediaSet.
        if (mediaSet == null) {
            mediaSet = MediaSetUtil.createSongsSet(this, 1);
        }
        return super.initData(savedInstanceState);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        toolbarLayout = (CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setupToolbar(this, getString(R.string.select_media, 0), R.drawable.vector_menu_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtil.end(VideoEditActivity.this);
            }
        });

        // Looks up the fragment by the same class-name tag used in the replace below, so a
        // fragment restored after recreation is found again.
        VideoListFragment restored = (VideoListFragment) getSupportFragmentManager().findFragmentByTag(VideoListFragment.class.getName());
        // The fragment is only added on a fresh start, when this screen was not opened through
        // start, or when no restored fragment is found. Otherwise the restored fragment is used.
        if (savedInstanceState == null || !fromEdit || restored == null) {
            mediaFragment = VideoListFragment.newInstance(mediaSet, true);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_fragment_container, mediaFragment, VideoListFragment.class.getName());
            transaction.commitAllowingStateLoss();
        } else {
            mediaFragment = restored;
        }
    }

    public void updateTitle(int selectCount) {
        // 0 and 1 use the singular string and every other count the plural: 3 gives select_medias.
        if (selectCount == 1 || selectCount == 0) {
            toolbarLayout.setTitle(getString(R.string.select_media, selectCount));
        } else {
            toolbarLayout.setTitle(getString(R.string.select_medias, selectCount));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        // Both menu resources must contain menu_safe, menu_delete and menu_more, because each
        // findItem result is dereferenced without a check.
        getMenuInflater().inflate(mediaSet.getId() == -14 ? R.menu.menu_private_video_editor : R.menu.menu_activity_video_editor, menu);
        View moreView = menu.findItem(R.id.menu_safe).getActionView();
        if (moreView instanceof ImageView) {
            ((ImageView) moreView).setColorFilter(new LightingColorFilter(ThemeManager2.getInstance().getCurrentTheme().isLightTheme() ? 0xFF404040 : 0xFFFFFFFF, 1));
            // onClick switches on the clicked view's id, so an action view only acts if its id
            // equals its menu item id.
            moreView.setOnClickListener(this);
        }
        View deleteView = menu.findItem(R.id.menu_delete).getActionView();
        if (deleteView instanceof ImageView) {
            ((ImageView) deleteView).setColorFilter(new LightingColorFilter(ThemeManager2.getInstance().getCurrentTheme().isLightTheme() ? 0xFF404040 : 0xFFFFFFFF, 1));
            deleteView.setOnClickListener(this);
        }
        moreView = menu.findItem(R.id.menu_more).getActionView();
        if (moreView instanceof ImageView) {
            ((ImageView) moreView).setColorFilter(new LightingColorFilter(ThemeManager2.getInstance().getCurrentTheme().isLightTheme() ? 0xFF404040 : 0xFFFFFFFF, 1));
            moreView.setOnClickListener(this);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_safe:
                // The flagged state is set before the empty-selection check, so it changes even
                // when the toast is shown: false for safe and delete, true for more.
                MediaQueue.getInstance().setFlagged(false);
                // A null adapter or an empty selection shows a toast and stops here.
                if (mediaFragment.adapter == null || mediaFragment.adapter.getSelectedItems().size() == 0) {
                    ToastUtil.show(this, R.string.select_videos_is_blank);
                    return;
                }
                if (mediaSet.getId() == -14) {
                    // A copy of the selection is passed, so later selection changes do not alter
                    // the dialog's list.
                    MediaDialogs.showUnhideMediaDialog(this, new ArrayList<>(mediaFragment.adapter.getSelectedItems()), 1);
                } else {
                    MediaDialogs.showLockMediaDialog(this, new ArrayList<>(mediaFragment.adapter.getSelectedItems()), 1);
                }
                break;
            case R.id.menu_delete:
                MediaQueue.getInstance().setFlagged(false);
                if (mediaFragment.adapter == null || mediaFragment.adapter.getSelectedItems().size() == 0) {
                    ToastUtil.show(this, R.string.select_videos_is_blank);
                    return;
                }
                final ActionParams params = new ActionParams();
                params.setItems(new ArrayList<>(mediaFragment.adapter.getSelectedItems()));
                // Delete goes through a CommonDialog built with 1 and params holding a copy of the
                // selection.
                CommonDialog.newInstanceWithData(1, params).show(getSupportFragmentManager(), null);
                break;
            case R.id.menu_more:
                MediaQueue.getInstance().setFlagged(true);
                if (mediaFragment.adapter == null || mediaFragment.adapter.getSelectedItems().size() == 0) {
                    ToastUtil.show(this, R.string.select_videos_is_blank);
                    return;
                }
                VideoSelectionMenu videoSelectionMenu = new VideoSelectionMenu(this, mediaSet, mediaFragment.adapter.getSelectedItems());
                videoSelectionMenu.show(v);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the process-wide MediaQueue when this screen is destroyed, so queue state set by
        // the menu actions does not outlive it.
        MediaQueue.getInstance().clear();
    }
}
