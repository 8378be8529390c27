/*
 * Reuses AddItemsToSetsTask.insertItems with a single set built from the id, so the same
 * top-or-end preference and sort numbering apply here.
 */
package app.media.player.data.database.task;

import android.database.sqlite.SQLiteDatabase;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import app.media.playlist.DatabaseTask;

import java.util.Collections;
import java.util.List;

/**
 * Adds items to one set and returns how many of them were not in it before.
 */
public class CountItemsInSetTask implements DatabaseTask<Integer> {
    private int setId;
    private List<MediaItem> items;

    public CountItemsInSetTask(int setId, List<MediaItem> items) {
        this.setId = setId;
        this.items = items;
    }

    @Override // app.media.playlist.DatabaseTask
    public Integer execute(SQLiteDatabase database) {
        // Rows refused as duplicates are not counted, so the result is the number of items new to
        // the set; an empty list gives 0.
        return new AddItemsToSetsTask(this.items, Collections.singletonList(new MediaSet(this.setId))).insertItems(database);
    }

    @Override // app.media.playlist.DatabaseTask
    public boolean isWritable() {
        return true;
    }
}
