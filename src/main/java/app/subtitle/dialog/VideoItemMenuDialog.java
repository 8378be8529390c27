/*
 * Two-entry popup for a media item group. Delete hands the whole group to MediaDialogs'
 * single-duplicate delete dialog, and info opens VideoInfoDialog for the group's head item only.
 */
package app.subtitle.dialog;

import com.prisario.mediaplayer.entity.MediaItemGroup;
import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.popup.EndAlignedPopup;
import app.popup.PopupItem;

import video.player.mediaplayer.hdvideoplayer.R;

public class VideoItemMenuDialog extends EndAlignedPopup<BaseActivity> {

    /**
     * Shares its name with onItemSelected's parameter, so that method reaches the group through
     * this.item.
     */
    private MediaItemGroup item;

    public VideoItemMenuDialog(BaseActivity activity, MediaItemGroup item) {
        super(activity, true);
        this.item = item;
    }

    @Override
    protected List<PopupItem> loadItems() {
        List<PopupItem> list = new ArrayList<>();
        {
            list.add(PopupItem.create(R.string.video_delete));
            list.add(PopupItem.create(R.string.video_info));
        }
        return list;
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        // The popup closes before either action starts.
        popupWindow.dismiss();
        switch (item.getId()) {
            case R.string.video_delete:
                MediaDialogs.showDeleteSingleDuplicateDialog(activity, this.item);
                break;
            case R.string.video_info:
                VideoInfoDialog.newInstance(this.item.getHeadItem()).show(activity.getSupportFragmentManager(), null);
                break;
        }
    }
}
