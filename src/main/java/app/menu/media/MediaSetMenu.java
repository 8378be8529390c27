/*
 * Popup menu of actions on one MediaSet. loadItems() chooses its entries from the set's id, from
 * whether pinned shortcuts are supported and from whether the host is MainActivity.
 * onItemSelected() dismisses the popup and then either acts at once or builds a Runnable. The
 * Runnable is used for play next, clear, add to queue and add to playlist; it queries
 * MediaDatabase on BackgroundExecutor and posts the UI step back through MainHandler.
 */
package app.menu.media;

import android.text.TextUtils;

import androidx.core.content.pm.ShortcutManagerCompat;

import com.prisario.mediaplayer.entity.AlbumData;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.activity.ActivityDriveMode;
import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.SettingActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.video.MainActivity;
import com.lb.library.AndroidUtil;
import app.intent.ClickThrottle;
import com.lb.library.MainHandler;
import com.lb.library.ToastUtil;

import app.popup.ListPopup;
import app.popup.PopupItem;
import app.media.playlist.BackgroundExecutor;
import app.media.playlist.MediaDatabase;
import app.media.dialog.action.ActionParams;
import app.dialog.AlbumArtworkDialog;
import app.dialog.CommonDialog;
import app.dialog.NewPlaylistDialog;
import app.intent.ShortcutUtil;
import app.intent.UiUtils;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * 媒体集合右侧 菜单
 *
 */
public class MediaSetMenu extends ListPopup<BaseActivity> {

    /**
     * The set every action targets; only the select entry checks it for null.
     */
    private MediaSet mediaSet;

    public MediaSetMenu(BaseActivity activity, MediaSet mediaSet) {
        super(activity, false);
        this.mediaSet = mediaSet;
        // Built after mediaSet is stored, because loadItems() reads the set's id.
        initContentView();
    }

    @Override
    protected void onItemSelected(final PopupItem item) {
        dismiss();
        // Holds the database work of the chosen action. It stays null for actions that finish on
        // the UI thread and is handed to BackgroundExecutor after the switch.
        Runnable runnable = null;
        switch (item.getId()) {
            case R.string.select:
                if (mediaSet == null) {
                    ToastUtil.show(activity, R.string.list_is_empty);
                } else {
                    ActivityEdit.start(activity, mediaSet, null);
                }
                break;
            case R.string.shuffle_all:
                AudioController.getInstance().playSet(mediaSet, null);
                break;
            case R.string.add_songs:
                ActivityMusicSelect.start2(activity, mediaSet);
                break;
            case R.string.play_next: {
                // Loads the set's items in the background, then inserts them after the current
                // song through AudioController on the main thread.
                runnable = () -> {
                    List<MediaItem> mediaItems = MediaDatabase.queryItemsInSet(0, mediaSet, true);
                    MainHandler.getInstance().post(() -> AudioController.getInstance().insertNextItems(mediaItems));
                };
            }
            break;
            case R.string.clear:
                runnable = () -> {
                    // Counts the items first. An empty set only shows a toast; otherwise a
                    // CommonDialog, built with the set in ActionParams, asks for confirmation.
                    int count = MediaDatabase.countSetItems(mediaSet);
                    MainHandler.getInstance().post(() -> {
                        if (count == 0) {
                            ToastUtil.show(activity, R.string.list_is_empty);
                        } else {
                            ActionParams params = new ActionParams();
                            params.setSet(mediaSet);
                            CommonDialog.newInstanceWithData(4, params).show(activity.getSupportFragmentManager(), null);
                        }
                    });
                };
                break;
            case R.string.add_to_queue:
                runnable = () -> {
                    // Example: a set with 12 items shows the enqueue message formatted with 12 and
                    // then appends all 12 to the queue, while 0 items only shows list_is_empty.
                    List<MediaItem> mediaItems = MediaDatabase.queryItemsInSet(0, mediaSet, true);
                    MainHandler.getInstance().post(() -> {
                        if (mediaItems.size() == 0) {
                            ToastUtil.show(activity, R.string.list_is_empty);
                        } else {
                            ToastUtil.show(activity, activity.getString(R.string.enqueue_msg_count, mediaItems.size()));
                            AudioController.getInstance().enqueueItems(mediaItems);
                        }
                    });
                };
                break;
            case R.string.add_to_list:
                // A throttled repeat click returns before any runnable is built, so no query runs
                // and only one playlist picker can open.
                if (!ClickThrottle.shouldAcceptClick()) return;
                runnable = () -> {
                    List<MediaItem> mediaItems = MediaDatabase.queryItemsInSet(0, mediaSet, true);
                    MainHandler.getInstance().post(() -> {
                        if (mediaItems.size() == 0) {
                            ToastUtil.show(activity, R.string.list_is_empty);
                        } else {
                            ActivityPlaylistSelect.startForResult(activity, mediaItems, 0);
                        }
                    });
                };
                break;
            case R.string.add_to_home_screen:
                ShortcutUtil.addToHomeScreen(activity, mediaSet);
                break;
            case R.string.sort_by:
                // The sort submenu opens on the same anchorView as this popup.
                new MediaSetSortMenu(activity, mediaSet).show(anchorView);
                break;
            case R.string.rename:
                NewPlaylistDialog.newInstanceWithSet(mediaSet, 1, 0).show(activity.getSupportFragmentManager(), null);
                break;
            case R.string.dlg_manage_artwork:
                AlbumArtworkDialog.newInstance(new AlbumData(mediaSet)).show(activity.getSupportFragmentManager(), null);
                break;
            case R.string.equalizer:
                AndroidUtil.start(activity, ActivityEqualizer.class);
                break;
            case R.string.drive_mode:
                ActivityDriveMode.start(activity);
                break;
            case R.string.video_left_menu_setting:
                AndroidUtil.start(activity, SettingActivity.class);
                break;
            default:
                break;
        }
        if (runnable != null) {
            BackgroundExecutor.execute(runnable);
        }
    }

    @Override
    protected List<PopupItem> loadItems() {
        List<PopupItem> popupItems = new ArrayList<>();
        popupItems.add(PopupItem.create(R.string.select));
        popupItems.add(PopupItem.create(R.string.shuffle_all));
        // Sets with id -1 get no play next, add to queue, add to playlist or home screen shortcut
        // entries.
        boolean showPlayOrder = mediaSet.getId() != -1;
        if (showPlayOrder) popupItems.add(PopupItem.create(R.string.play_next));
        // Example: id 1 gets add songs but not rename, which needs -5, -4, -8 or an id above 1; id
        // 3 gets both.
        if (mediaSet.getId() >= 1) popupItems.add(PopupItem.create(R.string.add_songs));
        if (mediaSet.getId() != -2 && mediaSet.getId() != -11) {
            popupItems.add(PopupItem.createCheckable(R.string.sort_by));
        }
        if (mediaSet.getId() == -5 || mediaSet.getId() == -4 || mediaSet.getId() == -8 || mediaSet.getId() > 1) {
            popupItems.add(PopupItem.create(R.string.rename));
        }
        if (mediaSet.getId() == -5 || mediaSet.getId() == -4 || mediaSet.getId() == -8 || mediaSet.getId() == -6) {
            popupItems.add(PopupItem.create(R.string.dlg_manage_artwork));
        }
        if (mediaSet.getId() != -1) {
            popupItems.add(PopupItem.create(R.string.add_to_queue));
            popupItems.add(PopupItem.create(R.string.add_to_list));
        }
        // The shortcut entry also needs a launcher that accepts pinned shortcuts, as reported by
        // ShortcutManagerCompat.
        if (showPlayOrder && ShortcutManagerCompat.isRequestPinShortcutSupported(activity)) popupItems.add(PopupItem.create(R.string.add_to_home_screen));

        // The clear entry appears only when UiUtils returns a non-empty label for this set, and
        // that label replaces the entry's title.
        String label = UiUtils.getClearLabel(activity, mediaSet);
        if (!TextUtils.isEmpty(label)) {
            PopupItem clearItem = PopupItem.create(R.string.clear);
            clearItem.setTitle(label);
            popupItems.add(clearItem);
        }
        // The drive mode, equalizer and settings entries are added only when the host activity is
        // MainActivity.
        if (activity instanceof MainActivity) {
            popupItems.add(PopupItem.create(R.string.drive_mode));
            popupItems.add(PopupItem.create(R.string.equalizer));
            popupItems.add(PopupItem.create(R.string.video_left_menu_setting));
        }
        return popupItems;
    }
}
