/*
 * Popup menu for choosing the album list's sort order, kept in the album sort style and reverse
 * flag of MusicPreferences. loadItems() checks the entry matching the stored values.
 * onItemSelected() dismisses the popup and maps the chosen entry to a style string. applySort()
 * saves it and posts a FilterState event on the EventBus.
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
 * 专辑列表排序 菜单
 *
 */
public class SongSortMenu extends EndAlignedPopup<BaseActivity> {

    /**
     * Package-private, so only classes in app.menu.media can create it.
     */
    SongSortMenu(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    protected void onItemSelected(final PopupItem item) {
        dismiss();
        switch (item.getId()) {
            case R.string.sort_title:
                applySort("title", false);
                break;
            case R.string.sort_title_reverse:
                applySort("title", true);
                break;
            case R.string.sort_add_time:
                // Style strings are stored and compared verbatim, so an expression such as
                // "max(date)" must be written identically here and in loadItems(), or no entry
                // will show as checked.
                applySort("max(date)", false);
                break;
            case R.string.sort_artist:
                applySort("artist", false);
                break;
            case R.string.sort_track_number:
                applySort("count(musictbl._id)", false);
                break;
            case R.string.sort_reverse_all:
                // A null style keeps the stored album style and only flips the direction.
                applySort(null, !MusicPreferences.getInstance().isAlbumSortReverse());
                break;
            case R.string.sort_year:
                applySort("year", false);
                break;
            default:
                break;
        }
    }

    @Override
    protected List<PopupItem> loadItems() {
        String sortName = MusicPreferences.getInstance().getAlbumSortStyle();
        boolean sortReverse = MusicPreferences.getInstance().isAlbumSortReverse();
        List<PopupItem> popupItems = new ArrayList<>();
        popupItems.add(PopupItem.createDivider(R.string.sort_by));
        // Only the title pair looks at the reverse flag; the year, artist, count and date entries
        // stay checked in either direction.
        popupItems.add(PopupItem.createChecked(R.string.sort_title, "title".equals(sortName) && !sortReverse));
        popupItems.add(PopupItem.createChecked(R.string.sort_title_reverse, "title".equals(sortName) && sortReverse));
        popupItems.add(PopupItem.createChecked(R.string.sort_year, "year".equals(sortName)));
        popupItems.add(PopupItem.createChecked(R.string.sort_artist, "artist".equals(sortName)));
        popupItems.add(PopupItem.createChecked(R.string.sort_track_number, "count(musictbl._id)".equals(sortName)));
        popupItems.add(PopupItem.createChecked(R.string.sort_add_time, "max(date)".equals(sortName)));
        popupItems.add(PopupItem.create(R.string.sort_reverse_all));
        return popupItems;
    }

    /**
     * 排序
     */
    private static void applySort(String sortName, boolean reverse) {
        if (sortName != null) {
            MusicPreferences.getInstance().setAlbumSortStyle(sortName);
        }
        // Reverse is written on every call, so every fixed style except the reversed title resets
        // it to false before the event is posted.
        MusicPreferences.getInstance().setAlbumSortReverse(reverse);
        EventBus.getInstance().post(FilterState.of(0, -1));
    }
}
