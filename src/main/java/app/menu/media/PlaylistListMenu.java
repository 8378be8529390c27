/*
 * Popup menu for the playlist list screen, holding the list of sets it was opened with.
 * loadItems() always offers the same nine entries. onItemSelected() dismisses the popup and then
 * opens the editor, a dialog or a submenu, or it runs backup or empty-list deletion on a
 * TaskExecutor thread. For the equalizer and settings entries it records an activity class in cls,
 * which is started after the switch.
 */
package app.menu.media;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.activity.ActivityDriveMode;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.activity.SettingActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;
import com.lb.library.ListUtil;
import com.lb.library.ToastUtil;
import com.lb.library.thread.TaskExecutor;

import app.popup.ListPopup;
import app.popup.PopupItem;
import app.media.playlist.MediaDatabase;
import app.dialog.NewPlaylistDialog;
import app.dialog.RecoveryListDialog;
import app.playlist.backup.BackupManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * 歌单列表 右侧菜单
 *
 */
public class PlaylistListMenu extends ListPopup<BaseActivity> {

    /**
     * The sets currently listed; it may be null, in which case the select entry replaces it with
     * an empty list.
     */
    private List<MediaSet> mediaSets;

    public PlaylistListMenu(BaseActivity activity, List<MediaSet> mediaSets) {
        super(activity, true);
        this.mediaSets = mediaSets;
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        dismiss();
        // Set only by the equalizer and settings cases; a non-null value is started once the
        // switch ends.
        Class<?> cls = null;
        switch (item.getId()) {
            case R.string.select:
                if (mediaSets == null) {
                    mediaSets = new ArrayList<>();
                }
                List<MediaSet> list = new ArrayList<>();
                for (MediaSet set : mediaSets) {
                    // Only sets with an id above 1 are passed to the editor. Example: ids [1, 2,
                    // 5] pass [2, 5], and [1] alone gives the playlist_is_empty toast.
                    if (set.getId() > 1) {
                        list.add(set);
                    }
                }
                if (list.isEmpty()) {
                    ToastUtil.show(activity, R.string.playlist_is_empty);
                } else {
                    ActivityPlaylistEdit.start(activity, list);
                }
                break;
            case R.string.list_backup: {
                Executor executor = TaskExecutor.getExecutor();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // A backup already in progress counts as a failure without starting
                        // another one. Otherwise backup() returning false marks the failure, and
                        // one toast reports the outcome.
                        boolean hasError = BackupManager.isRunning();
                        if (!hasError) {
                            hasError = !BackupManager.backup(activity.getApplicationContext(), 0);
                        }
                        boolean finalHasError = hasError;
                        ToastUtil.show(activity, finalHasError ? R.string.list_backup_failed : R.string.list_backup_succeed);
                    }
                });
                break;
            }
            case R.string.list_recovery:
                RecoveryListDialog.newInstance(0).show(activity.getSupportFragmentManager(), null);
                break;
            case R.string.list_delete_empty:
                Executor executor = TaskExecutor.getExecutor();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // All playlists are loaded in the background, and id 1 plus any set with
                        // songs are dropped, leaving only empty playlists to delete. Example: sets
                        // 1 (0 songs), 4 (0 songs) and 6 (3 songs) delete only set 4.
                        List<MediaSet> list = MediaDatabase.queryPlaylists(0, false, false);
                        ListUtil.removeIf(list, new ListUtil.Filter<MediaSet>() {
                            @Override
                            public boolean accept(MediaSet mediaSet) {
                                return mediaSet.getId() == 1 || mediaSet.getMusicCount() > 0;
                            }
                        });
                        if (list.isEmpty()) {
                            ToastUtil.show(activity, R.string.list_delete_empty_failed);
                        } else {
                            MediaDatabase.deleteMediaSets(list);
                            ToastUtil.show(activity, R.string.delete_success);
                            // AudioController is told the lists changed only after the deletion
                            // has run.
                            AudioController.getInstance().notifyListChanged();
                        }
                    }
                });
                break;
            case R.string.new_list:
                NewPlaylistDialog.newInstance(0, 0).show(activity.getSupportFragmentManager(), null);
                break;
            case R.string.sort_by:
                // Opens SongSortMenu2 anchored on the same view as this popup.
                new SongSortMenu2(activity).show(anchorView);
                break;
            case R.string.equalizer:
                cls = ActivityEqualizer.class;
                break;
            case R.string.drive_mode:
                ActivityDriveMode.start(activity);
                break;
            case R.string.video_left_menu_setting:
                // This case falls through into default, which does nothing more, so the settings
                // activity is started by the cls check below.
                cls = SettingActivity.class;
            default:
                break;
        }
        if (cls != null) {
            AndroidUtil.start(activity, cls);
        }
    }

    @Override
    protected List<PopupItem> loadItems() {
        List<PopupItem> popupItems = new ArrayList<>();
        popupItems.add(PopupItem.create(R.string.select));
        popupItems.add(PopupItem.createCheckable(R.string.sort_by));
        popupItems.add(PopupItem.create(R.string.new_list));
        popupItems.add(PopupItem.create(R.string.list_backup));
        popupItems.add(PopupItem.create(R.string.list_recovery));
        popupItems.add(PopupItem.create(R.string.list_delete_empty));
        popupItems.add(PopupItem.create(R.string.drive_mode));
        popupItems.add(PopupItem.create(R.string.equalizer));
        popupItems.add(PopupItem.create(R.string.video_left_menu_setting));
        return popupItems;
    }
}
