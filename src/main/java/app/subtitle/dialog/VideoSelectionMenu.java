/*
 * Popup for a multi-video selection offering add to playlist, share and info, each applied to the
 * whole list passed in. The add entry is omitted for set id -14. Selecting an entry dismisses the
 * popup and then acts on the list.
 */
package app.subtitle.dialog;

import com.prisario.music.activity.base.BaseDialog;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.video.VideoPlayListActivity;

import java.util.ArrayList;
import java.util.List;

import app.popup.ListPopup;
import app.popup.PopupItem;
import app.intent.UiUtils;
import video.player.mediaplayer.hdvideoplayer.R;

public class VideoSelectionMenu extends ListPopup<BaseActivity> {

    private List<MediaItem> mediaItems;

    private MediaSet mediaSet;

    public VideoSelectionMenu(BaseActivity activity, MediaSet mediaSet, List<MediaItem> mediaItems) {
        super(activity, false);
        this.mediaSet = mediaSet;
        this.mediaItems = mediaItems;
        initContentView();
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        popupWindow.dismiss();
        switch (item.getId()) {
            case R.string.add_to_list:
                VideoPlayListActivity.startWithItems(activity, mediaItems);
                break;
            case R.string.share:
                // Share does nothing for a null or empty list. It uses the single-item share for
                // exactly one video and the batch share for more.
                if (mediaItems == null || mediaItems.isEmpty()) {
                    return;
                }
                if (mediaItems.size() == 1) {
                    UiUtils.shareItem(activity, mediaItems.get(0));
                } else {
                    UiUtils.shareItems(activity, mediaItems);
                }
                break;
            case R.string.video_info: {
                // Exactly one video opens the single-item info dialog. Any other size, including
                // zero, opens the details dialog, which receives its own ArrayList copy of the
                // selection.
                BaseDialog dialog = mediaItems.size() == 1 ?
                        VideoInfoDialog.newInstance(mediaItems.get(0)) : VideoDetailsDialog.newInstance(new ArrayList<>(mediaItems));
                dialog.show(activity.getSupportFragmentManager(), null);
                break;
            }
        }
    }

    @Override
    protected List<PopupItem> loadItems() {
        List<PopupItem> items = new ArrayList<>();
        // Only set id -14 hides the add-to-list entry; share and info are always present.
        if (mediaSet.getId() != -14) {
            items.add(PopupItem.create(R.string.add_to_list));
        }
        items.add(PopupItem.create(R.string.share));
        items.add(PopupItem.create(R.string.video_info));
        return items;
    }

}
