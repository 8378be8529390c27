/*
 * Lets the user pick playlists to add one or more media items to. The items travel through a
 * shared store under the class key: startForResult writes them, initView reads them back, and
 * onSaveInstanceState writes them again. The playlist sets come from loadData and reach the
 * adapter in onDataLoaded, and any FilterState event triggers a reload. The add button copies the
 * selected sets, writes the items to them off the main thread, then sets the result, finishes and
 * shows a toast that depends on the outcome.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.view.recycle.WrapContentLinearLayoutManager;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.SelectorUtils;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.SharedPrefs;
import com.lb.library.StatusBarUtil;
import com.lb.library.MainHandler;
import com.lb.library.ToastUtil;
import com.lb.library.ViewUtils;

import app.ui.adapter.PlaylistSelectAdapter;
import app.theme.color.ThemeStyler;
import app.media.playlist.BackgroundExecutor;
import app.media.playlist.MediaDatabase;
import app.wrap.item.FilterState;
import app.theme.Theme;
import app.theme.ThemeManager2;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class ActivityPlaylistSelect extends BaseActivity implements PlaylistSelectAdapter.CountListener {
    private RecyclerView recyclerView;
    private PlaylistSelectAdapter adapter;
    private View addButton;
    private List<MediaItem> mediaItems;

    public static void start(Activity activity, MediaItem mediaItem) {
        // Wraps the single item in a list and passes request code 0, which starts the screen
        // without requesting a result.
        ArrayList arrayList = new ArrayList(1);
        arrayList.add(mediaItem);
        startForResult(activity, arrayList, 0);
    }

    /**
     * Queries the set's items on the background executor, then starts this screen on the main
     * thread. The activity reference is held until the query finishes.
     */
    public static void startWithPlaylist(final Activity activity, final MediaSet set) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List items = MediaDatabase.queryItemsInSet(0, set, true);
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        ActivityPlaylistSelect.startForResult(activity, items, 0);
                    }
                });
            }
        });
    }

    public static void startForResult(Activity activity, List<MediaItem> list, int i) {
        Intent intent = new Intent(activity, ActivityPlaylistSelect.class);
        // The list is stored before the start because initView reads it back under the same key.
        SharedPrefs.put("ActivityPlaylistSelect", list);
        // Request code 0 uses startActivity, so no result comes back; any other code uses
        // startActivityForResult.
        if (i != 0) {
            activity.startActivityForResult(intent, i);
        } else {
            activity.startActivity(intent);
        }
    }

    protected Object loadData(Object obj) {
        return MediaDatabase.querySets(0, -16, true);
    }

    protected void onDataLoaded(Object obj, Object obj2) {
        // Data can arrive before the views are set up or after initView quit early; in that
        // case it is dropped.
        if (this.adapter != null) {
            this.adapter.setSets((List) obj2);
        }
    }

    public void selectPlaylist(MediaSet mediaSet) {
        // Needs the adapter, which exists only after initView has completed its setup.
        this.adapter.addSelected(mediaSet);
    }

    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        ThemeManager2.getInstance().applyTheme(this.recyclerView, ThemeStyler.INSTANCE, "TAG_RECYCLER_DIVIDER");
    }

    public void onCountChanged(int count) {
        // The add button shows as selected while at least one playlist is checked.
        this.addButton.setSelected(count > 0);
    }

    public boolean applyTheme(Theme theme, Object obj, View view) {
        if ("themeStrokeButton".equals(obj)) {
            int radius = DensityUtils.dp2px(view.getContext(), 4.0f);
            Drawable strokeDrawable = DrawableUtils.createStrokeDrawable(radius, DensityUtils.dp2px(view.getContext(), 1.5f), theme.getThemeColor(), theme.getOverlayColor());
            Drawable fillDrawable = DrawableUtils.createRoundSelector(theme.getThemeColor(), theme.getOverlayColor(), radius);
            StateListDrawable  stateListDrawable = new StateListDrawable ();
            // The selected entry is added first because StateListDrawable takes the first matching
            // state, so a selected button shows the fill and an unselected one shows the outline.
            stateListDrawable.addState(SelectorUtils.STATE_SELECTED, fillDrawable);
            stateListDrawable.addState(SelectorUtils.STATE_ENABLED, strokeDrawable);
            stateListDrawable.setState(SelectorUtils.STATE_ENABLED);
            ViewUtils.setBackground(view, stateListDrawable);
            ((TextView) view).setTextColor(SelectorUtils.createColorStateList(theme.getThemeColor(), -1));
            return true;
        } else {
            return super.applyTheme(theme, obj, view);
        }
    }

    protected void initView(View view, Bundle bundle) {
        this.mediaItems = (List) SharedPrefs.get("ActivityPlaylistSelect", true);
        // Without a stored list, the screen closes and setup is skipped, leaving adapter null,
        // which onDataLoaded checks.
        if (this.mediaItems == null) {
            onBackPressed();
            return;
        }
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.add_to_list);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityPlaylistSelect.this.onBackPressed();
            }
        });
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        this.adapter = new PlaylistSelectAdapter(getLayoutInflater());
        this.adapter.setCountListener(this);
        this.recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, 1, false));
        this.recyclerView.setAdapter(this.adapter);
        this.addButton = view.findViewById(R.id.add_to_list);
        this.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityPlaylistSelect.this.addSelectedToPlaylists();
            }
        });
        // The first load starts only after the adapter exists, so onDataLoaded does not drop its
        // result.
        reloadData();
    }

    private void addSelectedToPlaylists() {
        if (this.mediaItems == null || this.mediaItems.isEmpty()) {
            ToastUtil.show(this, R.string.select_musics_empty);
            return;
        }
        // Copies the adapter's selection so the background task works on a fixed list.
        final List arrayList = new ArrayList(this.adapter.getSelectedSets());
        if (arrayList.isEmpty()) {
            ToastUtil.show(this, R.string.select_playlist_empty);
        } else {
            BackgroundExecutor.execute(new Runnable() {
                public void run() {
                    // The database call's boolean result picks which of the two toasts is shown at
                    // the end.
                    final boolean d = MediaDatabase.addItemsToSets(ActivityPlaylistSelect.this.mediaItems, arrayList);
                    // The check relies on MediaSet equality with new MediaSet(1). When that set is
                    // among the targets, every item's kind is set to 1 and the items are also
                    // enqueued in the AudioController.
                    if (arrayList.contains(new MediaSet(1))) {
                        for (MediaItem kind : ActivityPlaylistSelect.this.mediaItems) {
                            kind.setKind(1);
                        }
                        AudioController.getInstance().enqueueItems(ActivityPlaylistSelect.this.mediaItems);
                    }
                    ActivityPlaylistSelect.this.runOnUiThread(new Runnable() {
                        public void run() {
                            // -1 is Activity.RESULT_OK. These steps run on the UI thread because
                            // they touch the activity and show a toast.
                            ActivityPlaylistSelect.this.setResult(-1, new Intent());
                            ActivityPlaylistSelect.this.finish();
                            AudioController.getInstance().notifyListChanged();
                            ToastUtil.show(ActivityPlaylistSelect.this, d ? R.string.succeed : R.string.list_contains_music);
                        }
                    });
                }
            });
        }
    }

    @Subscribe
    public void onMusicListChanged(FilterState filterState) {
        reloadData();
    }

    protected int getLayoutId() {
        return R.layout.activity_playlist_select;
    }

    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Stores the items again, under the same key initView reads, so a recreated activity
        // still has them.
        SharedPrefs.put("ActivityPlaylistSelect", this.mediaItems);
    }
}
