/*
 * Checks that a writable task that throws partway leaves no row behind and that execute then hands
 * back a holder with no result.
 */
package app.media.playlist;

import testsupport.FreshProcess;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.lb.library.ApplicationHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    @Before
    public void setUp() throws Exception {
        ApplicationHolder.getInstance().init(RuntimeEnvironment.getApplication());
        FreshProcess.reset(DatabaseManager.class);
    }

    @Test
    public void failingWriteIsRolledBackAndGivesNoResult() {
        // isWritable returns true, so the insert and the exception fall in the same write, and the
        // exception must undo the insert.
        ResultHolder<Boolean> holder = MediaDatabase.execute(new DatabaseTask<Boolean>() {
            @Override
            public boolean isWritable() {
                return true;
            }

            @Override
            public Boolean execute(SQLiteDatabase database) {
                database.execSQL("insert into playlist (name, type) values ('Half done', 0)");
                throw new IllegalStateException("disk full");
            }
        });
        // The exception does not reach the test: execute returns normally with a null result.
        assertNull(holder.getResult());
        // The name lookup shows the inserted playlist did not persist.
        assertFalse(MediaDatabase.isSetPresent("Half done", 0));
    }
}
