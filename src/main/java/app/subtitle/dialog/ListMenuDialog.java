/*
 * Shows a four-entry popup for playlist management: create a list, back lists up, restore them,
 * and delete empty ones. Entries that open a dialog show it on the activity's fragment manager and
 * return at once. Backup and empty-list deletion are wrapped in a Runnable and handed to the
 * shared TaskExecutor instead, so their database and backup work runs there.
 */
package app.subtitle.dialog;

import com.prisario.music.activity.base.BaseDialog;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.ToastUtil;
import com.lb.library.ListUtil;
import com.lb.library.thread.TaskExecutor;

import app.playlist.backup.BackupManager;
import app.media.playlist.MediaDatabase;
import app.popup.ListPopup;
import app.popup.PopupItem;
import app.dialog.NewPlaylistDialog;
import app.dialog.RecoveryListDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import video.player.mediaplayer.hdvideoplayer.R;

public class ListMenuDialog extends ListPopup<BaseActivity> {

    public ListMenuDialog(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    protected List<PopupItem> loadItems() {
        // The order of the adds is the on-screen order. Each entry's id is its string resource,
        // which onItemSelected switches on.
        ArrayList<PopupItem> list = new ArrayList<>();
        list.add(PopupItem.create(R.string.new_list));
        list.add(PopupItem.create(R.string.list_backup));
        list.add(PopupItem.create(R.string.list_recovery));
        list.add(PopupItem.create(R.string.list_delete_empty));
        return list;
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        // The popup is closed before the switch, so even an unmatched id closes it.
        popupWindow.dismiss();
        // executor and task are assigned only by the backup and delete-empty branches. Every other
        // branch returns before the execute call, so neither is read while unassigned.
        Executor executor;
        BaseDialog baseDialog;
        Runnable task;
        switch (item.getId()) {
            case R.string.new_list:
                baseDialog = NewPlaylistDialog.newInstance(0, 1);
                baseDialog.show(activity.getSupportFragmentManager(), null);
                return;
            case R.string.list_backup:
                executor = TaskExecutor.getExecutor();
                task = new Runnable() {
                    @Override
                    public void run() {
                        // isRunning is tested first. A backup already in progress counts as a
                        // failure, and the short-circuit skips starting a second one.
                        boolean result = !BackupManager.isRunning() && BackupManager.backup(activity.getApplicationContext(), 1);
                        int toastRes = result ? R.string.list_backup_succeed : R.string.list_backup_failed;
                        ToastUtil.show(activity, toastRes);
                    }
                };
                break;
            case R.string.list_recovery:
                baseDialog = RecoveryListDialog.newInstance(1);
                baseDialog.show(activity.getSupportFragmentManager(), null);
                return;
            case R.string.list_delete_empty:
                executor = TaskExecutor.getExecutor();
                task = new Runnable() {
                    @Override
                    public void run() {
                        List<MediaSet> sets = MediaDatabase.querySets(1, -16, false);
                        // removeIf drops every set the filter accepts, so only sets whose id is
                        // not 3 and whose music count is zero or less remain to be deleted. For
                        // example, sets 3 (empty), 5 (count 4) and 6 (count 0) leave just 6.
                        ListUtil.removeIf(sets, new ListUtil.Filter<MediaSet>() {
                            @Override
                            public boolean accept(MediaSet obj) {
                                return obj.getId() == 3 || obj.getMusicCount() > 0;
                            }
                        });

                        // When no set survives the filter, nothing is deleted, the failure toast
                        // shows, and listeners are not told of a change.
                        if (!sets.isEmpty()) {
                            MediaDatabase.deleteMediaSets(sets);
                            ToastUtil.show(activity, R.string.equize_edit_delete_success);
                            AudioController.getInstance().notifyListChanged();
                        } else {
                            ToastUtil.show(activity, R.string.list_delete_empty_failed);
                        }
                    }
                };
                break;
            default:
                return;
        }
        // Reached only from the backup and delete-empty branches.
        executor.execute(task);
    }
}
