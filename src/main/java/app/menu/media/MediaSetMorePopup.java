/*
 * Shows the overflow menu for a whole media set, where the set's id decides which entries appear.
 * Play, queue and share query the set's items through MediaDatabase.queryItemsInSet, then play,
 * enqueue or share them. Play and queue show a list-is-empty toast when the query returns nothing,
 * and so does share. Play next and hide-from-list do their database work on BackgroundExecutor.
 * Play next posts its result back through MainHandler before calling AudioController.
 * Dialog-producing entries assign dialog and share one show call at the end.
 */
package app.menu.media;

import androidx.core.content.pm.ShortcutManagerCompat;

import com.prisario.music.activity.base.BaseDialog;
import com.prisario.mediaplayer.entity.AlbumData;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.mediaplayer.player.module.AudioController;
import com.lb.library.MainHandler;
import com.lb.library.ToastUtil;

import app.dialog.AlbumArtworkDialog;
import app.dialog.CommonDialog;
import app.dialog.NewPlaylistDialog;
import app.intent.ShortcutUtil;
import app.intent.UiUtils;
import app.media.dialog.action.ActionParams;
import app.media.playlist.BackgroundExecutor;
import app.media.playlist.MediaDatabase;
import app.popup.EndAlignedPopup;
import app.popup.PopupItem;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * 歌单的更多操作菜单
 */
public class MediaSetMorePopup extends EndAlignedPopup<BaseActivity> {
    private MediaSet mediaSet;

    public MediaSetMorePopup(BaseActivity activity, MediaSet mediaSet) {
        super(activity, false);
        this.mediaSet = mediaSet;
        initContentView();
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        dismiss();
        BaseDialog dialog = null;
        switch (item.getId()) {
            case R.string.operation_play: {
                // The third argument is true for every negative set id. Play, play next, queue and
                // share all query the set with this same pattern.
                List<MediaItem> items = MediaDatabase.queryItemsInSet(0, mediaSet, mediaSet.getId() < 0);
                if (!items.isEmpty()) {
                    AudioController.getInstance().playItems(items, 0);
                } else {
                    ToastUtil.show(activity, R.string.list_is_empty);
                }
                break;
            }
            case R.string.play_next: {
                // The query runs on the background executor. The result is then posted to the main
                // handler, so on this path AudioController is called from the main-thread handler
                // rather than the worker.
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final List<MediaItem> items = MediaDatabase.queryItemsInSet(0, mediaSet, mediaSet.getId() < 0);
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                AudioController.getInstance().insertNextItems(items);
                            }
                        });
                    }
                });
                break;
            }
            case R.string.add_to_queue: {
                List<MediaItem> items = MediaDatabase.queryItemsInSet(0, mediaSet, mediaSet.getId() < 0);
                if (!items.isEmpty()) {
                    AudioController.getInstance().enqueueItems(items);
                } else {
                    ToastUtil.show(activity, R.string.list_is_empty);
                }
                break;
            }
            case R.string.add_to_list: {
                if (app.intent.ClickThrottle.shouldAcceptClick()) {
                    ActivityPlaylistSelect.startWithPlaylist(activity, mediaSet);
                }
                break;
            }
            case R.string.hide_from_list: {
                // Updates the set in the database with true, then removes the folder matching the
                // set's name from the player. Both steps run on the background thread. This entry
                // is listed only for id -6.
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        MediaDatabase.updateMediaSet(mediaSet, true);
                        AudioController.getInstance().removeFolder(mediaSet.getName());
                    }
                });
                break;
            }
            // Both labels send action 3 with only the set. list_delete is shown for ids above 1
            // and video_delete for -4, -5, -6 and -8, so the two never appear together.
            case R.string.video_delete:
            case R.string.list_delete: {
                ActionParams params = new ActionParams();
                params.setSet(mediaSet);
                dialog = CommonDialog.newInstanceWithData(3, params);
                break;
            }
            case R.string.share: {
                List<MediaItem> items = MediaDatabase.queryItemsInSet(0, mediaSet, mediaSet.getId() < 0);
                if (!items.isEmpty()) {
                    UiUtils.shareItems(activity, items);
                } else {
                    ToastUtil.show(activity, R.string.list_is_empty);
                }
                break;
            }
            case R.string.list_rename: {
                dialog = NewPlaylistDialog.newInstanceWithSet(mediaSet, 1, 0);
                break;
            }
            case R.string.add_to_home_screen: {
                ShortcutUtil.addToHomeScreen(activity, mediaSet);
                return;
            }
            case R.string.dlg_manage_artwork: {
                dialog = AlbumArtworkDialog.newInstance(new AlbumData(mediaSet));
                break;
            }
        }
        if (dialog != null) {
            dialog.show(activity.getSupportFragmentManager(), null);
        }
    }

    @Override
    protected List<PopupItem> loadItems() {
        List<PopupItem> items = new ArrayList<>();
        items.add(PopupItem.create(R.string.operation_play));
        items.add(PopupItem.create(R.string.play_next));
        items.add(PopupItem.create(R.string.add_to_queue));

        // Rename and list delete require an id above 1, so id 1 never gets them. Id 1 still gets
        // share (> 0) and the shortcut entry (>= 1).
        if (mediaSet.getId() > 1) {
            items.add(PopupItem.create(R.string.list_rename));
        }

        // Add to list is offered only for -2 through -6, -8 and -11, never for positive ids. For
        // example, id -3 ends up with play, play next, queue, add to list and possibly the
        // shortcut, and nothing else.
        if (mediaSet.getId() == -5 || mediaSet.getId() == -6 || mediaSet.getId() == -4 || mediaSet.getId() == -8 || mediaSet.getId() == -3 || -2 == mediaSet.getId()
                || -11 == mediaSet.getId()) {
            items.add(PopupItem.create(R.string.add_to_list));
        }

        // Artwork management is offered for -4, -5, -6, -8 and for ids above 1.
        if (mediaSet.getId() == -5 || mediaSet.getId() == -6 || mediaSet.getId() == -4 || mediaSet.getId() == -8 || mediaSet.getId() > 1) {
            items.add(PopupItem.create(R.string.dlg_manage_artwork));
        }

        if (mediaSet.getId() == -6) {
            items.add(PopupItem.create(R.string.hide_from_list));
        }

        // The shortcut entry needs both an allowed id and launcher support for pinned shortcuts.
        // An allowed id is still hidden when the launcher cannot pin shortcuts.
        if ((mediaSet.getId() == -5 || mediaSet.getId() == -3 || mediaSet.getId() == -2 || -11 == mediaSet.getId() || mediaSet.getId() == -6 || mediaSet.getId() == -4 || mediaSet.getId() == -8 || mediaSet.getId() >= 1) &&
                ShortcutManagerCompat.isRequestPinShortcutSupported(activity)) {
            items.add(PopupItem.create(R.string.add_to_home_screen));
        }

        // Share is offered for -4, -5, -6, -8 and every positive id.
        if (mediaSet.getId() == -5 || mediaSet.getId() == -6 || mediaSet.getId() == -4 || mediaSet.getId() == -8 || mediaSet.getId() > 0) {
            items.add(PopupItem.create(R.string.share));
        }

        if (mediaSet.getId() > 1) {
            items.add(PopupItem.create(R.string.list_delete));
        }

        // These are the same four ids that get artwork and share. Here the delete entry uses the
        // video_delete label instead of list_delete.
        if (mediaSet.getId() == -5 || mediaSet.getId() == -6 || mediaSet.getId() == -4 || mediaSet.getId() == -8) {
            items.add(PopupItem.create(R.string.video_delete));
        }
        return items;
    }
}
