/*
 * Shows the songs of one media set as a selectable list and applies batch actions to the selected
 * songs: play, enqueue, add to a playlist, add to or remove from set 1, share, or a popup of
 * further actions. initView reads the set and an optional starting song from the intent, builds
 * the adapter, and calls reloadData; loadData then fills the list and onDataLoaded shows it. The
 * adapter reports selection changes through onSelectionChanged, which keeps the title and the
 * select-all toggle in step. Each action reads a copy of the current selection, and most actions
 * end by calling resetSelection. Otto events reload the list or switch which player controller is
 * visible.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.view.recycle.MusicRecyclerView;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.fragment.MainControlFragment;
import com.prisario.music.activity.fragment2.VideoToAudioControlFragment;
import com.prisario.music.activity.holder.EmptyViewController;
import com.lb.library.DrawableUtils;
import com.lb.library.SelectorUtils;
import com.lb.library.StatusBarUtil;
import com.lb.library.ToastUtil;
import com.lb.library.ViewUtils;
import com.lb.library.dialog.DialogUtils;
import com.lb.library.progress.ProgressDialogs;

import app.media.playlist.BackgroundExecutor;
import app.media.playlist.MediaDatabase;
import app.sort.ItemSort;
import app.wrap.value.MediaSetHolder;
import app.wrap.item.FilterState;
import app.ui.adapter.MusicEditAdapter;
import app.ui.adapter.SelectionListener;
import app.dialog.CommonDialog;
import app.media.dialog.action.ActionParams;
import app.intent.UiUtils;
import app.menu.media.EditMorePopup;
import app.video.hide.MediaHider;
import app.theme.color.ThemeStyler;
import app.theme.Theme;
import app.theme.ThemeManager2;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class ActivityEdit extends BaseActivity implements View.OnClickListener, SelectionListener {
    private EmptyViewController emptyStateHelper;
    private MusicEditAdapter editAdapter;
    private Toolbar toolbar;
    private ImageView selectAllView;

    private MusicRecyclerView recyclerView;

    /**
     * Song passed in by start; it is preselected in initView and scrolled to on the first load.
     */
    private MediaItem mediaItem;
    /**
     * Makes onDataLoaded scroll to the passed song only once, so later reloads keep the user's
     * scroll position.
     */
    private boolean firstLoad = true;
    private MediaSet mediaSet;
    /**
     * True when the set id is 1, the same id that addToFavourite writes to; it swaps the favourite
     * and more buttons to remove and share.
     */
    private boolean isFavouriteSet;

    /**
     * The "set" and "music" extras are read back in initView; a null set there falls back to a set
     * with id -1.
     */
    public static void start(Context context, MediaSet mediaSet, MediaItem mediaItem) {
        Intent intent = new Intent(context, ActivityEdit.class);
        intent.putExtra("set", mediaSet);
        intent.putExtra("music", mediaItem);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_edit;
    }

    @Override
    protected Object loadData(Object tag) {
        // Set -14 is loaded through MediaHider and sorted here, because the database query is not
        // used for it; ItemSort.create may return null, and the list then stays in load order.
        if (mediaSet.getId() == -14) {
            ArrayList<MediaItem> list = MediaHider.loadHiddenMusic();
            ItemSort sort = ItemSort.create(0, -14);
            if (sort != null) {
                sort.sort(list);
            }
            return list;
        }
        // Both branches must yield a List of MediaItem, since onDataLoaded casts the result
        // without a check.
        return MediaDatabase.queryItemsInSet(0, mediaSet, true);
    }

    @Override
    protected void onDataLoaded(Object tag, Object data) {
        List<MediaItem> musicList = (List<MediaItem>) data;
        editAdapter.setItems(musicList);
        if (firstLoad) {
            firstLoad = false;
            if (mediaItem != null) {
                // position > 0 skips both a missing song (-1) and the first row, which is already
                // in view; for example, a song at index 12 scrolls the list to row 12.
                int position = musicList.indexOf(mediaItem);
                if (position > 0) {
                    recyclerView.scrollToPosition(position);
                }
            }
        }
        // Checked after setItems so that an empty reload, for example after every song is removed,
        // swaps the list for the empty view.
        if (editAdapter.getItemCount() == 0) {
            emptyStateHelper.showEmpty();
        } else {
            emptyStateHelper.showList();
        }
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        mediaSet = getIntent().getParcelableExtra("set");
        if (mediaSet == null) {
            // The fallback keeps the later getId calls from failing on a null set when the
            // activity starts without the extra.
            mediaSet = new MediaSet(-1);
        }
        int setId = mediaSet.getId();
        isFavouriteSet = setId == 1;
        mediaItem = getIntent().getParcelableExtra("music");
        StatusBarUtil.fitStatusBarSpace(contentView.findViewById(R.id.status_bar_space));

        toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.batch_edit);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        View selectAllLayout = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        ActionBar.LayoutParams layoutParams = new Toolbar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
        // right | center_vertical
        layoutParams.gravity = 21;
        toolbar.addView(selectAllLayout, layoutParams);
        selectAllView = selectAllLayout.findViewById(R.id.main_info_selectall);
        selectAllView.setOnClickListener(this);

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The last argument is true only for positive set ids, so the fallback set (-1) and set
        // -14 both pass false.
        editAdapter = new MusicEditAdapter(recyclerView, getLayoutInflater(), mediaSet, mediaSet.getId() > 0);
        editAdapter.setSelectionListener(this);
        if (mediaItem != null) {
            // Preselecting before setAdapter means the first bind already shows the passed song as
            // checked.
            editAdapter.select(mediaItem);
        }
        recyclerView.setAdapter(editAdapter);

        emptyStateHelper = new EmptyViewController(recyclerView, (ViewStub) contentView.findViewById(R.id.layout_list_empty));
        emptyStateHelper.setText2(getString(R.string.no_music_enqueue));

        findViewById(R.id.main_info_add).setOnClickListener(this);
        findViewById(R.id.main_info_play).setOnClickListener(this);
        findViewById(R.id.main_info_more).setOnClickListener(this);
        findViewById(R.id.main_info_enqueue).setOnClickListener(this);
        findViewById(R.id.main_info_favourite).setOnClickListener(this);

        // In set 1, adding to favourites makes no sense, so the same two buttons are relabelled;
        // onClick checks isFavouriteSet again to pick the matching action.
        if (isFavouriteSet) {
            ((ImageView) findViewById(R.id.main_info_favourite_image)).setImageResource(R.drawable.vector_editor_remove);
            ((TextView) findViewById(R.id.main_info_favourite_text)).setText(R.string.remove);
            ((ImageView) findViewById(R.id.main_info_more_image)).setImageResource(R.drawable.vector_editor_share);
            ((TextView) findViewById(R.id.main_info_more_text)).setText(R.string.share);
        }

        // On recreation the fragment manager restores the fragments it already holds, so the two
        // controllers are added only on a fresh start.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.music_controller_container, new MainControlFragment(), MainControlFragment.class.getName());
            fragmentTransaction.replace(R.id.video_controller_container, new VideoToAudioControlFragment(), VideoToAudioControlFragment.class.getName());
            fragmentTransaction.commitAllowingStateLoss();
        }

        reloadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the one passed to ActivityPlaylistSelect in onClick, so the
        // selection is cleared only after a playlist was actually chosen.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            resetSelection();
        }
    }

    @Override
    public void onClick(View v) {
        // The copy stays fixed when resetSelection later clears the adapter's selection, so the
        // player and dialogs keep the full list.
        final ArrayList<MediaItem> musicList = new ArrayList<>(editAdapter.getSelectedItems());
        // Each case that does not return assigns a message and breaks to the shared toast at the
        // end; select-all and unknown views return without one.
        int errorMsg;
        switch (v.getId()) {
            case R.id.main_info_add:
                if (musicList.isEmpty()) {
                    errorMsg = R.string.select_musics_empty;
                } else if (mediaSet.getId() == -14) {
                    errorMsg = R.string.unsupport_media_file;
                } else {
                    ActivityPlaylistSelect.startForResult(this, musicList, 1);
                    return;
                }
                break;
            case R.id.main_info_play:
                if (musicList.isEmpty()) {
                    errorMsg = R.string.select_musics_empty;
                } else {
                    ToastUtil.show(this, getString(R.string.edit_play_tips, musicList.size()));
                    AudioController.getInstance().playQueue(musicList, 0, 5);
                    resetSelection();
                    return;
                }
                break;
            case R.id.main_info_enqueue:
                if (musicList.isEmpty()) {
                    errorMsg = R.string.select_musics_empty;
                } else {
                    ToastUtil.show(this, getString(R.string.enqueue_msg_count, musicList.size()));
                    AudioController.getInstance().enqueueItems(musicList);
                    resetSelection();
                    return;
                }
                break;
            case R.id.main_info_favourite:
                if (musicList.isEmpty()) {
                    errorMsg = R.string.select_musics_empty;
                } else if (mediaSet.getId() == -14) {
                    errorMsg = R.string.add_favourite_error;
                } else {
                    // In set 1 the button means remove, so the set and songs are handed to
                    // CommonDialog with action 2; otherwise they are written to set 1.
                    if (isFavouriteSet) {
                        ActionParams actionParams = new ActionParams();
                        actionParams.setSet(mediaSet);
                        actionParams.setItems(musicList);
                        CommonDialog.newInstanceWithData(2, actionParams).show(getSupportFragmentManager(), null);
                    } else {
                        addToFavourite(musicList);
                    }
                    return;
                }
                break;
            case R.id.main_info_more:
                if (musicList.isEmpty()) {
                    errorMsg = R.string.select_musics_empty;
                } else {
                    // In set 1 this button was relabelled share in initView; elsewhere it opens
                    // the popup anchored to the tapped view.
                    if (isFavouriteSet) {
                        UiUtils.shareItems(this, musicList);
                    } else {
                        new EditMorePopup(this, mediaSet, musicList).show3(v);
                    }
                    return;
                }
                break;
            case R.id.main_info_selectall:
                // Ignored on an empty list; otherwise the toggle would show as selected with
                // nothing selected.
                if (editAdapter.getItemCount() == 0) {
                    return;
                }
                // The view's own selected flag holds the select-all state; onSelectionChanged may
                // then correct it from the adapter's count.
                v.setSelected(!v.isSelected());
                editAdapter.selectAll(v.isSelected());
                return;
            default:
                return;
        }
        ToastUtil.show(this, errorMsg);
    }

    /**
     * Runs the database write off the UI thread and returns to it for the toast, so the progress
     * dialog stays up until runOnUiThread fires.
     */
    private void addToFavourite(final List<MediaItem> musicList) {
        showProgress();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The returned flag picks the toast: false shows that the list already contains
                // the music.
                final boolean succeed = MediaDatabase.addItemsToSetId(musicList, 1);
                for (MediaItem item : musicList) {
                    // Items are marked with kind 1 and pushed to AudioController, so the player's
                    // copies show the new state without a reload.
                    item.setKind(1);
                }
                AudioController.getInstance().updateItems(musicList);
                AudioController.getInstance().notifyListChanged();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(ActivityEdit.this, succeed ? R.string.succeed : R.string.list_contains_music);
                        hideProgress();
                        resetSelection();
                    }
                });
            }
        });
    }

    /**
     * Public, and called after each finished action and from onActivityResult; it clears both the
     * toggle and the adapter's selection.
     */
    public void resetSelection() {
        selectAllView.setSelected(false);
        editAdapter.clearSelection();
    }

    private void showProgress() {
        ProgressDialogs.show(this, getString(R.string.common_waiting));
    }

    private void hideProgress() {
        DialogUtils.dismissAll();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a progress dialog from addToFavourite from outliving the activity.
        hideProgress();
        super.onDestroy();
    }

    @Subscribe
    public void onMusicListChanged(FilterState event) {
        // Any list change that reports isNotModeOne reloads the whole list through loadData.
        if (event.isNotModeOne()) {
            reloadData();
        }
    }

    @Subscribe
    public void onMediaDisplayChanged(MediaSetHolder data) {
        // Player type 3 shows only the video controller, 4 only the music controller, and any
        // other value hides both.
        int action = data.getSet().getPlayerType();
        switch (action) {
            case 3:
                findViewById(R.id.music_controller_container).setVisibility(View.GONE);
                findViewById(R.id.video_controller_container).setVisibility(View.VISIBLE);
                break;
            case 4:
                findViewById(R.id.music_controller_container).setVisibility(View.VISIBLE);
                findViewById(R.id.video_controller_container).setVisibility(View.GONE);
                break;
            default:
                findViewById(R.id.music_controller_container).setVisibility(View.GONE);
                findViewById(R.id.video_controller_container).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onSelectionChanged(int selectedCount) {
        // The toggle is on only when every row is selected and the list is not empty; for example,
        // 3 of 3 turns it on, 2 of 3 or 0 of 0 turns it off.
        selectAllView.setSelected(selectedCount > 0 && selectedCount == editAdapter.getItemCount());
        // With exactly one item, the singular string is used; any other count, zero included, uses
        // the plural form.
        toolbar.setTitle(selectedCount == 1 ? getString(R.string.select_music, selectedCount) : getString(R.string.select_musics, selectedCount));
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Returning true marks a tag as handled here; tags not matched fall through to
        // BaseActivity.
        if ("selectAll".equals(tag)) {
            int iconColor;
            int bgColor;
            // When the title bar already uses the theme colour, the second colour changes to the
            // primary text colour so the icon stays visible against the bar.
            if (theme.getTitleBackgroundColor() == theme.getThemeColor()) {
                iconColor = theme.getSecondaryTextColor();
                bgColor = theme.getPrimaryTextColor();
            } else {
                iconColor = theme.getPrimaryTextColor();
                bgColor = theme.getThemeColor();
            }
            ColorStateList list = SelectorUtils.createColorStateList(iconColor, bgColor);
            ImageViewCompat.setImageTintList((ImageView) view, list);
            return true;
        } else if ("bottomDivider".equals(tag)) {
            // Only white themes get the faint black divider; other themes keep the layout's own
            // background.
            if (theme.isWhiteTheme() && theme.isWhiteTheme()) {
                view.setBackgroundColor(0x1a000000);
            }
            return true;
        } else if ("bottomMenuItem".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtils.createSelector(0, theme.getOverlayColor()));
            return true;
        } else if ("bottomMenuText".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(SelectorUtils.createColorStateList(theme.getPrimaryTextColor(), theme.getPrimaryTextColor(), theme.getSecondaryTextColor()));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, SelectorUtils.createColorStateList(theme.getPrimaryTextColor(), theme.getPrimaryTextColor(), theme.getSecondaryTextColor()));
            }
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // The recycler's dividers are themed separately through ThemeStyler after the base theming
        // runs.
        ThemeManager2.getInstance().applyTheme(recyclerView, ThemeStyler.INSTANCE, "TAG_RECYCLER_DIVIDER");
    }
}
