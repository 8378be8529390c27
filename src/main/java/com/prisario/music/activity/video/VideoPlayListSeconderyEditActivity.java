/*
 * Runs a multi-select edit screen over the videos of one media set. initData reads the set from
 * the launch intent, or builds a fallback set. initView then sets up the toolbar with a custom
 * action view and attaches a VideoListFragment that lists the set. onClick applies bulk actions to
 * the fragment adapter's selected items: add, hide, delete, favorite and share each first set the
 * shared MediaQueue flag, then stop with a toast when nothing is selected. onDestroy clears
 * MediaQueue, and updateSelectState keeps the select-all button and the title count in step with
 * the selection.
 */
package com.prisario.music.activity.video;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.model.video.MediaQueue;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.fragment2.VideoListFragment;
import com.lb.library.AndroidUtil;
import com.lb.library.ToastUtil;
import com.lb.library.thread.TaskExecutor;

import app.event.EventBus;
import app.media.playlist.MediaDatabase;
import app.wrap.item.FilterState;
import app.theme.ThemeManager2;
import app.theme.Theme;
import app.intent.UiUtils;
import app.intent.MediaSetUtil;
import app.subtitle.dialog.MediaDialogs;

import java.util.ArrayList;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * 播放列表视频的多选编辑页面
 */
public class VideoPlayListSeconderyEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The set being edited. It is not null once initData has run, because of the fallback there.
     * The hide, delete and syncState code reads its id.
     */
    private MediaSet mediaSet;
    private CustomToolbarLayout toolbarLayout;
    private AppCompatImageView doneButton;
    private VideoListFragment videoFragment;

    /**
     * The set travels under the "KEY_EDIT_SET" extra, which initData reads back with
     * getParcelableExtra.
     */
    public static void start(Context context, MediaSet set) {
        Intent intent = new Intent(context, VideoPlayListSeconderyEditActivity.class);
        intent.putExtra("KEY_EDIT_SET", set);
        context.startActivity(intent);
    }

    /**
     * A selected done button means everything is chosen, so the next click in onClick clears the
     * selection instead. The title is updated only when the fragment, its adapter and the
     * selection list are all non-null.
     */
    public void updateSelectState(boolean selected) {
        doneButton.setSelected(selected);
        if (null != videoFragment && null != videoFragment.adapter && videoFragment.adapter.getSelectedItems() != null) {
            updateTitle(videoFragment.adapter.getSelectedItems().size());
        }
    }

    /**
     * A count of 0 or 1 uses select_media and any other count uses select_medias. For example, 5
     * gives select_medias formatted with 5.
     */
    public void updateTitle(int selectSize) {
        toolbarLayout.setTitle(selectSize == 1 || selectSize == 0 ? getString(R.string.select_media, selectSize) : getString(R.string.select_medias, selectSize));
    }

    @Override
    public boolean applyTheme(Theme theme, Object object, View view) {
        UiUtils.applyTitleCheckBoxDrawable(theme, object, view);
        return super.applyTheme(theme, object, view);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setupToolbar(this, getString(R.string.select_media, 0), R.drawable.vector_menu_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndroidUtil.end(VideoPlayListSeconderyEditActivity.this);
            }
        });

        // The view is inflated with no parent, so the Toolbar.LayoutParams below set its size:
        // full toolbar height, placed at the end and centered vertically.
        View customMenuView = getLayoutInflater().inflate(R.layout.layout_video_play_list_edit_title, null);
        ThemeManager2.getInstance().applyTheme(customMenuView, this);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        toolbarLayout.getToolbar().addView(customMenuView, params);

        // findViewById searches the activity hierarchy, which now includes the custom view added
        // to the toolbar just above.
        doneButton = findViewById(R.id.select_media_done);
        doneButton.setOnClickListener(this);

        findViewById(R.id.add).setOnClickListener(this);
        findViewById(R.id.delete).setOnClickListener(this);
        findViewById(R.id.hide).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);

        // After recreation the fragment manager restores the fragment under its class-name tag.
        // Reusing it avoids stacking a second list.
        if (savedInstanceState != null) {
            videoFragment = (VideoListFragment) getSupportFragmentManager().findFragmentByTag(VideoListFragment.class.getName());
        }
        if (videoFragment == null) {
            // initView passes mediaSet here, so it relies on initData having filled it in first.
            videoFragment = VideoListFragment.newInstance(mediaSet, true);
        }

        //首次创建时才添加Fragment
        if (savedInstanceState == null) {
            FragmentTransaction transition = getSupportFragmentManager().beginTransaction();
            transition.replace(R.id.main_fragment_container, videoFragment, VideoListFragment.class.getName());
            // The commit is allowed even if the activity state was already saved, so the list is
            // attached without an exception in that case.
            transition.commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_media_done:
                // The current button state is inverted, so a full selection is cleared and a
                // partial one is completed.
                videoFragment.selectAllItems(!doneButton.isSelected());
                break;
            case R.id.add:
                MediaQueue.getInstance().setFlagged(true);
                // The MediaQueue flag is set before the empty check, so it changes even when the
                // action is refused.
                if (null != videoFragment && videoFragment.adapter.getSelectedItems().size() == 0) {
                    ToastUtil.show(this, R.string.select_videos_is_blank);
                    return;
                }
                VideoPlayListActivity.startWithItems(this, videoFragment.adapter.getSelectedItems());
                break;
            case R.id.hide:
                MediaQueue.getInstance().setFlagged(false);
                if (null != videoFragment && videoFragment.adapter.getSelectedItems().size() == 0) {
                    ToastUtil.show(this, R.string.select_videos_is_blank);
                    return;
                }
                // For the set with id -14 the selection is offered for unhiding, and for any other
                // set for locking. Either dialog receives a copy of the selection list.
                if (mediaSet.getId() == -14)
                    MediaDialogs.showUnhideMediaDialog(this, new ArrayList<>(videoFragment.adapter.getSelectedItems()), 1);
                else
                    MediaDialogs.showLockMediaDialog(this, new ArrayList<>(videoFragment.adapter.getSelectedItems()), 1);
                break;
            case R.id.delete:
                MediaQueue.getInstance().setFlagged(false);
                if (null != videoFragment && videoFragment.adapter.getSelectedItems().size() == 0) {
                    ToastUtil.show(this, R.string.select_videos_is_blank);
                    return;
                }
                // The database move runs on the executor's thread, and the selection is read when
                // the task runs, not at click time. On success, FilterState.of(1, set id) goes out
                // on the EventBus so listeners can refresh that set.
                TaskExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (MediaDatabase.moveItemsToSet(mediaSet.getId(), videoFragment.adapter.getSelectedItems())) {
                            ToastUtil.show(VideoPlayListSeconderyEditActivity.this, R.string.remove_success);
                            EventBus.getInstance().post(FilterState.of(1, mediaSet.getId()));
                        } else {
                            ToastUtil.show(VideoPlayListSeconderyEditActivity.this, R.string.remove_fail);
                        }
                    }
                });
                break;
            // This branch fires only for sets whose id is not 3, because syncState attaches the
            // listener only then.
            case R.id.favorite:
                MediaQueue.getInstance().setFlagged(true);
                if (null != videoFragment && videoFragment.adapter.getSelectedItems().size() == 0) {
                    ToastUtil.show(this, R.string.select_videos_is_blank);
                    return;
                }
                // A non-zero count shows set_fav_tips and notifies AudioController that the list
                // changed. Zero shows list_contains_video.
                int count = MediaDatabase.countItemsInSet(3, videoFragment.adapter.getSelectedItems());
                ToastUtil.show(this, count != 0 ? R.string.set_fav_tips : R.string.list_contains_video);
                if (count > 0) {
                    AudioController.getInstance().notifyListChanged();
                }
                break;
            case R.id.share:
                MediaQueue.getInstance().setFlagged(true);
                if (null != videoFragment && videoFragment.adapter.getSelectedItems().size() == 0) {
                    ToastUtil.show(this, R.string.select_videos_is_blank);
                    return;
                }
                UiUtils.shareItems(VideoPlayListSeconderyEditActivity.this, videoFragment.adapter.getSelectedItems());
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // MediaQueue is a shared singleton whose flag the actions set, so it is reset when this
        // screen goes away.
        MediaQueue.getInstance().clear();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_play_list_item_edit;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // Without the extra, or with no intent, the fallback below keeps mediaSet non-null.
        if (getIntent() != null) {
            mediaSet = getIntent().getParcelableExtra("KEY_EDIT_SET");
        }
        if (mediaSet == null)
            mediaSet = MediaSetUtil.createSongsSet(this, 1);
        return super.initData(savedInstanceState);
    }

    @Override
    protected void syncState() {
        super.syncState();
        // For the set with id 3, the favorite button is dimmed with a fixed color filter and the
        // theme's extra text color, and it gets no click listener. Other sets get the listener.
        if (mediaSet.getId() == 3) {
            LinearLayout v = findViewById(R.id.favorite);
            ((ImageView) v.getChildAt(0)).setColorFilter(0x61000000);
            ((TextView) v.getChildAt(1)).setTextColor(ThemeManager2.getInstance().getCurrentTheme().getItemTextExtraColor());
        } else {
            findViewById(R.id.favorite).setOnClickListener(this);
        }
    }
}
