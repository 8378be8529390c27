/*
 * Popup menu of actions for a single video. loadItems chooses the entries from the item's flagged
 * state and the set id, and onItemSelected dismisses the popup and dispatches on the entry's
 * string resource id. Most actions hand off at once to dialogs, activities or helpers. Delete,
 * subtitle and info instead build a BaseDialog, which is shown through the activity's fragment
 * manager after the switch. Cut and edit first check the app wall for an uninstalled gift with a
 * fixed package name, and removing the item from its set runs on a background executor. The
 * fromPrivate constructor argument is not stored.
 */
package app.subtitle.dialog;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import com.prisario.appwall.AppWallManager;
import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.display.GiftDisplay;
import com.prisario.appwall.gift.filter.GiftFilter;
import com.prisario.music.activity.base.BaseDialog;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.player.module.MusicUtil;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.video.MainActivity;
import com.prisario.music.activity.video.VideoCutActivity;
import com.prisario.music.activity.video.VideoPlayListActivity;
import com.lb.library.ToastUtil;
import com.lb.library.thread.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

import app.event.EventBus;
import app.media.playlist.MediaDatabase;
import app.wrap.item.FilterState;
import app.overlay.AppInstallChecker;
import app.overlay.MediaUtils;
import app.overlay.VideoPlayOpener;
import app.popup.EndAlignedPopup;
import app.popup.PopupItem;
import app.dialog.CommonDialog;
import app.media.dialog.action.ActionParams;
import app.intent.AdHelper;
import app.intent.UiUtils;
import video.player.mediaplayer.hdvideoplayer.R;

public class VideoItemMenu extends EndAlignedPopup<BaseActivity> {
    /**
     * mediaSet supplies the set id and title context, mediaItems is the list handed to playback,
     * and mediaItem is the video the menu acts on.
     */
    private MediaSet mediaSet;
    private List<MediaItem> mediaItems;
    private MediaItem mediaItem;

    public VideoItemMenu(BaseActivity activity, MediaSet mediaSet, List<MediaItem> mediaItems, MediaItem mediaItem, boolean fromPrivate) {
        super(activity, false);
        this.mediaSet = mediaSet;
        this.mediaItems = mediaItems;
        this.mediaItem = mediaItem;
        initContentView();
    }

    private boolean isAllVideosFolder() {
        // True only for set id -1 shown inside MainActivity; the result is passed to the lock
        // dialog.
        return mediaSet.getId() == -1 && activity instanceof MainActivity;
    }

    // Check if editor is installed; if not, try to open from app wall or fallback
    private boolean ensureEditorInstalled(Activity activity) {
        // A true result means the caller may launch the editor component. A false result means a
        // gift page or the app wall was opened instead, and the caller must not start the editor.
        boolean installed = AppInstallChecker.isAppInstalled(activity, "media.moviestudio.video.maker");

        if (installed) {
            return true;
        }

        // Try to open from app wall
        GiftEntity gift = AppWallManager.getInstance().getGiftManager()
                .findGift(new GiftFilter<GiftEntity>() {
                    @Override
                    public GiftEntity filter(List<GiftEntity> list) {
                        // Returns the first gift that is not installed and whose package name
                        // equals "veditorMaker", or null when the list has no match.
                        for (GiftEntity giftEntity : list) {
                            if (!giftEntity.isInstalled()
                                    && "veditorMaker".equals(giftEntity.getPackageName())) {
                                return giftEntity;
                            }
                        }
                        return null;
                    }
                });

        if (gift != null) {
            // The gift is opened with a null follow-up action, so the editor is not launched
            // afterwards even if the user installs it from there.
            GiftDisplay.open(activity, gift, null);
            return false;
        }

        if (!installed) {
            // The app wall is shown on the popup's own activity field rather than on the method
            // parameter.
            AppWallManager.getInstance().showAppWall(this.activity);
            return false;
        }

        return true;

    }

    /**
     * Runs the same gift search as ensureEditorInstalled. When a gift is found, the action is
     * handed to GiftDisplay.open to run. When no gift is found, the action runs immediately on the
     * calling thread.
     */
    private void showGiftThen(Activity activity, Runnable action) {
        GiftEntity gift = AppWallManager.getInstance().getGiftManager()
                .findGift(new GiftFilter<GiftEntity>() {
                    @Override
                    public GiftEntity filter(List<GiftEntity> list) {
                        for (GiftEntity giftEntity : list) {
                            if (!giftEntity.isInstalled()
                                    && "veditorMaker".equals(giftEntity.getPackageName())) {
                                return giftEntity;
                            }
                        }
                        return null;
                    }
                });
        if (gift != null) {
            GiftDisplay.open(activity, gift, action);
        } else {
            action.run();
        }
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        // Each case either finishes its own work and returns, or assigns dialog and breaks. The
        // default case returns, so dialog is read only after it has been assigned.
        popupWindow.dismiss();
        BaseDialog dialog;
        switch (item.getId()) {
            case R.string.add_to_list:
                VideoPlayListActivity.startWithItem(activity, mediaItem);
                return;
            case R.string.play:
                // The set and item title is recorded as the play source before playback starts,
                // and the full list is passed along so playback can continue past this item.
                AudioController.getInstance().setPlaySource(MediaUtils.getSetTitle(mediaSet, mediaItem));
                VideoPlayOpener.doVideoItemClicked(activity, mediaItems, mediaItem);
                return;
            case R.string.play_as_audio: {
                AudioController.getInstance().setPlaySource(MediaUtils.getSetTitle(mediaSet, mediaItem));
                VideoPlayOpener.playVideoList(activity, mediaItems, mediaItem);
                return;
            }
            case R.string.hide_video:
                // Passes 1 and whether this is the set with id -1 in MainActivity.
                MediaDialogs.showLockSingleDialog(activity, mediaItem, 1, isAllVideosFolder());
                return;
            case R.string.cancel_hide:
                MediaDialogs.showUnhideSingleDialog(activity, mediaItem, 1);
                return;
            case R.string.video_delete: {
                ActionParams params = new ActionParams();
                params.setItem(mediaItem);
                // The delete confirmation carries only this item in its params; it is shown by the
                // shared call after the switch.
                dialog = CommonDialog.newInstanceWithData(1, params);
                break;
            }
            case R.string.rename:
                MediaDialogs.showRenameVideoDialog(activity, mediaItem);
                return;
            case R.string.share:
                UiUtils.shareItem(activity, mediaItem);
                return;
            case R.string.cut_video:
                showGiftThen(activity, new Runnable() {
                    @Override
                    public void run() {
                        // Cutting requires SDK level 18 or higher; on older levels only a toast is
                        // shown. Audio playback is paused before the cut screen opens, and the
                        // ad-pending flag is set only for set id -1 inside MainActivity.
                        if (Build.VERSION.SDK_INT >= 18) {
                            if (AudioController.getInstance().isPlaying()) {
                                AudioController.getInstance().pausePlayback();
                            }
                            VideoCutActivity.start(activity, mediaItem);
                            if (activity instanceof MainActivity && mediaSet.getId() == -1) {
                                AdHelper.setAdPending(true);
                            }
                        } else {
                            ToastUtil.show(activity, R.string.version_error);
                        }
                    }
                });
                return;
            case R.string.edit_video: {
                if (ensureEditorInstalled(activity)) {

                    // Starts an explicit component with the video's file path as an extra. This
                    // point is reached only when ensureEditorInstalled returned true.
                    ComponentName component = new ComponentName("media.moviestudio.video.maker",
                            "com.prisario.videoeditor.activity.EditorActivity");
                    Intent i = new Intent();
                    i.putExtra("videomaker_extra_path", mediaItem.getFilePath());
                    i.setComponent(component);
                    activity.startActivity(i);
                }
                return;
            }

            case R.string.subtitle: {
                dialog = SubtitleSettingDialog.newInstance(mediaItem);
                break;
            }
            case R.string.video_info:
                dialog = VideoInfoDialog.newInstance(mediaItem);
                break;
            case R.string.video_remove: {
                // The database move runs on an executor thread. On success it posts
                // FilterState.of(1, set id) so that subscribers can refresh the set; a toast
                // reports either outcome.
                TaskExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean succeed = MediaDatabase.moveItemsToSet(mediaSet.getId(), MusicUtil.singletonList(mediaItem));
                        if (succeed) {
                            ToastUtil.show(activity, R.string.remove_success);
                            EventBus.getInstance().post(FilterState.of(1, mediaSet.getId()));
                        } else {
                            ToastUtil.show(activity, R.string.remove_fail);
                        }
                    }
                });
                return;
            }
            default:
                return;
        }
        // Reached only from the delete, subtitle and info cases, each of which assigns dialog.
        dialog.show(activity.getSupportFragmentManager(), null);
    }

    @Override
    protected List<PopupItem> loadItems() {
        List<PopupItem> items = new ArrayList<>();
        items.add(PopupItem.create(R.string.play));
        // Flagged items get only play, unhide, delete and info. Unflagged items get the full
        // action list.
        if (mediaItem.isFlagged()) {
            items.add(PopupItem.create(R.string.cancel_hide));
            items.add(PopupItem.create(R.string.video_delete));
        } else {
            items.add(PopupItem.create(R.string.add_to_list));
            items.add(PopupItem.create(R.string.play_as_audio));
            items.add(PopupItem.create(R.string.rename));
            items.add(PopupItem.create(R.string.cut_video));

            items.add(PopupItem.create(R.string.edit_video));
            items.add(PopupItem.create(R.string.hide_video));
            items.add(PopupItem.create(R.string.subtitle));
            // The remove entry appears only for set id -2 or for positive ids. For example, id 5
            // shows it and id -1 does not.
            if (mediaSet.getId() == -2 || mediaSet.getId() > 0) {
                items.add(PopupItem.create(R.string.video_remove));
            }
            items.add(PopupItem.create(R.string.video_delete));
            items.add(PopupItem.create(R.string.share));
        }

        // Info is added in both branches and is always the last entry.
        items.add(PopupItem.create(R.string.video_info));
        return items;
    }
}
