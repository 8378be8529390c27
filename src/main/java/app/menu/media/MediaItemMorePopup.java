/*
 * Shows the overflow menu for a single song, with entries that depend on the id of the set the
 * song is shown in. loadItems adds the two queue entries first. It then adds a reduced list for
 * set id -14 or the full list otherwise, and ends with a remove or delete entry chosen by the same
 * id rule as the multi-select menu. onItemSelected dismisses first. Each case either acts directly
 * and returns, or assigns a dialog that the shared code at the end shows through the activity's
 * fragment manager.
 */
package app.menu.media;

import com.prisario.music.activity.base.BaseDialog;
import com.prisario.mediaplayer.entity.AlbumData;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.ActivityAudioEditor;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.mediaplayer.player.module.AudioController;

import app.dialog.AlbumArtworkDialog;
import app.dialog.CommonDialog;
import app.dialog.MusicDetailDialog;
import app.intent.UiUtils;
import app.media.dialog.action.ActionParams;
import app.overlay.RingtoneHelper;
import app.popup.EndAlignedPopup;
import app.popup.PopupItem;
import app.subtitle.dialog.MediaDialogs;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * 单曲的更多操作菜单
 */
public class MediaItemMorePopup extends EndAlignedPopup<BaseActivity> {

    private MediaItem mediaItem;
    private MediaSet mediaSet;

    public MediaItemMorePopup(BaseActivity activity, MediaItem mediaItem, MediaSet mediaSet, boolean isVideo) {
        super(activity, false);
        this.mediaItem = mediaItem;
        this.mediaSet = mediaSet;
        initContentView();
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        dismiss();
        // Stays null for actions handled inline. Only cases that assign it lead to the show call
        // below.
        BaseDialog dialog = null;
        switch (item.getId()) {
            case R.string.dlg_ringtone: {
                RingtoneHelper.setAsRingtone(activity, mediaItem.getParentId());
                return;
            }
            case R.string.play_next: {
                AudioController.getInstance().insertNextItem(mediaItem);
                return;
            }
            case R.string.add_to_queue: {
                AudioController.getInstance().enqueueItem(mediaItem);
                return;
            }
            case R.string.add_to_list: {
                // The playlist picker starts only when the throttle accepts the click. A rejected
                // click just closes the menu.
                if (app.intent.ClickThrottle.shouldAcceptClick()) {
                    ActivityPlaylistSelect.start(activity, mediaItem);
                }
                return;
            }

            case R.string.edit_track_info: {
                dialog = MusicDetailDialog.newInstance(mediaItem);
                break;
            }
            case R.string.audio_editor_title: {
                ActivityAudioEditor.launch(activity, mediaItem);
                break;
            }
            case R.string.share: {
                UiUtils.shareItem(activity, mediaItem);
                break;
            }
            case R.string.dlg_manage_artwork: {
                dialog = AlbumArtworkDialog.newInstance(new AlbumData(mediaItem));
                break;
            }
            case R.string.video_remove: {
                ActionParams params = new ActionParams();
                params.setItem(mediaItem);
                params.setSet(mediaSet);
                // Action 2 carries both the item and its set, so removal is tied to this set.
                // Delete below uses action 1 and carries only the item.
                dialog = CommonDialog.newInstanceWithData(2, params);
                break;
            }
            case R.string.hide_video: {
                // Hide and unhide both pass the item's category. Only the hide dialog also gets
                // the false flag.
                MediaDialogs.showLockSingleDialog(activity, mediaItem, mediaItem.getCategory(), false);
                return;
            }
            case R.string.video_delete: {
                ActionParams params = new ActionParams();
                params.setItem(mediaItem);
                dialog = CommonDialog.newInstanceWithData(1, params);
                break;
            }
            case R.string.clean_hide: {
                MediaDialogs.showUnhideSingleDialog(activity, mediaItem, mediaItem.getCategory());
                return;
            }
        }
        // Cases that start an activity or share break out with dialog still null, so nothing extra
        // is shown for them.
        if (dialog != null) {
            dialog.show(activity.getSupportFragmentManager(), null);
        }
    }

    @Override
    protected List<PopupItem> loadItems() {
        List<PopupItem> items = new ArrayList<>();
        items.add(PopupItem.create(R.string.play_next));
        items.add(PopupItem.create(R.string.add_to_queue));
        // Set id -14 gets only unhide and edit-info after the queue entries, so add to list,
        // editor, ringtone, artwork, hide and share never appear for it. For id 7 the list is:
        // play next, queue, add to list, editor, ringtone, artwork, hide, edit info, share, then
        // remove, which makes ten entries.
        if (mediaSet.getId() != -14) {
            items.add(PopupItem.create(R.string.add_to_list));
            items.add(PopupItem.create(R.string.audio_editor_title));
            items.add(PopupItem.create(R.string.dlg_ringtone));
            items.add(PopupItem.create(R.string.dlg_manage_artwork));
            items.add(PopupItem.create(R.string.hide_video));
            items.add(PopupItem.create(R.string.edit_track_info));
            items.add(PopupItem.create(R.string.share));
        } else {
            items.add(PopupItem.create(R.string.clean_hide));
            items.add(PopupItem.create(R.string.edit_track_info));
        }
        // Ids -2 and -11 and positive ids show remove, handled as action 2 with the set. All
        // others, including -14, show delete, handled as action 1.
        int deleteStringId = -2 == mediaSet.getId() || -11 == mediaSet.getId() || mediaSet.getId() > 0 ? R.string.video_remove : R.string.video_delete;
        items.add(PopupItem.create(deleteStringId));
        return items;
    }
}
