/*
 * Popup that sets the song order inside one media set, with the chosen style and reverse flag
 * stored in music preferences under that set's id. A selection saves the preferences, then either
 * rebuilds the stored order of a positive-id set on a background executor or posts a filter-state
 * event at once. When built, the menu checks the entry matching the stored style and offers a
 * default track order only for the set with id -5.
 */
package app.menu.media;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.media.playlist.MediaDatabase;
import app.overlay.MusicPreferences;
import app.popup.EndAlignedPopup;
import app.popup.PopupItem;
import app.wrap.item.FilterState;
import app.event.EventBus;
import com.lb.library.thread.TaskExecutor;

import video.player.mediaplayer.hdvideoplayer.R;

public class MediaSetSortMenu extends EndAlignedPopup<BaseActivity> {
    private MediaSet mediaSet;
    /**
     * Controls whether the list opens with a sort-by divider; the two-argument constructor turns
     * it on.
     */
    private boolean showHeader;

    public MediaSetSortMenu(BaseActivity baseActivity, MediaSet mediaSet2) {
        this(baseActivity, mediaSet2, true);
    }

    /**
     * Both fields are assigned before initContentView, and loadItems reads both of them.
     */
    public MediaSetSortMenu(BaseActivity baseActivity, MediaSet mediaSet2, boolean bool) {
        super(baseActivity, false);
        this.mediaSet = mediaSet2;
        this.showHeader = bool;
        initContentView();
    }

    private static void applySort(String str, boolean z, final MediaSet mediaSet2) {
        // A null style leaves the stored style in place, while the reverse flag is written on
        // every call.
        if (str != null) {
            mediaSet2.getId();
            MusicPreferences.getInstance().setSortStyle(mediaSet2.getId(), str);
        }
        mediaSet2.getId();
        MusicPreferences.getInstance().setSortReverse(mediaSet2.getId(), z);
        if (mediaSet2.getId() > 0) {
            // Sets with a positive id store their own order, so re-query and save it off the main thread
            TaskExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // The re-query runs after the new preferences are saved, and the items are
                    // stored back into the set before the event is posted.
                    List<MediaItem> queryItemsInSet = MediaDatabase.queryItemsInSet(0, mediaSet2, true);
                    MediaDatabase.addItemsToSet(mediaSet2.getId(), queryItemsInSet);
                    EventBus.getInstance().post(FilterState.of(0, -1));
                }
            });
        } else {
            int id = mediaSet2.getId();
            EventBus eventBus = EventBus.getInstance();
            // Id -14 gets its own filter value; every other non-positive id posts -1.
            eventBus.post(FilterState.of(0, (id == -14) ? -14 : -1));
        }
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        dismiss();
        // Title is the starting style, which is why the title case only sets the target; every
        // single-style choice reaching the end also clears the reverse flag.
        String str = "title";
        MediaSet target;
        switch (item.getId()) {
            case R.string.sort_album:
                target = this.mediaSet;
                str = "album";
                break;
            case R.string.sort_artist:
                target = this.mediaSet;
                str = "artist";
                break;
            case R.string.sort_year:
                target = this.mediaSet;
                str = "year";
                break;
            case R.string.sort_folder:
                target = this.mediaSet;
                str = "folder_path";
                break;
            case R.string.sort_add_time:
                target = this.mediaSet;
                str = "date";
                break;
            case R.string.sort_default:
                target = this.mediaSet;
                str = "track";
                break;
            case R.string.sort_reverse:
                // Inverts this set's reverse flag and keeps its style.
                this.mediaSet.getId();
                applySort(null, !MusicPreferences.getInstance().isSortReverse(this.mediaSet.getId()), this.mediaSet);
                return;
            case R.string.sort_title:
                target = this.mediaSet;
                break;
            case R.string.sort_title_reverse:
                applySort("title", true, this.mediaSet);
                return;
            default:
                return;
        }
        applySort(str, false, target);
    }

    @Override
    protected List<PopupItem> loadItems() {
        String sortStyle = MusicPreferences.getInstance().getSortStyle(this.mediaSet.getId());
        boolean isSortReverse = MusicPreferences.getInstance().isSortReverse(this.mediaSet.getId());
        ArrayList<PopupItem> arrayList = new ArrayList<>();
        if (this.showHeader) {
            arrayList.add(PopupItem.createDivider(R.string.sort_by));
        }
        // The track-order entry is offered only for id -5.
        if (this.mediaSet.getId() == -5) {
            arrayList.add(PopupItem.createChecked(R.string.sort_default, "track".equals(sortStyle)));
        }
        // The two title entries differ only by the reverse flag; the other styles are checked
        // whatever the flag is.
        arrayList.add(PopupItem.createChecked(R.string.sort_title, "title".equals(sortStyle) && !isSortReverse));
        arrayList.add(PopupItem.createChecked(R.string.sort_title_reverse, "title".equals(sortStyle) && isSortReverse));
        arrayList.add(PopupItem.createChecked(R.string.sort_year, "year".equals(sortStyle)));
        arrayList.add(PopupItem.createChecked(R.string.sort_artist, "artist".equals(sortStyle)));
        arrayList.add(PopupItem.createChecked(R.string.sort_album, "album".equals(sortStyle)));
        arrayList.add(PopupItem.createChecked(R.string.sort_folder, "folder_path".equals(sortStyle)));
        arrayList.add(PopupItem.createChecked(R.string.sort_add_time, "date".equals(sortStyle)));
        arrayList.add(PopupItem.create(R.string.sort_reverse));
        return arrayList;
    }
}
