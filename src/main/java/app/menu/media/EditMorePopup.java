/*
 * Shows a two-entry menu for items selected inside a media set: the first entry removes or deletes
 * them, the second shares them. The set's id picks the label of the first entry in loadItems, and
 * onItemSelected uses that label to decide which CommonDialog action code to send. Each selection
 * dismisses the popup before acting. Placement comes from getLocation together with RIGHT|TOP
 * gravity.
 */
package app.menu.media;

import android.view.Gravity;
import android.view.View;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.DensityUtils;

import app.dialog.CommonDialog;
import app.intent.UiUtils;
import app.media.dialog.action.ActionParams;
import app.popup.ListPopup;
import app.popup.PopupItem;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * 更多操作菜单
 */
public class EditMorePopup extends ListPopup<BaseActivity> {
    private MediaSet mediaSet;
    private ArrayList<MediaItem> mediaItems;

    /**
     * Both fields are assigned before initContentView, so any item loading it triggers can already
     * read mediaSet.
     */
    public EditMorePopup(BaseActivity activity, MediaSet mediaSet, ArrayList<MediaItem> mediaItems) {
        super(activity, false);
        this.mediaSet = mediaSet;
        this.mediaItems = mediaItems;
        initContentView();
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        dismiss();
        switch (item.getId()) {
            case R.string.video_delete: {
                ActionParams params = new ActionParams();
                params.setItems(mediaItems);
                // Action code 1 receives only the items. The remove case below also passes the
                // set.
                CommonDialog.newInstanceWithData(1, params).show(activity.getSupportFragmentManager(), null);
                break;
            }
            case R.string.remove_from_list: {
                ActionParams params = new ActionParams();
                params.setItems(mediaItems);
                params.setSet(mediaSet);
                CommonDialog.newInstanceWithData(2, params).show(activity.getSupportFragmentManager(), null);
                break;
            }
            case R.string.share: {
                // More than one item goes to the multi-item share. Exactly one item goes to the
                // single-item share.
                boolean share = mediaItems.size() > 1;
                if (share) {
                    UiUtils.shareItems(activity, mediaItems);
                } else {
                    UiUtils.shareItem(activity, mediaItems.get(0));
                }
                break;
            }
        }
    }

    @Override
    protected List<PopupItem> loadItems() {
        List<PopupItem> items = new ArrayList<>();
        // Ids -2 and -11 and every positive id get "remove from list", which is handled as action
        // 2 with the set. Every other id, including 0, gets a plain delete as action 1. For
        // example, id 5 gives remove and id -3 gives delete.
        int deleteStringId = -2 == mediaSet.getId() || -11 == mediaSet.getId() || mediaSet.getId() > 0 ? R.string.remove_from_list : R.string.video_delete;
        items.add(PopupItem.create(deleteStringId));
        items.add(PopupItem.create(R.string.share));
        return items;
    }

    @Override
    protected int[] getLocation(View v) {
        // 右上角
        int offset = DensityUtils.dp2px(activity, 48) * 2 + 10;
        int[] position = new int[2];
        v.getLocationOnScreen(position);
        // x is forced to 0, so horizontal placement is left to RIGHT gravity. y is the anchor's
        // top minus the offset. If 48dp converts to 144 px, the offset is 144*2+10 = 298 px above
        // the anchor.
        position[0] = 0;
        position[1] = position[1] - offset;
        return position;
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.EditMorePopupAnim;
    }

    @Override
    protected int getGravity() {
        return Gravity.RIGHT | Gravity.TOP;
    }
}
