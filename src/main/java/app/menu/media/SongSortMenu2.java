/*
 * Popup that orders the playlist list by default order, name, name reversed, add date or amount,
 * or flips the current direction. Choices go to the playlist sort keys in music preferences, and
 * the audio controller is then told the list changed. On build, the stored style and reverse flag
 * decide which entries are checked.
 */
package app.menu.media;

import android.widget.AdapterView;

import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.overlay.MusicPreferences;
import app.popup.ListPopup;
import app.popup.PopupItem;
import com.prisario.mediaplayer.player.module.AudioController;

import video.player.mediaplayer.hdvideoplayer.R;

public class SongSortMenu2 extends ListPopup<BaseActivity> implements AdapterView.OnItemClickListener {
    public SongSortMenu2(BaseActivity baseActivity) {
        super(baseActivity, true);
    }

    /**
     * With a null style only the reverse flag is saved; the flag is written on every call, before
     * listeners are notified.
     */
    private void applySort(String str, boolean z) {
        if (str != null) {
            MusicPreferences.getInstance().setPlaylistSortStyle(str);
        }
        MusicPreferences.getInstance().setPlaylistSortReverse(z);
        AudioController.getInstance().notifyListChanged();
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        dismiss();
        // Each named style resets the reverse flag to false except the reversed-name entry, which
        // sets it; reverse-all inverts the stored flag and keeps the style.
        switch (item.getId()) {
            case R.string.sort_add_time:
                applySort("date", false);
                return;
            case R.string.sort_default:
                applySort("default", false);
                return;
            case R.string.sort_title:
                applySort("name", false);
                return;
            case R.string.sort_title_reverse:
                applySort("name", true);
                return;
            case R.string.sort_track_number:
                applySort("amount", false);
                return;
            case R.string.sort_reverse_all:
                applySort(null, !MusicPreferences.getInstance().isPlaylistSortReverse());
                return;
            default:
                return;
        }
    }

    @Override
    protected List<PopupItem> loadItems() {
        String playlistSortStyle = MusicPreferences.getInstance().getPlaylistSortStyle();
        boolean isPlaylistSortReverse = MusicPreferences.getInstance().isPlaylistSortReverse();
        ArrayList<PopupItem> arrayList = new ArrayList<>();
        arrayList.add(PopupItem.createDivider(R.string.sort_by));
        arrayList.add(PopupItem.createChecked(R.string.sort_default, "default".equals(playlistSortStyle)));
        // Only the two name entries look at the reverse flag, so after reverse-all a default, date
        // or amount entry stays checked.
        arrayList.add(PopupItem.createChecked(R.string.sort_title, "name".equals(playlistSortStyle) && !isPlaylistSortReverse));
        arrayList.add(PopupItem.createChecked(R.string.sort_title_reverse, "name".equals(playlistSortStyle) && isPlaylistSortReverse));
        arrayList.add(PopupItem.createChecked(R.string.sort_add_time, "date".equals(playlistSortStyle)));
        arrayList.add(PopupItem.createChecked(R.string.sort_track_number, "amount".equals(playlistSortStyle)));
        arrayList.add(PopupItem.create(R.string.sort_reverse_all));
        return arrayList;
    }
}
