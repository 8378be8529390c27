/*
 * Popup for choosing how folders are sorted, with the choice stored in PlayerPrefs. loadItems
 * marks the stored style as checked. onItemSelected saves either a new style or a toggled reverse
 * flag, then posts FilterState.of(1, -1) so subscribers can reorder.
 */
package app.subtitle.dialog;

import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.event.EventBus;
import app.wrap.item.FilterState;
import app.overlay.PlayerPrefs;
import app.popup.ListPopup;
import app.popup.PopupItem;
import video.player.mediaplayer.hdvideoplayer.R;

public class VideoSortMenu extends ListPopup<BaseActivity> {


    public VideoSortMenu(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        popupWindow.dismiss();
        // Choosing a style saves it and resets reverse to false. reverse_all keeps the style and
        // flips the stored flag. Example: with reverse on, picking sort_date stores the date style
        // with reverse off, while picking reverse_all leaves the style unchanged and stores
        // reverse off.
        String folderSort = null;
        boolean folderSortReverse = false;
        switch (item.getId()) {
            case R.string.sort_name:
                folderSort = "video_folder_name";
                break;
            case R.string.sort_date:
                folderSort = "video_folder_date";
                break;
            case R.string.sort_amount:
                folderSort = "video_folder_amount";
                break;
            case R.string.reverse_all:
                popupWindow.dismiss();
                folderSort = null;
                folderSortReverse = !PlayerPrefs.getInstance().isFolderSortReverse();
                break;
            default:
                return;
        }
        // folderSort stays null only for reverse_all, so that choice leaves the stored style
        // untouched.
        if (folderSort != null) {
            PlayerPrefs.getInstance().setFolderSortStyle(folderSort);
        }
        PlayerPrefs.getInstance().setFolderSortReverse(folderSortReverse);
        // The event is posted for every handled entry; unknown ids return earlier, before any
        // preference is written.
        EventBus.getInstance().post(FilterState.of(1, -1));
    }

    @Override
    protected List<PopupItem> loadItems() {
        List<PopupItem> items = new ArrayList<>();
        // A divider header comes first and reverse_all comes last, with the three sort styles
        // between them.
        items.add(PopupItem.createDivider(R.string.sort_by));
        String folderSortStyle = PlayerPrefs.getInstance().getFolderSortStyle();
        // If the stored style matches none of the three strings, no sort rows are added and only
        // the header and reverse entry remain.
        switch (folderSortStyle) {
            case "video_folder_amount": {
                items.add(PopupItem.create(R.string.sort_name));
                items.add(PopupItem.create(R.string.sort_date));
                items.add(PopupItem.createChecked(R.string.sort_amount, true));
                break;
            }
            case "video_folder_date":
                items.add(PopupItem.create(R.string.sort_name));
                items.add(PopupItem.createChecked(R.string.sort_date, true));
                items.add(PopupItem.create(R.string.sort_amount));
                break;
            case "video_folder_name":
                items.add(PopupItem.createChecked(R.string.sort_name, true));
                items.add(PopupItem.create(R.string.sort_date));
                items.add(PopupItem.create(R.string.sort_amount));
                break;
        }
        items.add(PopupItem.create(R.string.reverse_all));
        return items;
    }

}
