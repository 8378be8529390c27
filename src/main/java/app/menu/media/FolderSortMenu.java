/*
 * Popup menu for choosing the folder list's sort order, backed by the folder sort style and
 * reverse flag in MusicPreferences. loadItems() marks the stored choice with check marks.
 * onItemSelected() dismisses the popup and picks a style and direction. applySort() saves them and
 * posts a FilterState event on the EventBus.
 */
package app.menu.media;

import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.popup.EndAlignedPopup;
import app.popup.PopupItem;
import app.overlay.MusicPreferences;
import app.wrap.item.FilterState;
import app.event.EventBus;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * 文件夹列表排序 菜单
 *
 */
public class FolderSortMenu extends EndAlignedPopup<BaseActivity> {

    public FolderSortMenu(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    protected void onItemSelected(final PopupItem item) {
        dismiss();
        switch (item.getId()) {
            case R.string.sort_title:
                applySort("music_folder_name", false);
                break;
            case R.string.sort_track_number:
                applySort("music_folder_amount", false);
                break;
            case R.string.sort_add_time:
                applySort("music_folder_date", false);
                break;
            case R.string.sort_title_reverse:
                applySort("music_folder_name", true);
                break;
            case R.string.sort_reverse_all:
                // Flips the stored direction and passes a null style, so the current style stays;
                // choosing reverse-all twice restores the original order.
                applySort(null, !MusicPreferences.getInstance().isFolderSortReverse());
                break;
            default:
                break;
        }
    }

    @Override
    protected List<PopupItem> loadItems() {
        String sortName = MusicPreferences.getInstance().getFolderName();
        boolean sortReverse = MusicPreferences.getInstance().isFolderSortReverse();
        List<PopupItem> popupItems = new ArrayList<>();
        popupItems.add(PopupItem.createDivider(R.string.sort_by));
        // The two name entries are told apart by the reverse flag, while the amount and date
        // entries are checked in either direction, so reversing "music_folder_date" keeps that
        // entry checked.
        popupItems.add(PopupItem.createChecked(R.string.sort_title, "music_folder_name".equals(sortName) && !sortReverse));
        popupItems.add(PopupItem.createChecked(R.string.sort_title_reverse, "music_folder_name".equals(sortName) && sortReverse));
        popupItems.add(PopupItem.createChecked(R.string.sort_track_number, "music_folder_amount".equals(sortName)));
        popupItems.add(PopupItem.createChecked(R.string.sort_add_time, "music_folder_date".equals(sortName)));
        popupItems.add(PopupItem.create(R.string.sort_reverse_all));
        return popupItems;
    }

    /**
     * 排序
     */
    private static void applySort(String sortName, boolean reverse) {
        if (sortName != null) {
            MusicPreferences.getInstance().setFolderSortStyle(sortName);
        }
        // Reverse is written on every call, so a fixed style other than the reversed name sets it
        // back to false. The event goes out only after both preferences are saved.
        MusicPreferences.getInstance().setFolderSortReverse(reverse);
        EventBus.getInstance().post(FilterState.of(0, -1));
    }
}
