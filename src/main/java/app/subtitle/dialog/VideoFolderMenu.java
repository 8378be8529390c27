/*
 * Builds and handles the overflow menu for a video folder or list screen, whose entries depend on
 * the screen type and on whether the current set is the recently played one (id -2). loadItems
 * decides which entries appear. onItemSelected dismisses the popup, then either acts at once or
 * queues a Runnable on the shared task executor for work that queries the media database. Acting
 * at once means opening settings, posting a refresh event, showing a dialog, or opening a
 * sub-popup anchored to the same view. The background tasks hand playback back to the main thread
 * through MainHandler, and the edit task may replace the mediaSet field with a new set of id -1
 * when none was given.
 */
package app.subtitle.dialog;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.video.VideoEditActivity;
import com.prisario.music.activity.video.VideoFolderEditActivity;
import com.prisario.music.activity.video.VideoSettingsActivity;
import com.lb.library.AndroidUtil;
import com.lb.library.MainHandler;
import com.lb.library.ToastUtil;
import com.lb.library.thread.TaskExecutor;

import app.dialog.CommonDialog;
import app.equalizer.model.Cursor2;
import app.event.EventBus;
import app.intent.MediaSetUtil;
import app.media.dialog.action.ActionParams;
import app.media.playlist.MediaDatabase;
import app.overlay.MediaUtils;
import app.overlay.VideoPlayOpener;
import app.popup.ListPopup;
import app.popup.PopupItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import video.player.mediaplayer.hdvideoplayer.R;

public class VideoFolderMenu extends ListPopup<BaseActivity> {
    /**
     * Set the menu acts on; it may be null, which loadItems treats like an ordinary set and the
     * edit task replaces with a set of id -1.
     */
    private MediaSet mediaSet;
    /**
     * Screen kind from the caller: 0 sends edit to the folder edit screen and picks VideoSortMenu,
     * 1 picks VideoSortMenu2, and 2 with no set hides the edit entry.
     */
    private int type;

    public VideoFolderMenu(BaseActivity activity, int type, MediaSet mediaSet) {
        super(activity, false);
        this.type = type;
        this.mediaSet = mediaSet;
        initContentView();
    }

    @Override
    protected List<PopupItem> loadItems() {
        List<PopupItem> items = new ArrayList<>();
        // Refresh and settings are dropped only for the recently played set, and a null set counts
        // as a normal one; for example type 0 with set id 5 gives six entries, while set id -2
        // gives four (last play, edit, view as, remove recent).
        if (mediaSet == null || mediaSet.getId() != -2) {
            items.add(PopupItem.create(R.string.video_menu_refresh));
        }
        items.add(PopupItem.create(R.string.video_menu_last_play));
        // Edit is hidden only when type is 2 and no set was given.
        if (this.type != 2 || this.mediaSet != null) {
            items.add(PopupItem.create(R.string.menu_list_video_edit));
        }
        items.add(PopupItem.createCheckable(R.string.view_as));
        // the recently played set (id -2) offers clearing instead of sorting
        items.add((mediaSet == null || mediaSet.getId() != -2) ? PopupItem.createCheckable(R.string.sort_by) : PopupItem.create(R.string.video_menu_remove_recent));
        if (mediaSet == null || mediaSet.getId() != -2) {
            items.add(PopupItem.create(R.string.video_settings_title_text));
        }
        return items;
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        // Dismissed before dispatch on every path, including ids that match no case.
        popupWindow.dismiss();
        ListPopup popup;
        Executor executor;
        Runnable task;
        // Branches that only touch the UI return directly; the two branches that query the
        // database assign executor and task, then break to the execute call at the end.
        switch (item.getId()) {
            case R.string.menu_list_video_edit:
                executor = TaskExecutor.getExecutor();
                task = new Runnable() {
                    @Override
                    public void run() {
                        // A missing set is replaced with id -1 and stored in the field, so later
                        // selections on this same menu reuse that set.
                        if (VideoFolderMenu.this.mediaSet == null) {
                            VideoFolderMenu.this.mediaSet = new MediaSet(-1);
                        }
                        // The set is queried with media type 1; an empty result stops with a toast
                        // instead of opening an editor with nothing in it.
                        if (MediaDatabase.queryItemsInSet(1, VideoFolderMenu.this.mediaSet, false).isEmpty()) {
                            ToastUtil.show(VideoFolderMenu.this.activity, R.string.no_video_file_tips_main);
                        } else if (VideoFolderMenu.this.type == 0) {
                            AndroidUtil.start(VideoFolderMenu.this.activity, VideoFolderEditActivity.class);
                        } else {
                            VideoEditActivity.start(VideoFolderMenu.this.activity, VideoFolderMenu.this.mediaSet);
                        }
                    }
                };
                break;
            case R.string.video_settings_title_text:
                AndroidUtil.start(this.activity, VideoSettingsActivity.class);
                return;
            case R.string.video_menu_refresh:
                EventBus.getInstance().post(new Cursor2());
                return;
            case R.string.video_menu_last_play:
                executor = TaskExecutor.getExecutor();
                task = new Runnable() {
                    @Override
                    public void run() {
                        // Queries the recently played set (id -2) with the last argument true and
                        // takes the first result as the video to start from.
                        List<MediaItem> list = MediaDatabase.queryItemsInSet(1, new MediaSet(-2), true);
                        if (list.isEmpty()) {
                            ToastUtil.show(VideoFolderMenu.this.activity, R.string.none_last_play_video);
                        } else {
                            MediaItem mediaItem = list.get(0);
                            // Builds the play queue from the videos in the same folder as that
                            // item, still on the worker thread.
                            List<MediaItem> folderItems = MediaUtils.getSameFolderItems(mediaItem);
                            final MediaItem startItem = mediaItem;
                            final List<MediaItem> queue = folderItems;
                            // Opening the player is posted to the main thread; the final copies
                            // let the inner Runnable capture the queue and start item.
                            MainHandler.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    VideoPlayOpener.playVideoAfterAd(VideoFolderMenu.this.activity, queue, startItem);
                                }
                            });
                        }
                    }
                };
                break;
            case R.string.view_as:
                // This menu's type is passed on so the view-style popup can hide its full-title
                // option when type is 0.
                popup = new ViewAsMenu(this.activity, this.type);
                popup.show3(anchorView);
                return;
            case R.string.video_menu_remove_recent:
                ActionParams params = new ActionParams();
                // The recently played video set (media type 1) is wrapped in action params and
                // handed to CommonDialog as its data.
                params.setSet(MediaSetUtil.createRecentPlaySet(this.activity, 1));
                CommonDialog.newInstanceWithData(4, params).show(this.activity.getSupportFragmentManager(), null);
                return;
            case R.string.sort_by:
                // Type 1 uses VideoSortMenu2, type 0 uses VideoSortMenu, and any other type shows
                // no sort popup.
                if (this.type == 1) {
                    popup = new VideoSortMenu2(this.activity);
                    popup.show3(anchorView);
                }
                if (this.type == 0) {
                    popup = new VideoSortMenu(this.activity);
                    popup.show3(anchorView);
                    return;
                }
                return;
            default:
                return;
        }
        // Reached only from the edit and last-play branches, which are the only ones that assign
        // both locals.
        executor.execute(task);
    }
}
