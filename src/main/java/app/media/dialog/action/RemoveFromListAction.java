/*
 * Confirms and performs removal of one or more items from the media set in the params. The dialog
 * names the item when there is exactly one and otherwise states the item count. Confirming passes
 * the set id and the items to MediaDatabase.moveItemsToSet on the background executor. It then
 * dismisses open dialogs, shows a toast and notifies the audio controller.
 */
package app.media.dialog.action;

import android.app.Activity;
import android.content.Context;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.lb.library.ListUtil;
import com.lb.library.ToastUtil;

import app.media.playlist.BackgroundExecutor;
import app.media.playlist.MediaDatabase;
import app.intent.MediaSetUtil;

import java.util.List;

import app.dialog.CommonDialog;
import video.player.mediaplayer.hdvideoplayer.R;

public class RemoveFromListAction extends DialogAction {
    public RemoveFromListAction(ActionParams actionParams) {
        super(actionParams);
    }

    @Override
    public void setupDialog(CommonDialog commonDialog) {
        MediaItem mediaItem = this.params.getItem();
        final MediaSet set = this.params.getSet();
        List<MediaItem> items = this.params.getItems();
        // The dialog needs the set plus either an item or an item list; without them it closes at
        // once.
        if ((mediaItem != null || items != null) && set != null) {
            Context context = commonDialog.getActivity();
            // A one-element list is worded like a single item. For example, three items give the
            // count message, built from formatSongCount and lowercased.
            if (mediaItem == null && items.size() == 1) {
                mediaItem = items.get(0);
            }
            String string2 = mediaItem != null ? context.getString(R.string.remove_song_from_list_msg, mediaItem.getTitle()) : context.getString(R.string.remove_songs_from_list_msg, MediaSetUtil.formatSongCount(items.size()).toLowerCase());
            commonDialog.setMessage(string2);
            commonDialog.setTitleRes(R.string.remove);
            commonDialog.setOkTextRes(R.string.remove);
            return;
        }
        commonDialog.dismiss();
    }

    @Override
    public void onDismiss(CommonDialog commonDialog) {
    }

    @Override
    public void onConfirm(CommonDialog commonDialog) {
        commonDialog.dismiss();
        final Activity activity = commonDialog.getActivity();
        showWaiting(activity);
        BackgroundExecutor.execute(new Runnable() {
            public void run() {
                MediaSet set = params.getSet();
                // Here the list takes precedence over the single item, which is the reverse of the
                // precedence used for setupDialog's wording.
                List<MediaItem> items = params.getItems() != null ? params.getItems() : ListUtil.asList(params.getItem());
                MediaDatabase.moveItemsToSet(set.getId(), items);
                // For set id 1, each item's kind is reset to 0, and the audio controller receives
                // the updated items before the list-changed notice.
                if (set.getId() == 1) {
                    for (MediaItem kind : items) {
                        kind.setKind(0);
                    }
                    AudioController.getInstance().updateItems(items);
                }
                refreshLibrary();
                ToastUtil.show(activity, R.string.succeed);
                AudioController.getInstance().notifyListChanged();
            }
        });
    }
}
