/*
 * Shows the overflow menu for one song, offering removal from the playback queue alongside
 * playlist, share, ringtone, delete and track-info entries. The item's isFlagged state trims the
 * list: a flagged item loses add to list, share and ringtone. onItemSelected dismisses first and
 * handles the picker and ringtone inline, then returns. Delete and track info build dialogs that
 * are shown through the activity's fragment manager.
 */
package app.menu.media;

import com.prisario.music.activity.base.BaseDialog;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.mediaplayer.player.module.AudioController;

import app.dialog.CommonDialog;
import app.dialog.MusicDetailDialog;
import app.media.dialog.action.ActionParams;
import app.overlay.RingtoneHelper;
import app.popup.EndAlignedPopup;
import app.popup.PopupItem;
import app.intent.UiUtils;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * 单曲的更多操作菜单
 */
public class SingleItemMorePopup extends EndAlignedPopup<BaseActivity> {

    private MediaItem mediaItem;

    public SingleItemMorePopup(BaseActivity activity, MediaItem mediaItem) {
        super(activity, false);
        this.mediaItem = mediaItem;
        initContentView();
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        dismiss();
        BaseDialog dialog = null;
        switch (item.getId()) {
            case R.string.add_to_list: {
                // The picker opens only when the throttle accepts the click. Otherwise the tap
                // just closes the menu.
                if (app.intent.ClickThrottle.shouldAcceptClick()) {
                    ActivityPlaylistSelect.start(activity, mediaItem);
                }
                return;
            }
            case R.string.dlg_ringtone: {
                RingtoneHelper.setAsRingtone(activity, mediaItem.getParentId());
                return;
            }
            case R.string.video_delete: {
                ActionParams params = new ActionParams();
                params.setItem(mediaItem);
                // Action 1 carries only the item, with no set.
                dialog = CommonDialog.newInstanceWithData(1, params);
                break;
            }
            case R.string.share: {
                UiUtils.shareItem(activity, mediaItem);
                break;
            }
            case R.string.edit_track_info: {
                dialog = MusicDetailDialog.newInstance(mediaItem);
                break;
            }
            case R.string.remove_from_queue: {
                // Removal goes straight to the shared AudioController. The dialog stays null, so
                // nothing follows.
                AudioController.getInstance().removeItem(mediaItem);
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
        // A flagged item gets three entries: remove from queue, delete and edit info. An unflagged
        // item also gets add to list, share and ringtone, which makes six entries.
        if (!mediaItem.isFlagged()) {
            items.add(PopupItem.create(R.string.add_to_list));
        }
        items.add(PopupItem.create(R.string.remove_from_queue));
        if (!mediaItem.isFlagged()) {
            items.add(PopupItem.create(R.string.share));
            items.add(PopupItem.create(R.string.dlg_ringtone));
        }
        items.add(PopupItem.create(R.string.video_delete));
        items.add(PopupItem.create(R.string.edit_track_info));
        return items;
    }
}
