package host.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for the host's media provider (MediaStore, authority "media"), which Robolectric lacks.
 * Tests and the start runner register it for the "media" authority and give it the folders to
 * index. Every query of the audio or video table first walks those folders as the system scanner
 * does: new files get rows (title from the tags or the file name, duration and tags from
 * MediaMetadataRetriever or a WAV header, size and times from the file), changed files are
 * updated, and rows of files that are gone (or no longer indexed in those folders) are dropped.
 * Hidden folders and folders holding a .nomedia file are not indexed; audio under Ringtones,
 * Notifications or Alarms is not music.
 * A single row answers its own uri (media/ID); an audio or video insert without _data creates
 * the file RELATIVE_PATH/DISPLAY_NAME under the external storage root, which openFile then opens
 * for writing; update changes rows, and delete removes rows with their files. call("scan_file",
 * PATH), which the framework's MediaScannerConnection uses, indexes that one file and answers its
 * uri, or none for a file that is not there. Playlists, playlist members and genres hold the rows
 * callers insert.
 */
public class MediaStoreProvider extends ContentProvider {

    public static final String AUTHORITY = "media";

    private static final Set<String> AUDIO = new HashSet<>(Arrays.asList(
            "mp3", "m4a", "aac", "flac", "wav", "ogg", "oga", "opus", "amr", "wma", "mid", "midi"));
    private static final Set<String> VIDEO = new HashSet<>(Arrays.asList(
            "mp4", "m4v", "3gp", "mkv", "webm", "avi", "mov", "flv", "wmv", "ts", "mpg", "mpeg"));
    private static final Set<String> NOT_MUSIC_FOLDERS = new HashSet<>(Arrays.asList(
            "ringtones", "notifications", "alarms"));

    private static final int AUDIO_MEDIA = 1;
    private static final int VIDEO_MEDIA = 2;
    private static final int PLAYLISTS = 3;
    private static final int PLAYLIST_MEMBERS = 4;
    private static final int AUDIO_GENRES = 5;
    private static final int AUDIO_ITEM = 6;
    private static final int VIDEO_ITEM = 7;

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final List<File> roots = new ArrayList<>();
    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        matcher.addURI(AUTHORITY, "*/audio/media", AUDIO_MEDIA);
        matcher.addURI(AUTHORITY, "*/video/media", VIDEO_MEDIA);
        matcher.addURI(AUTHORITY, "*/audio/playlists", PLAYLISTS);
        matcher.addURI(AUTHORITY, "*/audio/playlists/#/members", PLAYLIST_MEMBERS);
        matcher.addURI(AUTHORITY, "*/audio/media/#/genres", AUDIO_GENRES);
        matcher.addURI(AUTHORITY, "*/audio/media/#", AUDIO_ITEM);
        matcher.addURI(AUTHORITY, "*/video/media/#", VIDEO_ITEM);
        database = SQLiteDatabase.create(null);
        database.execSQL("create table audio (_id integer primary key autoincrement, _data text unique, _display_name text,"
                + " title text, _size integer, duration integer, album text, album_id integer, artist text, artist_id integer,"
                + " year integer, track integer, is_ringtone integer, is_music integer, date_added integer, date_modified integer,"
                + " mime_type text)");
        database.execSQL("create table video (_id integer primary key autoincrement, _data text unique, _display_name text,"
                + " title text, _size integer, duration integer, width integer, height integer, date_added integer,"
                + " date_modified integer, mime_type text)");
        database.execSQL("create table audio_playlists (_id integer primary key autoincrement, name text, _data text, date_added integer)");
        database.execSQL("create table audio_playlists_map (_id integer primary key autoincrement, playlist_id integer,"
                + " audio_id integer, play_order integer)");
        database.execSQL("create table audio_genres (_id integer primary key autoincrement, audio_id integer, name text)");
        return true;
    }

    /**
     * Adds a folder whose media files are indexed from now on.
     */
    public synchronized void addRoot(File root) {
        roots.add(root);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = matcher.match(uri);
        String table = tableOf(match);
        if (table == null) {
            return null;
        }
        if (isMedia(table)) {
            index();
        }
        return database.query(table, projection, where(match, selection), args(uri, match, selectionArgs), null, null, sortOrder);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        int match = matcher.match(uri);
        String table = tableOf(match);
        if (table == null || "_id".equals(keyOf(match))) {
            return null;
        }
        ContentValues row = columnsOf(table, values);
        if (keyOf(match) != null) {
            row.put(keyOf(match), Long.parseLong(uri.getPathSegments().get(3)));
        }
        if (isMedia(table) && !row.containsKey("_data")) {
            File file = new File(new File(Environment.getExternalStorageDirectory(), values.getAsString("relative_path")),
                    values.getAsString("_display_name"));
            try {
                if (!(file.getParentFile().isDirectory() || file.getParentFile().mkdirs()) || !file.createNewFile()) {
                    return null;
                }
            } catch (IOException e) {
                return null;
            }
            row.put("_data", file.getAbsolutePath());
            row.put("date_modified", file.lastModified() / 1000);
            if (!row.containsKey("title")) {
                row.put("title", file.getName().substring(0, file.getName().lastIndexOf('.')));
            }
        }
        if (isMedia(table) && !row.containsKey("date_added")) {
            row.put("date_added", System.currentTimeMillis() / 1000);
        }
        long id = database.insert(table, null, row);
        getContext().getContentResolver().notifyChange(uri, null);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = matcher.match(uri);
        String table = tableOf(match);
        if (table == null) {
            return 0;
        }
        if (isMedia(table)) {
            Cursor cursor = database.query(table, new String[]{"_data"}, where(match, selection), args(uri, match, selectionArgs), null, null, null);
            try {
                while (cursor.moveToNext()) {
                    new File(cursor.getString(0)).delete();
                }
            } finally {
                cursor.close();
            }
        }
        int count = database.delete(table, where(match, selection), args(uri, match, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = matcher.match(uri);
        String table = tableOf(match);
        ContentValues row = table == null ? null : columnsOf(table, values);
        if (row == null || row.size() == 0) {
            return 0;
        }
        int count = database.update(table, row, where(match, selection), args(uri, match, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = null;
        synchronized (this) {
            int match = matcher.match(uri);
            if ("_id".equals(keyOf(match))) {
                Cursor cursor = database.query(tableOf(match), new String[]{"_data"}, where(match, null), args(uri, match, null), null, null, null);
                try {
                    path = cursor.moveToFirst() ? cursor.getString(0) : null;
                } finally {
                    cursor.close();
                }
            }
        }
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method) || arg == null) {
            return null;
        }
        File file = new File(arg);
        String extension = extensionOf(file.getName());
        String table = AUDIO.contains(extension) ? "audio" : VIDEO.contains(extension) ? "video" : null;
        Bundle result = new Bundle();
        if (table == null) {
            return result;
        }
        if (!file.isFile()) {
            database.delete(table, "_data = ?", new String[]{file.getAbsolutePath()});
            return result;
        }
        indexFile(table, file, extension);
        Cursor cursor = database.query(table, new String[]{"_id"}, "_data = ?", new String[]{file.getAbsolutePath()}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                result.putParcelable("android.intent.extra.STREAM", Uri.parse("content://" + AUTHORITY + "/external/" + table + "/media/" + cursor.getLong(0)));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private void index() {
        Set<String> seen = new HashSet<>();
        for (File root : roots) {
            walk(root, seen);
        }
        dropMissing("audio", seen);
        dropMissing("video", seen);
    }

    private void walk(File folder, Set<String> seen) {
        if (!folder.isDirectory() || folder.getName().startsWith(".") || new File(folder, ".nomedia").exists()) {
            return;
        }
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                walk(file, seen);
                continue;
            }
            String extension = extensionOf(file.getName());
            String table = AUDIO.contains(extension) ? "audio" : VIDEO.contains(extension) ? "video" : null;
            if (table != null) {
                seen.add(file.getAbsolutePath());
                indexFile(table, file, extension);
            }
        }
    }

    private void indexFile(String table, File file, String extension) {
        String path = file.getAbsolutePath();
        long modified = file.lastModified() / 1000;
        Cursor cursor = database.query(table, new String[]{"_size", "date_modified"}, "_data = ?", new String[]{path}, null, null, null);
        try {
            if (cursor.moveToFirst() && cursor.getLong(0) == file.length() && cursor.getLong(1) == modified) {
                return;
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("_display_name", file.getName());
        values.put("_size", file.length());
        values.put("date_modified", modified);
        values.put("mime_type", ("audio".equals(table) ? "audio/" : "video/") + extension);
        readMetadata(file, extension, values);
        if ("audio".equals(table)) {
            boolean music = !NOT_MUSIC_FOLDERS.contains(file.getParentFile().getName().toLowerCase(Locale.ROOT));
            values.put("is_music", music ? 1 : 0);
            values.put("is_ringtone", music ? 0 : 1);
            values.put("album_id", idOf(values.getAsString("album")));
            values.put("artist_id", idOf(values.getAsString("artist")));
        }
        if (database.update(table, values, "_data = ?", new String[]{path}) == 0) {
            values.put("date_added", System.currentTimeMillis() / 1000);
            database.insert(table, null, values);
        }
    }

    private void readMetadata(File file, String extension, ContentValues values) {
        String title = null;
        long duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            duration = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            values.put("album", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
            values.put("artist", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
            values.put("year", parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)));
            values.put("track", parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER)));
            values.put("width", parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
            values.put("height", parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
        } catch (RuntimeException e) {
            // an unreadable file keeps the values read from the file system
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
        if (duration <= 0 && "wav".equals(extension)) {
            duration = wavDuration(file);
        }
        if (TextUtils.isEmpty(title)) {
            String name = file.getName();
            title = name.substring(0, name.lastIndexOf('.'));
        }
        values.put("title", title);
        values.put("duration", duration);
        if ("audio".equals(values.getAsString("mime_type").substring(0, 5))) {
            values.remove("width");
            values.remove("height");
        } else {
            values.remove("album");
            values.remove("artist");
            values.remove("year");
            values.remove("track");
        }
    }

    /**
     * Milliseconds of PCM data in a RIFF/WAVE file, from its fmt byte rate and data chunk size; 0
     * when the header cannot be read.
     */
    private static long wavDuration(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] header = new byte[12];
            in.readFully(header);
            if (!"RIFF".equals(new String(header, 0, 4, "US-ASCII")) || !"WAVE".equals(new String(header, 8, 4, "US-ASCII"))) {
                return 0;
            }
            long byteRate = 0;
            byte[] chunk = new byte[8];
            while (in.getFilePointer() + 8 <= in.length()) {
                in.readFully(chunk);
                String id = new String(chunk, 0, 4, "US-ASCII");
                long size = (chunk[4] & 0xffL) | (chunk[5] & 0xffL) << 8 | (chunk[6] & 0xffL) << 16 | (chunk[7] & 0xffL) << 24;
                if ("fmt ".equals(id)) {
                    byte[] fmt = new byte[12];
                    in.readFully(fmt);
                    byteRate = (fmt[8] & 0xffL) | (fmt[9] & 0xffL) << 8 | (fmt[10] & 0xffL) << 16 | (fmt[11] & 0xffL) << 24;
                    in.seek(in.getFilePointer() + size - 12);
                } else if ("data".equals(id)) {
                    return byteRate > 0 ? size * 1000 / byteRate : 0;
                } else {
                    in.seek(in.getFilePointer() + size);
                }
            }
        } catch (IOException e) {
            // not a readable WAV file
        }
        return 0;
    }

    private void dropMissing(String table, Set<String> seen) {
        List<String> gone = new ArrayList<>();
        Cursor cursor = database.query(table, new String[]{"_data"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (!seen.contains(path) && (!new File(path).isFile() || underRoot(path))) {
                    gone.add(path);
                }
            }
        } finally {
            cursor.close();
        }
        for (String path : gone) {
            database.delete(table, "_data = ?", new String[]{path});
        }
    }

    private static String tableOf(int match) {
        switch (match) {
            case AUDIO_MEDIA:
            case AUDIO_ITEM:
                return "audio";
            case VIDEO_MEDIA:
            case VIDEO_ITEM:
                return "video";
            case PLAYLISTS:
                return "audio_playlists";
            case PLAYLIST_MEMBERS:
                return "audio_playlists_map";
            case AUDIO_GENRES:
                return "audio_genres";
            default:
                return null;
        }
    }

    /**
     * The column that the number in the uri (its fourth segment) stands for, or null.
     */
    private static String keyOf(int match) {
        switch (match) {
            case AUDIO_ITEM:
            case VIDEO_ITEM:
                return "_id";
            case PLAYLIST_MEMBERS:
                return "playlist_id";
            case AUDIO_GENRES:
                return "audio_id";
            default:
                return null;
        }
    }

    private static boolean isMedia(String table) {
        return "audio".equals(table) || "video".equals(table);
    }

    private static String where(int match, String selection) {
        return keyOf(match) == null ? selection : and(keyOf(match) + " = ?", selection);
    }

    private static String[] args(Uri uri, int match, String[] selectionArgs) {
        return keyOf(match) == null ? selectionArgs : prepend(uri.getPathSegments().get(3), selectionArgs);
    }

    /**
     * The values that name columns of the table; others (is_pending, relative_path...) are left out.
     */
    private ContentValues columnsOf(String table, ContentValues values) {
        Cursor cursor = database.query(table, null, "0", null, null, null, null);
        List<String> columns;
        try {
            columns = Arrays.asList(cursor.getColumnNames());
        } finally {
            cursor.close();
        }
        ContentValues row = new ContentValues();
        for (String key : values.keySet()) {
            if (columns.contains(key)) {
                Object value = values.get(key);
                row.putObject(key, value instanceof Boolean ? ((Boolean) value ? 1 : 0) : value);
            }
        }
        return row;
    }

    /**
     * True for a file inside a folder that is walked; a file outside them stays indexed as long as
     * it exists, once a scan_file call has indexed it.
     */
    private boolean underRoot(String path) {
        for (File root : roots) {
            if (path.startsWith(root.getAbsolutePath() + File.separator)) {
                return true;
            }
        }
        return false;
    }

    private static long idOf(String name) {
        return name == null ? 0 : name.hashCode() & 0x7fffffffL;
    }

    private static long parseLong(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String extensionOf(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
    }

    private static String and(String clause, String selection) {
        return TextUtils.isEmpty(selection) ? clause : clause + " and (" + selection + ")";
    }

    private static String[] prepend(String arg, String[] args) {
        String[] all = new String[(args == null ? 0 : args.length) + 1];
        all[0] = arg;
        if (args != null) {
            System.arraycopy(args, 0, all, 1, args.length);
        }
        return all;
    }
}
