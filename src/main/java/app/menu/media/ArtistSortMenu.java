/*
 * Popup menu for choosing how the artist list is sorted, backed by the artist sort style and
 * reverse flag in MusicPreferences. loadItems() reads both values to check the current entry.
 * onItemSelected() dismisses the popup and maps the chosen entry to a style string and direction.
 * applySort() saves them and posts a FilterState event on the EventBus.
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
 * 艺术家列表排序 菜单
 *
 */
public class ArtistSortMenu extends EndAlignedPopup<BaseActivity> {

    public ArtistSortMenu(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    protected void onItemSelected(final PopupItem item) {
        dismiss();
        switch (item.getId()) {
            case R.string.sort_title:
                applySort("artist", false);
                break;
            case R.string.sort_track_number:
                applySort("music_count", false);
                break;
            case R.string.sort_album_number:
                applySort("album_count", false);
                break;
            case R.string.sort_reverse_all:
                // Only the direction flips here; the null style leaves the stored style as it is.
                // Example: stored "artist" with reverse false becomes reversed, so the
                // title-reverse entry is checked next time.
                applySort(null, !MusicPreferences.getInstance().isArtistSortReverse());
                break;
            case R.string.sort_title_reverse:
                applySort("artist", true);
                break;
            default:
                break;
        }
    }

    @Override
    protected List<PopupItem> loadItems() {
        String sortName = MusicPreferences.getInstance().getArtistSortStyle();
        boolean sortReverse = MusicPreferences.getInstance().isArtistSortReverse();
        List<PopupItem> popupItems = new ArrayList<>();
        popupItems.add(PopupItem.createDivider(R.string.sort_by));
        // Title and reversed title share the "artist" style and differ only by the flag, while the
        // count entries ignore the flag and stay checked in either direction.
        popupItems.add(PopupItem.createChecked(R.string.sort_title, "artist".equals(sortName) && !sortReverse));
        popupItems.add(PopupItem.createChecked(R.string.sort_title_reverse, "artist".equals(sortName) && sortReverse));
        popupItems.add(PopupItem.createChecked(R.string.sort_track_number, "music_count".equals(sortName)));
        popupItems.add(PopupItem.createChecked(R.string.sort_album_number, "album_count".equals(sortName)));
        popupItems.add(PopupItem.create(R.string.sort_reverse_all));
        return popupItems;
    }

    /**
     * 排序
     */
    private static void applySort(String sortName, boolean reverse) {
        if (sortName != null) {
            MusicPreferences.getInstance().setArtistSortStyle(sortName);
        }
        // Reverse is written on every call, so any fixed style except the reversed title resets it
        // to false. Both preferences are saved before the event is posted, so a subscriber that
        // reads them sees the new values.
        MusicPreferences.getInstance().setArtistSortReverse(reverse);
        EventBus.getInstance().post(FilterState.of(0, -1));
    }
}
