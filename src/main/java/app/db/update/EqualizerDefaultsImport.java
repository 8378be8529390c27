/*
 * Copies equalizer_ten rows with _id above 23 into equalizer, taking only name, the first five
 * bands and sort. Names that equalizer already holds are skipped, so running it again adds no
 * duplicates.
 */
package app.db.update;

import android.database.sqlite.SQLiteDatabase;

import app.media.playlist.DatabaseTask;

public class EqualizerDefaultsImport implements DatabaseTask<Void> {

    @Override
    public boolean isWritable() {
        return false;
    }

    @Override
    public Void execute2(final SQLiteDatabase db) {
        db.execSQL("insert into equalizer (name, b1, b2, b3, b4, b5, sort) select name, b1, b2, b3, b4, b5, sort from equalizer_ten where _id > 23 and name not in (select name from equalizer)");
        return null;
    }
}
