/*
 * Fills in missing details for songs already stored in mediatbl, on a background thread. sync
 * either submits run to the TaskExecutor or, if a pass is already running, asks for one more. Each
 * pass can first re-check local files against their stored modification times. It then looks up
 * genres still marked as unknown and, when quality logos are enabled, reads bit and sample rates
 * from the audio files. Rows are read into SongInfo objects, completed in memory and written back
 * in one transaction, and the synchronized state field coordinates sync with the running loop.
 */
package app.media.playlist;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.lb.library.ListUtil;
import com.lb.library.Logger;
import com.lb.library.IoUtil;
import com.lb.library.FileUtil;
import com.lb.library.thread.TaskExecutor;
import com.lb.library.ApplicationHolder;
import com.lb.library.SdkUtil;

import app.overlay.MusicPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DatabaseSupplement implements Runnable {
    /**
     * Both spellings mark a genre as unresolved; they are bound as the two IN parameters of the
     * query and checked again before each genre lookup.
     */
    private static final String UNKNOW_GENRE = "Unknow";
    private static final String UNKNOWN_GENRE = "Unknown";
    /**
     * Volatile so the double-checked locking in getInstance hands out a fully built object.
     */
    private static volatile DatabaseSupplement instance;
    /**
     * Set by sync just before the task is submitted; run acts on it once and then clears it.
     */
    private boolean isCheck;

    private DatabaseSupplement() {
    }

    /**
     * Compares each item of source type 1 with its file. A missing file changes the item to source
     * type 2, and a changed file gets its new time; only these items are written back, in one
     * batch. Items of any other source type are left alone.
     */
    private void checkDataOfDatabase() {
        if (Logger.DEBUG) Log.e("DatabaseSupplement", "checkDataOfDatabase :");
        List<MediaItem> checkList = new ArrayList<>();
        List<MediaItem> list = MediaDatabase.queryAllMediaItems(true);
        for (MediaItem item : list) {
            if (item.getSourceType() == 1) {
                File file = new File(item.getFilePath());
                if (!file.exists()) {
                    item.setSourceType(2);
                } else {
                    long lastModified = file.lastModified();
                    // The date field holds the file's last-modified time. A drift of up to one
                    // minute counts as unchanged, so such items are skipped.
                    if (Math.abs(lastModified - item.getDateModified()) > 60000) {
                        // For example, a stored 1,000,000 and a file time of 1,070,000 differ by
                        // 70,000 ms, so the time is replaced; at 1,050,000 the item is skipped.
                        item.setDateModified(lastModified);
                    } else continue;
                }
                checkList.add(item);
            }
        }
        // No update task runs when nothing changed.
        if (checkList.size() > 0) {
            MediaDatabase.updateMediaItems(checkList);
        }
    }

    /**
     * Writes the bit rate into info[0] and the sample rate into info[1], each clamped to at least
     * 0. A slot keeps its old value when its key is missing or the source can't be opened. A
     * single track is used even if it isn't audio; with no tracks, format stays null and nothing
     * is written.
     */
    private void extractAudioFormat(String path, int[] info) {
        MediaExtractor extractor = null;
        MediaFormat format = null;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(path);
            int trackCount = extractor.getTrackCount();
            // with several tracks the first audio track is used, otherwise the last one read
            for (int i = 0; i < trackCount; i++) {
                format = extractor.getTrackFormat(i);
                if (trackCount > 1) {
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    if (mime != null && mime.startsWith("audio")) {
                        break;
                    }
                }
            }
            if (format != null) {
                if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                    info[0] = Math.max(0, format.getInteger(MediaFormat.KEY_BIT_RATE));
                }
                if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                    info[1] = Math.max(0, format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
                }
            }
        } catch (Exception e) {
            // an unreadable file leaves the values untouched
        } finally {
            if (extractor != null) {
                try {
                    // Released in finally so the extractor is freed on success and on failure.
                    extractor.release();
                } catch (Exception e2) {
                    Logger.error(DatabaseSupplement.class.getSimpleName(), e2);
                }
            }
        }
    }

    /**
     * Overwrites only info[0], with the parsed METADATA_KEY_BITRATE value, and leaves info[0]
     * unchanged when the key is absent; info[1] keeps whatever the extractor found.
     */
    private void readBitrateFromMetadata(String path, int[] info) {
        MediaMetadataRetriever metadataRetriever = null;
        try {
            metadataRetriever = new MediaMetadataRetriever();
            metadataRetriever.setDataSource(path);
            String bitRate = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            if (bitRate != null) {
                info[0] = ListUtil.parseInt(bitRate, 0);
            }
        } catch (Exception e) {
            Logger.error(getClass().getSimpleName(), e);
        } finally {
            if (metadataRetriever != null) {
                try {
                    metadataRetriever.release();
                } catch (Exception e) {
                    Logger.error(DatabaseSupplement.class.getSimpleName(), e);
                }
            }
        }
    }

    public static DatabaseSupplement getInstance() {
        if (instance == null) {
            synchronized (DatabaseSupplement.class) {
                if (instance == null) {
                    instance = new DatabaseSupplement();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the first genre row MediaStore holds for the audio id on the external volume. No row,
     * a failed query, an empty name or the literal text "null" all give "unknown".
     */
    private String queryGenreName(ContentResolver resolver, int mediaId) {
        Uri uri = MediaStore.Audio.Genres.getContentUriForAudioId("external", mediaId);
        String name = null;
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{MediaStore.Audio.Genres.NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            Logger.error(getClass().getSimpleName(), e);
        } finally {
            IoUtil.close(cursor);
        }
        return TextUtils.isEmpty(name) || "null".equals(name) ? "unknown" : name;
    }

    /**
     * Selects music rows (type 0, show not 2) whose genre is a placeholder. With supplementInfo
     * true, the condition becomes (genres IN (?,?) or bit_rate = -1), so rows awaiting rates are
     * taken too. The SELECT column order fixes cursor indexes 0 to 4; on error, the rows read so
     * far are returned.
     */
    private List<SongInfo> queryUnknownGenreSongs(boolean supplementInfo) {
        List<SongInfo> songs = new ArrayList<>();
        Cursor cursor = null;
        String sql = String.format("SELECT o_id, path, genres, bit_rate, sample_rate FROM mediatbl WHERE type = 0 and show != 2 and (genres IN (?,?) %s)", supplementInfo ? "or bit_rate = -1" : "");
        try {
            cursor = DatabaseManager.getInstance().getDatabase().rawQuery(
                    sql, new String[]{UNKNOW_GENRE, UNKNOWN_GENRE}
            );
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    SongInfo songInfo = new SongInfo();
                    songInfo.mediaId = cursor.getInt(0);
                    songInfo.path = cursor.getString(1);
                    songInfo.genres = cursor.getString(2);
                    songInfo.bitRate = cursor.getInt(3);
                    songInfo.sampleRate = cursor.getInt(4);
                    songs.add(songInfo);
                }
            }
        } catch (Exception e) {
            Logger.error(getClass().getSimpleName(), e);
        } finally {
            IoUtil.close(cursor);
            DatabaseManager.getInstance().closeDatabase();
        }
        return songs;
    }

    private void supplementDataToDatabase() {
        Application application = ApplicationHolder.getInstance().getApplication();
        if (application == null) return;
        ContentResolver resolver = application.getContentResolver();
        if (resolver == null) return;
        // 更新流派信息

        boolean hasBitrate = !SdkUtil.isLowEndDevice() && MusicPreferences.getInstance().getBoolean("show_quality_logo", false);
        List<SongInfo> songs = queryUnknownGenreSongs(hasBitrate);
        if (Logger.DEBUG)
            Log.e("DatabaseSupplement", "supplementDataToDatabase :" + songs.size());
        // With nothing to fix, there is no write and no list notification.
        if (songs.isEmpty()) return;
        for (SongInfo item : songs) {
            // Rates are read only for rows still at -1 whose file exists. A read that finds
            // nothing stores 0, so after saving the row no longer matches bit_rate = -1.
            if (hasBitrate && item.bitRate == -1 && FileUtil.exists(item.path)) {
                int[] bitrate = readAudioInfo(item.path);
                item.bitRate = bitrate[0];
                item.sampleRate = bitrate[1];
            }
            // A row selected only for its bit rate keeps its genre.
            if (UNKNOW_GENRE.equals(item.genres) || UNKNOWN_GENRE.equals(item.genres))
                item.genres = queryGenreName(resolver, item.mediaId);

        }
        saveSongInfo(songs);
        AudioController.getInstance().notifyListChanged();
    }

    /**
     * When idle (state 0), this records checkData, marks the pass running and submits this to the
     * executor. During a run it only raises state to 2 so run loops once more, and that call's
     * checkData is not recorded. When state is already 2 it does nothing.
     */
    public void sync(boolean checkData) {
        int state = getState();
        // 1: running, 2: another pass requested while running
        if (state == 1) {
            setState(2);
        } else if (state != 2) {
            isCheck = checkData;
            setState(1);
            TaskExecutor.getExecutor().execute(this);
        }
    }

    /**
     * Returns {bitRate, sampleRate}, with 0 for any value not found; metadata is consulted only
     * for a missing bit rate.
     */
    public int[] readAudioInfo(String path) {
        int[] info = new int[2];
        extractAudioFormat(path, info);
        // fall back to the metadata when the extractor found no bit rate
        if (info[0] == 0) {
            readBitrateFromMetadata(path, info);
        }
        return info;
    }

    public synchronized int getState() {
        return state;
    }

    /**
     * 0 means idle; it is read and written only through the synchronized accessors.
     */
    private int state = 0;

    public synchronized void setState(int state) {
        this.state = state;
    }

    /**
     * Writes every song in one transaction, matched by o_id. genres is always written, while a
     * negative bit_rate or sample_rate is left out, so a stored -1 stays. The ContentValues is
     * cleared per song so no column carries over from the previous row.
     */
    public void saveSongInfo(List<SongInfo> songs) {
        SQLiteDatabase database = null;
        try {
            database = DatabaseManager.getInstance().getDatabase();
            database.beginTransaction();
            ContentValues values = new ContentValues();
            for (SongInfo song : songs) {
                values.clear();
                values.put("genres", song.genres);
                if (song.bitRate >= 0) {
                    values.put("bit_rate", song.bitRate);
                }
                if (song.sampleRate >= 0) values.put("sample_rate", song.sampleRate);
                database.update("mediatbl", values, "o_id = " + song.mediaId, null);
            }
            // If any update throws, this line is skipped, so under SQLiteDatabase transaction
            // rules the partial changes are not committed.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(getClass().getSimpleName(), e);
        } finally {
            IoUtil.endTransaction(database);
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    @Override
    public void run() {
        // Each loop is one pass. Afterwards, a state still at 1 means no request arrived, so it
        // drops to 0 and the thread returns. A state of 2 means sync asked for another pass, which
        // sets 1 again; isCheck is already false, so that pass only supplements.
        while (true) {
            setState(1);
            Logger.start();
            if (isCheck) {
                checkDataOfDatabase();
                isCheck = false;
            }
            supplementDataToDatabase();
            Logger.end("DatabaseSupplement");
            if (getState() == 1) {
                setState(0);
            }
            if (getState() != 2) {
                return;
            }
        }
    }

    /**
     * One mediatbl row carried from the query to saveSongInfo; bitRate -1 means the rate hasn't
     * been read yet.
     */
    private static final class SongInfo {
        String genres;
        int mediaId;
        String path;
        int bitRate;
        int sampleRate;
    }
}
