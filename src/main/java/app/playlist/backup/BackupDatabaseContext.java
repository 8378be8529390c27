/*
 * Wraps a context so that database files are placed under a chosen directory, letting
 * DatabaseBackup write or read a backup file there instead of in the app's usual database folder.
 */
package app.playlist.backup;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.lb.library.FileUtil;

import java.io.File;

class BackupDatabaseContext extends ContextWrapper {

    private String baseDir;

    public BackupDatabaseContext(Context base, String dir) {
        super(base);
        this.baseDir = dir;
    }

    @Override
    public File getDatabasePath(String name) {
        // Asks FileUtil to create the file before the path is handed back.
        File file = new File(baseDir, name);
        FileUtil.createFile(file.getAbsolutePath(), false);
        return file;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // The mode, factory and error handler are ignored; the database is opened directly at the
        // redirected path.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }
}
