/*
 * Builds and handles the overflow menu for a video playlist screen. loadItems lists add, select,
 * view-as, sort (except for the recently played set, id -2) and refresh. onItemSelected dismisses
 * the popup and dispatches on the chosen string id, opening screens, posting a refresh event, or
 * showing a sub-popup on the same anchor view. The last-play branch queries the database on the
 * task executor and posts playback back to the main thread.
 */
package app.subtitle.dialog;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.video.ActivityAddVideoToPlayList;
import com.prisario.music.activity.video.VideoPlayListSeconderyEditActivity;
import com.prisario.music.activity.video.VideoSettingsActivity;
import com.lb.library.AndroidUtil;
import com.lb.library.MainHandler;
import com.lb.library.ToastUtil;
import com.lb.library.thread.TaskExecutor;

import app.equalizer.model.Cursor2;
import app.event.EventBus;
import app.media.playlist.MediaDatabase;
import app.overlay.MediaUtils;
import app.overlay.VideoPlayOpener;
import app.popup.ListPopup;
import app.popup.PopupItem;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class VideoPlaylistMenu extends ListPopup<BaseActivity> {
    /**
     * Playlist the menu works on; loadItems calls getId on it with no null check.
     */
    private MediaSet mediaSet;

    public VideoPlaylistMenu(BaseActivity activity, MediaSet mediaSet) {
        super(activity, false);
        this.mediaSet = mediaSet;
        initContentView();
    }

    @Override
    protected List<PopupItem> loadItems() {
        List<PopupItem> items = new ArrayList<>();
        items.add(PopupItem.create(R.string.add_videos));
        items.add(PopupItem.create(R.string.main_menu_select));
        items.add(PopupItem.createCheckable(R.string.view_as));
        // no sorting for the recently played set (id -2)
        if (mediaSet.getId() != -2) {
            items.add(PopupItem.createCheckable(R.string.sort_by));
        }
        items.add(PopupItem.create(R.string.video_menu_refresh));
        return items;
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        // Closed before dispatch on every path.
        popupWindow.dismiss();
        ListPopup popup;
        switch (item.getId()) {
            case R.string.add_videos:
                // Opens the add-videos screen aimed at this playlist.
                ActivityAddVideoToPlayList.start3(activity, mediaSet);
                break;
            case R.string.main_menu_select:
                // Checks on the calling thread that the playlist holds videos (media type 1)
                // before opening the selection editor; an empty playlist shows a toast instead.
                if (MediaDatabase.queryItemsInSet(1, mediaSet, false).isEmpty()) {
                    ToastUtil.show(activity, R.string.no_video_file_tips_main);
                } else {
                    VideoPlayListSeconderyEditActivity.start(activity, mediaSet);
                }
                break;
            case R.string.video_left_menu_setting:
                AndroidUtil.start(activity, VideoSettingsActivity.class);
                break;
            case R.string.video_menu_last_play:
                TaskExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Takes the first item of the recently played set (id -2) and queues it
                        // with the other videos of its folder; an empty set only shows a toast.
                        List<MediaItem> list = MediaDatabase.queryItemsInSet(1, new MediaSet(-2), true);
                        if (list.isEmpty()) {
                            ToastUtil.show(VideoPlaylistMenu.this.activity, R.string.none_last_play_video);
                        } else {
                            MediaItem mediaItem = list.get(0);
                            final List folderItems = MediaUtils.getSameFolderItems(mediaItem);
                            final MediaItem startItem = mediaItem;
                            // The player opens on the main thread; folderItems and startItem are
                            // final so the inner Runnable can capture them.
                            MainHandler.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    VideoPlayOpener.playVideoAfterAd(VideoPlaylistMenu.this.activity, folderItems, startItem);
                                }
                            });
                        }
                    }
                });
                break;
            case R.string.video_menu_refresh:
                EventBus.getInstance().post(new Cursor2());
                break;
            case R.string.view_as:
                // Type 1 is passed, which is not 0, so the view-style popup keeps its full-title
                // option here.
                popup = new ViewAsMenu(activity, 1);
                popup.show3(anchorView);
                break;
            case R.string.sort_by:
                // Playlists use VideoSortMenu2 for ordering, with no type check.
                popup = new VideoSortMenu2(activity);
                popup.show3(anchorView);
                break;
        }
    }
}
