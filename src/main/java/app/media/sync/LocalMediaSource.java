/*
 * Reconciles the stored media library with what the system media store reports now. collect marks
 * stored items as invalid, then queries the media store through queryMedia and compares each found
 * item by file path with its stored copy. New, changed and invalid items are then written back
 * through MediaDatabase. After that it runs the playlist import, reloads the player's item list
 * when anything changed, and syncs DatabaseSupplement. The counts are returned in a SyncResult.
 */
package app.media.sync;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.text.TextUtils;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.lb.library.IoUtil;
import com.lb.library.ListUtil;
import com.lb.library.Logger;

import app.media.playlist.DatabaseSupplement;
import app.media.playlist.MediaDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalMediaSource implements MediaSource {

    /**
     * Playlist import run near the end of each collect pass; its return value is not read.
     */
    private final MediaSource playlistSource = new PlaylistSource();

    /**
     * Linear scan by exact path; the first stored item with that path wins, and no match yields
     * null. Matching m found items against n stored ones costs m×n comparisons.
     */
    private MediaItem findItemByPath(List<MediaItem> items, String filePath) {
        for (MediaItem item : items) {
            if (filePath.equals(item.getFilePath())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Reads the file's duration tag and converts milliseconds to whole seconds by truncating, so a
     * tag of "215432" yields 215. Returns 0 when the tag is absent or any step throws.
     */
    public static int readDurationSeconds(String path) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return durationStr != null ? Integer.parseInt(durationStr) / 1000 : 0;
        } catch (Exception e) {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Builds items from the audio and video media-store tables through one merged cursor, audio
     * rows first. Columns 0 to 4 line up in both projections, while columns 5 and 6 mean album and
     * album id for audio but width and height for video. Rows whose file is missing, is a
     * directory or has no title are skipped. With includeVideo false, every video row is dropped.
     * Returns null if anything throws.
     */
    private List<MediaItem> queryMedia(Context context, boolean includeVideo) {
        Cursor cursor = null;
        try {
            List<MediaItem> items = new ArrayList<>();
            final String[] audioColumns = {Media._ID, Media.TITLE, Media.DATA, Media.SIZE, Media.DURATION,
                    Media.ALBUM, Media.ALBUM_ID, Media.ARTIST, Media.YEAR, Media.TRACK, Media.IS_RINGTONE, Media.IS_MUSIC};
            final String[] videoColumns = {android.provider.MediaStore.Video.Media._ID, android.provider.MediaStore.Video.Media.DISPLAY_NAME, android.provider.MediaStore.Video.Media.DATA, android.provider.MediaStore.Video.Media.SIZE, android.provider.MediaStore.Video.Media.DURATION,
                    android.provider.MediaStore.Video.Media.WIDTH, android.provider.MediaStore.Video.Media.HEIGHT};
            ContentResolver resolver = context.getContentResolver();
            Cursor audioCursor = resolver.query(Media.EXTERNAL_CONTENT_URI, audioColumns, null, null, null);
            // The media store returns only videos larger than 102400 bytes.
            Cursor videoCursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoColumns, " _size > 1024 * 100", null, null);
            cursor = new MergeCursor(new Cursor[]{audioCursor, videoCursor});
            // Rows before this position come from the audio query.
            int audioCount = audioCursor != null ? audioCursor.getCount() : 0;
            while (cursor.moveToNext()) {
                MediaItem mediaItem = new MediaItem();
                mediaItem.setFilePath(cursor.getString(2));
                File sourceFile = new File(mediaItem.getFilePath());
                if (!sourceFile.isDirectory() && sourceFile.exists()) {
                    mediaItem.setDateModified(sourceFile.lastModified());
                    mediaItem.setParentId(cursor.getInt(0));
                    String title = cursor.getString(1);
                    if (title == null) {
                        continue;
                    }
                    mediaItem.setTitle(title);
                    mediaItem.setSize(cursor.getLong(3));
                    int duration = cursor.getInt(4);
                    // If the value isn't there, use the one extracted from the file.
                    if (duration <= 0) {
                        // Seconds are scaled back to milliseconds, so a fallback duration loses
                        // its fraction: 215432 ms in the file is stored as 215000.
                        duration = readDurationSeconds(mediaItem.getFilePath()) * 1000;
                    }
                    mediaItem.setDuration(duration);
                    // The position decides the table: MergeCursor puts the audio rows at positions
                    // 0 to audioCount-1 and the video rows after them.
                    if (cursor.getPosition() < audioCount) {
                        String album = cursor.getString(5);
                        if (album == null) {
                            album = "unknown";
                        }
                        mediaItem.setAlbum(album);
                        mediaItem.setAlbumId(cursor.getLong(6));
                        String artist = cursor.getString(7);
                        if (artist == null) {
                            artist = "unknown";
                        }
                        mediaItem.setArtist(artist);
                        mediaItem.setYear(cursor.getInt(8));
                        mediaItem.setTrackNumber(cursor.getInt(9));
                        mediaItem.setCategory(0);
                        mediaItem.setGenre("Unknown");
                        // An item counts as a ringtone only when the store flags it as a ringtone
                        // and not as music.
                        mediaItem.setRingtone(cursor.getInt(10) == 1 && cursor.getInt(11) == 0);
                    } else if (!includeVideo) {
                        continue;
                    } else {
                        mediaItem.setCategory(1);
                        // Videos shorter than one second are left out even when includeVideo is
                        // true.
                        if(duration < 1000){
                            continue;
                        }
                        mediaItem.setVideoWidth(cursor.getInt(5));
                        mediaItem.setVideoHeight(cursor.getInt(6));
                    }
                    // Every item found here gets source type 1; collect may replace it for items
                    // that are already stored.
                    mediaItem.setSourceType(1);
                    items.add(mediaItem);
                }
            }
            return items;
        } catch (Exception e) {
            Logger.error("SourceSyncManager", e);
        } finally {
            IoUtil.close(cursor);
        }
        return null;
    }

    @Override
    public SyncResult collect(Context context, boolean isFullScan, boolean forceRefresh) {
        SyncResult result = new SyncResult();
        // Without mounted external storage, the pass returns an all-default result and touches
        // nothing.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return result;
        }

        // The names of these stored sets are compared below with the parent folders of video
        // files, so they act as folder paths.
        List<MediaSet> videoSets = MediaDatabase.querySets(1, 5, false);
        List<String> videoPaths = new ArrayList<>();
        if (videoSets != null) {
            for (int index = 0; index < videoSets.size(); index++) {
                videoPaths.add(videoSets.get(index).getName());
            }
        }
        List<MediaItem> existingItems = MediaDatabase.queryAllMediaItems(true);
        List<MediaItem> newMusicItems = new ArrayList<>();
        List<MediaItem> newVideoItems = new ArrayList<>();
        List<MediaItem> modifiedItems = new ArrayList<>();
        List<MediaItem> invalidItems = new ArrayList<>();
        // Invalid items are picked from the stored list before that list is compared with the
        // device.
        ListUtil.filter(existingItems, invalidItems, new InvalidMediaFilter());
        // Items on the current status of the device.
        List<MediaItem> currentMusicItems = queryMedia(context, true);
        List<MediaItem> currentVideoItems = queryMedia(context, false);
        if (currentMusicItems != null && currentVideoItems != null) {
            result.totalCount = currentMusicItems.size();
            result.audioCount = currentVideoItems == null ? 0 : currentVideoItems.size();
            List<MediaItem> musicItems = new ArrayList<>();
            List<MediaItem> videoItems = new ArrayList<>();
            ListUtil.filter(currentMusicItems, musicItems, new ExcludedMediaFilter());
            ListUtil.filter(currentVideoItems, videoItems, new ExcludedMediaFilter());
            result.excludedCount = musicItems.size();
            result.excludedAudioCount = videoItems.size();
            // A found item whose path is not stored is new. Otherwise it counts as modified when
            // any compared field differs, when a stored video's title changed, or when
            // forceRefresh is set and the stored source type is 0.
            for (MediaItem item : currentMusicItems) {
                MediaItem existingItem = findItemByPath(existingItems, item.getFilePath());
                if (existingItem == null) {
                    newMusicItems.add(item);
                } else if (existingItem.getParentId() != item.getParentId() || existingItem.getDateModified() != item.getDateModified() || existingItem.getTrackNumber() != item.getTrackNumber()
                        || existingItem.getYear() != item.getYear() || existingItem.isRingtone() != item.isRingtone()|| existingItem.getAlbumId() != item.getAlbumId()
                        || existingItem.getDuration() != item.getDuration() || existingItem.isVideo() && !TextUtils.equals(existingItem.getTitle(), item.getTitle())
                        || existingItem.getSourceType() == 0 && forceRefresh) {
                    // Carrying the stored id over lets the update target the existing row.
                    item.setMediaId(existingItem.getMediaId());
                    // On a forced refresh, a stored music item with source type 0 moves to type 1
                    // and is counted as added as well as updated.
                    if (forceRefresh && existingItem.isMusic() && existingItem.getSourceType() == 0) {
                        item.setSourceType(1);
                        ++result.addedCount;
                    }
                    if (existingItem.isVideo()) {
                        int sourceType;
                        // A stored video of source type 3 gets type 0 when its folder is one of
                        // the stored video-set paths, and type 1 otherwise or when it has no path.
                        // For example, /x/Movies/a.mp4 gets 0 if "/x/Movies" is in videoPaths.
                        if (existingItem.getSourceType() == 3) {
                            item.setSourceType(1);
                            if (existingItem.getFilePath() != null) {
                                boolean contains = videoPaths.contains(new File(existingItem.getFilePath()).getParent());
                                if (!contains) {
                                    sourceType = 1;
                                } else {
                                    sourceType = 0;
                                }
                            } else {
                                sourceType = 1;
                            }
                        } else {
                            // For videos, set the source type to be the same as the db.
                            sourceType = existingItem.getSourceType();
                        }
                        item.setSourceType(sourceType);
                    }
                    modifiedItems.add(item);
                }
            }
            for (MediaItem item : currentVideoItems) {
                if (findItemByPath(existingItems, item.getFilePath()) == null) {
                    newVideoItems.add(item);
                }
            }
            // addedCount now holds the forced-refresh promotions plus the new found items.
            result.addedCount += newMusicItems.size();
            newVideoItems.size();
            result.updatedCount = modifiedItems.size();

            if (!newMusicItems.isEmpty()) {
                MediaDatabase.hasItemsDuplicate(newMusicItems);
            }
            if (!modifiedItems.isEmpty()) {
                MediaDatabase.updateMediaItems(modifiedItems);
            }
            if (!invalidItems.isEmpty()) {
                MediaDatabase.setItemsFavorite(invalidItems, true);
            }
            // The playlist import runs after the item writes, and clearAllSets follows it before
            // the player is told of any change.
            playlistSource.collect(context, isFullScan, forceRefresh);
            MediaDatabase.clearAllSets();
            // A full reload is sent to the player only when something changed; either way the lists
            // are told that the scan ended.
            if (!invalidItems.isEmpty() || !newMusicItems.isEmpty() || !modifiedItems.isEmpty()) {
                AudioController.getInstance().updateItems(MediaDatabase.queryAllMediaItems(false));
            }
            AudioController.getInstance().notifyListChanged();

            DatabaseSupplement.getInstance().sync(isFullScan);
        }
        return result;
    }
}
