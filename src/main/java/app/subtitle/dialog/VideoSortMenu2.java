/*
 * Offers the sort orders for video lists plus a reverse toggle, marking the current order as read
 * from PlayerPrefs. Each choice goes through applySort, which writes the sort style and reverse
 * flag and then posts a FilterState event with 1 and -1 on the EventBus.
 */
package app.subtitle.dialog;

import com.prisario.music.activity.base.BaseActivity;

import app.event.EventBus;
import app.overlay.PlayerPrefs;
import app.popup.ListPopup;
import app.popup.PopupItem;
import app.wrap.item.FilterState;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class VideoSortMenu2 extends ListPopup<BaseActivity> {

    public VideoSortMenu2(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    protected List<PopupItem> loadItems() {
        List<PopupItem> items = new ArrayList<>();
        items.add(PopupItem.createDivider(R.string.sort_by));
        // The stored style picks which of the four orders is checked; a value that matches no case
        // adds no order entries, leaving only the header and the reverse item.
        switch (PlayerPrefs.getInstance().getSortStyle()) {
            case "video_name":
                items.add(PopupItem.createChecked(R.string.sort_name, true));
                items.add(PopupItem.create(R.string.sort_size));
                items.add(PopupItem.create(R.string.sort_duration));
                items.add(PopupItem.create(R.string.sort_date));
                break;
            case "video_size":
                items.add(PopupItem.create(R.string.sort_name));
                items.add(PopupItem.createChecked(R.string.sort_size, true));
                items.add(PopupItem.create(R.string.sort_duration));
                items.add(PopupItem.create(R.string.sort_date));
                break;
            case "video_duration":
                items.add(PopupItem.create(R.string.sort_name));
                items.add(PopupItem.create(R.string.sort_size));
                items.add(PopupItem.createChecked(R.string.sort_duration, true));
                items.add(PopupItem.create(R.string.sort_date));
                break;
            case "video_date":
                items.add(PopupItem.create(R.string.sort_name));
                items.add(PopupItem.create(R.string.sort_size));
                items.add(PopupItem.create(R.string.sort_duration));
                items.add(PopupItem.createChecked(R.string.sort_date, true));
                break;
        }
        // Reverse is always last and never shown checked, whatever the current direction is.
        items.add(PopupItem.create(R.string.reverse_all));
        return items;
    }

    /**
     * A null style keeps the stored order and only changes direction; the reverse flag is always
     * written, so picking any order also resets it to false.
     */
    private static void applySort(String sortStyle, boolean reverse) {
        if (sortStyle != null) {
            PlayerPrefs.getInstance().setSortStyle(sortStyle);
        }
        PlayerPrefs.getInstance().setSortReverse(reverse);
        // Posted after both preferences are saved, so a listener reading PlayerPrefs sees the new
        // values.
        EventBus.getInstance().post(FilterState.of(1, -1));
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        popupWindow.dismiss();
        switch (item.getId()) {
            case R.string.sort_name:
                applySort("video_name", false);
                break;
            case R.string.sort_size:
                applySort("video_size", false);
                break;
            case R.string.sort_duration:
                applySort("video_duration", false);
                break;
            case R.string.sort_date:
                applySort("video_date", false);
                break;
            case R.string.reverse_all:
                // Flips the stored direction while keeping the current order; for example, if
                // reverse is true it becomes false.
                applySort(null, !PlayerPrefs.getInstance().isSortReverse());
                break;
        }
    }
}
