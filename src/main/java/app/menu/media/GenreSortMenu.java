/*
 * Popup that orders the genre list by name, name reversed or song count, or flips the current
 * direction. Each choice is written to the shared music preferences and then the audio controller
 * is told the list changed. When built, the stored style and reverse flag decide which entries
 * appear checked.
 */
package app.menu.media;

import android.widget.AdapterView;

import app.overlay.MusicPreferences;
import app.popup.ListPopup;
import app.popup.PopupItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class GenreSortMenu extends ListPopup<BaseActivity> implements AdapterView.OnItemClickListener {
    public GenreSortMenu(BaseActivity baseActivity) {
        super(baseActivity, true);
    }

    /**
     * A null style keeps the stored one so only the reverse flag changes; the flag is always
     * written before the change is announced.
     */
    private void applySort(String str, boolean z) {
        if (str != null) {
            MusicPreferences.getInstance().setGenreSortStyle(str);
        }
        MusicPreferences.getInstance().setGenreSortReverse(z);
        AudioController.getInstance().notifyListChanged();
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        dismiss();
        switch (item.getId()) {
            case R.string.sort_track_number:
                applySort("music_count", false);
                return;
            case R.string.sort_title:
                applySort("genres", false);
                return;
            case R.string.sort_title_reverse:
                applySort("genres", true);
                return;
            case R.string.sort_reverse_all:
                // Flips the saved reverse flag while leaving the style untouched.
                applySort(null, !MusicPreferences.getInstance().isGenreSortReverse());
                return;
            default:
                return;
        }
    }

    @Override
    protected List<PopupItem> loadItems() {
        String genreSortStyle = MusicPreferences.getInstance().getGenres();
        boolean isGenreSortReverse = MusicPreferences.getInstance().isGenreSortReverse();
        ArrayList<PopupItem> arrayList = new ArrayList<>();
        arrayList.add(PopupItem.createDivider(R.string.sort_by));
        // Both title entries share the genres style and differ only by the reverse flag; the
        // song-count entry ignores the flag, so it stays checked after a reverse-all toggle.
        arrayList.add(PopupItem.createChecked(R.string.sort_title, "genres".equals(genreSortStyle) && !isGenreSortReverse));
        arrayList.add(PopupItem.createChecked(R.string.sort_title_reverse, "genres".equals(genreSortStyle) && isGenreSortReverse));
        arrayList.add(PopupItem.createChecked(R.string.sort_track_number, "music_count".equals(genreSortStyle)));
        arrayList.add(PopupItem.create(R.string.sort_reverse_all));
        return arrayList;
    }
}
