/*
 * Popup for one playlist that offers two play entries and, for every set except the one with id 3,
 * rename and delete. Both play entries query the set's items on the TaskExecutor, then post back
 * to the main handler. There an empty result shows a toast; otherwise the controller's play source
 * is set from the set title and the first item before VideoPlayOpener starts. Rename and delete
 * only build a dialog, which the shared tail of onItemSelected shows on the activity's fragment
 * manager.
 */
package app.subtitle.dialog;

import com.prisario.music.activity.base.BaseDialog;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.MainHandler;
import com.lb.library.ToastUtil;
import com.lb.library.thread.TaskExecutor;

import app.media.dialog.action.ActionParams;
import app.media.playlist.MediaDatabase;
import app.overlay.MediaUtils;
import app.overlay.VideoPlayOpener;
import app.dialog.CommonDialog;
import app.dialog.NewPlaylistDialog;
import app.popup.EndAlignedPopup;
import app.popup.PopupItem;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class PlaylistMenuDialog extends EndAlignedPopup<BaseActivity> {

    /**
     * The set every entry acts on. It is fixed at construction and read by loadItems as well as
     * every action.
     */
    private MediaSet mediaSet;

    public PlaylistMenuDialog(BaseActivity activity, MediaSet mediaSet) {
        super(activity, false);
        this.mediaSet = mediaSet;
        // mediaSet is stored before this call, so any item loading it triggers sees the set rather
        // than null.
        initContentView();
    }

    @Override
    protected List<PopupItem> loadItems() {
        List<PopupItem> list = new ArrayList<>();
        list.add(PopupItem.create(R.string.play));
        list.add(PopupItem.create(R.string.play_as_audio));
        // The set with id 3 gets only the two play entries, so rename and delete can never be
        // chosen for it.
        if (mediaSet.getId() != 3) {
            list.add(PopupItem.create(R.string.list_rename));
            list.add(PopupItem.create(R.string.equize_edit_delete));
        }
        return list;
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        popupWindow.dismiss();
        // Stays null for the play branches, which return early, and for any unknown id, so the
        // final show is skipped.
        BaseDialog baseDialog = null;
        switch (item.getId()) {
            case R.string.play:
                TaskExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the executor thread. The resulting list is captured by the
                        // posted Runnable and read only after the hop to the main thread.
                        List<MediaItem> items = MediaDatabase.queryItemsInSet(1, mediaSet, true);
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // An empty set only shows a toast and nothing plays.
                                if (items.isEmpty()) {
                                    ToastUtil.show(activity, R.string.video_list_is_empty);
                                    return;
                                }
                                // The title comes from both the set and its first item, and
                                // playback then starts at index 0.
                                AudioController.getInstance().setPlaySource(MediaUtils.getSetTitle(mediaSet, items.get(0)));
                                VideoPlayOpener.playVideoAtIndex(activity, items, 0);
                            }
                        });
                    }
                });
                return;
            case R.string.play_as_audio:
                TaskExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Like the plain play entry, the toast and playback start run on the main
                        // thread.
                        List<MediaItem> items = MediaDatabase.queryItemsInSet(1, mediaSet, true);
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // Unlike the plain play branch, this one also treats a null query
                                // result as empty.
                                if(items == null || items.isEmpty()) {
                                    ToastUtil.show(activity, R.string.video_list_is_empty);
                                    return;
                                }
                                AudioController.getInstance().setPlaySource(MediaUtils.getSetTitle(mediaSet, items.get(0)));
                                // Hands over the whole list with its first item as the starting
                                // entry, through playVideoList rather than playVideoAtIndex.
                                VideoPlayOpener.playVideoList(activity, items, items.get(0));
                            }
                        });
                    }
                });
                return;
            case R.string.list_rename:
                // Only the rename dialog is built here, from the current set; any renaming happens
                // inside that dialog.
                baseDialog = NewPlaylistDialog.newInstanceWithSet(mediaSet, 1, 1);
                break;
            case R.string.equize_edit_delete:
                // The set is passed to CommonDialog wrapped in ActionParams together with the int
                // 3. Nothing is deleted in this class.
                ActionParams params = new ActionParams();
                params.setSet(mediaSet);
                baseDialog = CommonDialog.newInstanceWithData(3, params);
                break;
        }
        // Shows whichever dialog the rename or delete branch built.
        if (baseDialog != null)
            baseDialog.show(activity.getSupportFragmentManager(), null);
    }
}
