/*
 * Resolves a view or share intent to a local media file and starts playing it, reporting the
 * outcome through the event bus as an indexed item. handleIntent checks the intent, moves itself
 * off the main thread, then turns the incoming URI into a filesystem path with getFilePath, which
 * falls back to findPathByNameSize when the provider offers no path column. The path is matched
 * against the stored audio or video set. If it is not there, the file goes to the media scanner
 * and the scanned URI is read back through queryMediaItem before matching again. Outcomes are
 * posted as code 0 for an unusable intent, 1 with the played item, or 2 when no item was found.
 */
package app.media.playlist;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.player.module.MusicUtil;
import com.lb.library.IoUtil;
import com.lb.library.Logger;

import app.event.EventBus;
import app.wrap.item.IndexedItem;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MediaIntentHandler {
    /**
     * Does its blocking work off the main thread: when called on it, the same checks run, then the
     * method restarts itself on a new thread and returns at once, so callers learn the result only
     * from the posted event.
     */
    public static void handleIntent(final Context context, final Intent intent) {
        if (Logger.DEBUG) {
            Log.e("whlog", "Intent Uri:" + intent.getAction() + " & " + intent.getDataString());
        }

        if (intent == null) {
            EventBus.getInstance().post(IndexedItem.of(null,0));
            return;
        }
        String action = intent.getAction();
        // For SEND the media URI comes from the stream extra, so only the extras bundle is
        // required; any other action needs intent data and must not carry the 1048576 flag bit.
        if (TextUtils.equals("android.intent.action.SEND", action)) {
            if (intent.getExtras() == null) {
                EventBus.getInstance().post(IndexedItem.of(null,0));
                return;
            }
        } else if (intent.getData() == null || (intent.getFlags() & 1048576) != 0) {
            EventBus.getInstance().post(IndexedItem.of(null,0));
            return;
        }
        if (AudioController.getInstance().isMainThread()) {
            new Thread() {
                @Override
                public void run() {
                    handleIntent(context, intent);
                }
            }.start();
            return;
        }
        Uri data = TextUtils.equals("android.intent.action.SEND", action) ?
                (Uri) intent.getExtras().getParcelable("android.intent.extra.STREAM") : intent.getData();
        // Video versus audio is decided only from the MIME type prefix, e.g. "video/mp4" gives
        // video and a null type gives audio; this picks category 1 or 0, the projection and the
        // media-store table used later.
        boolean isVideo = intent.getType() != null && intent.getType().toLowerCase().startsWith("video");
        String filePath = getFilePath(context, data, isVideo);
        if (filePath == null) {
            EventBus.getInstance().post(IndexedItem.of(null,2));
            return;
        }

        List<MediaItem> list = MediaDatabase.queryItemsInSet(isVideo ? 1 : 0, new MediaSet(-1), true);
        // The probe carries only category and file path, so finding it with indexOf depends on how
        // MediaItem equality compares those fields.
        MediaItem item = new MediaItem();
        item.setCategory(isVideo ? 1 : 0);
        item.setFilePath(filePath);
        int indexOf = list.indexOf(item);
        if (indexOf != -1) {
            item = list.get(indexOf);
            AudioController controller = AudioController.getInstance();
            // Video plays alone as a one-item queue, while audio queues the whole set from the
            // matched index, e.g. a match at 4 starts at the fifth track.
            if (isVideo) {
                controller.playQueue(MusicUtil.singletonList(item), 0, 1);
            } else {
                controller.playQueue(list, indexOf, 1);
            }
            EventBus.getInstance().post(IndexedItem.of(item,1));
            return;
        }
        // The scanner answers on its own callback, so the latch blocks this worker thread until
        // the scan completes or 30 seconds pass; the holder carries the scanned URI across
        // threads.
        final CountDownLatch latch = new CountDownLatch(1);
        final ResultHolder<Uri> resultHolder = new ResultHolder<>();
        MediaScannerConnection.scanFile(context, new String[]{
                filePath
        }, new String[]{
                intent.getType()
        }, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                resultHolder.setResult(uri);
                latch.countDown();
            }
        });
        try {
            // The boolean from await is not checked, so after a timeout the holder is read
            // whatever it holds.
            latch.await(30, TimeUnit.SECONDS);
            MediaItem item2 = queryMediaItem(context, resultHolder.getResult(), isVideo);
            if (item2 != null) {
                MediaDatabase.hasItemsDuplicate(MusicUtil.singletonList(item2));
                // The set is queried again so the played item and its index come from the stored
                // list rather than from the freshly built item2.
                List<MediaItem> list2 = MediaDatabase.queryItemsInSet(isVideo ? 1 : 0, new MediaSet(-1), true);
                int indexOf2 = list2.indexOf(item2);
                if (indexOf2 != -1) {
                    MediaItem mediaItem = list2.get(indexOf2);
                    if (isVideo) {
                        AudioController.getInstance().playQueue(MusicUtil.singletonList(mediaItem), 0, 1);
                    } else {
                        AudioController.getInstance().playQueue(list2, indexOf2, 1);
                    }
                    EventBus.getInstance().post(IndexedItem.of(mediaItem,1));
                    return;
                }
            }
            EventBus.getInstance().post(IndexedItem.of(null,2));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the first row for a content URI into a new MediaItem; returns null for a null URI, an
     * empty or failed query, or any exception.
     */
    public static MediaItem queryMediaItem(Context context, Uri uri, boolean isVideo) {
        Cursor cursor = null;
        if (uri == null) {
            return null;
        }
        try {
            // Columns are read by position below, so both arrays must keep this order; positions 0
            // to 4 are shared, while 5 and 6 mean album and album_id for audio but width and
            // height for video.
            String[] audioProjection = new String[]{"_id", "title", "_data", "_size", "duration", "album", "album_id", "artist", "year", "track", "is_ringtone", "is_music"};
            String[] videoProjection = new String[]{"_id", "title", "_data", "_size", "duration", "width", "height"};
            cursor = context.getContentResolver().query(uri, isVideo ? videoProjection : audioProjection, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                IoUtil.close(cursor);
                return null;
            }
            MediaItem item = new MediaItem();
            item.setFilePath(cursor.getString(2));
            // Modification time comes from the file on disk, not from the provider row.
            item.setDateModified(new File(item.getFilePath()).lastModified());
            // The row's _id is stored as the parent id.
            item.setParentId(cursor.getInt(0));
            item.setTitle(cursor.getString(1));
            item.setSize(cursor.getLong(3));
            item.setDuration(cursor.getInt(4));
            if (!isVideo) {
                item.setAlbum(cursor.getString(5));
                item.setAlbumId(cursor.getLong(6));
                item.setArtist(cursor.getString(7));
                item.setYear(cursor.getInt(8));
                item.setTrackNumber(cursor.getInt(9));
                item.setCategory(0);
                item.setGenre("Unknown");
                // Marked as a ringtone only when is_ringtone is 1 and is_music is 0, so a track
                // flagged as both is not a ringtone.
                item.setRingtone(cursor.getInt(10) == 1 && cursor.getInt(11) == 0);
            } else {
                item.setCategory(1);
                item.setVideoWidth(cursor.getInt(5));
                item.setVideoHeight(cursor.getInt(6));
            }
            IoUtil.close(cursor);
            return item;
        } catch (Exception e) {
            e.printStackTrace();
            IoUtil.close(cursor);
            return null;
        } catch (Throwable th) {
            IoUtil.close(cursor);
            throw th;
        }
    }

    /**
     * Turns a URI into a filesystem path: file URIs give their path directly, content URIs are
     * queried and the first row's _data is used, else name and size are matched in the media
     * store. A null URI throws inside the try and yields null, as does any query failure.
     */
    public static String getFilePath(Context context, Uri uri, boolean isVideo) {
        Cursor cursor = null;
        try {
            if ("file".equals(uri.getScheme())) {
                String path = uri.getPath();
                IoUtil.close(null);
                return path;
            }
            // A null projection asks for every column, so whichever of _data, _display_name and
            // _size the provider offers can be found.
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                }
            }
            if (cursor == null || !cursor.moveToFirst()) {
                IoUtil.close(cursor);
                return null;
            }
            int columnIndex = cursor.getColumnIndex("_data");
            if (columnIndex != -1) {
                String string = cursor.getString(columnIndex);
                IoUtil.close(cursor);
                return string;
            }
            // No direct path column: look the file up in the media store by name and size
            int columnIndex2 = cursor.getColumnIndex("_display_name");
            int columnIndex3 = cursor.getColumnIndex("_size");
            // Both name and size are needed; if either column is missing the method returns null.
            if (!(columnIndex2 == -1 || columnIndex3 == -1)) {
                String displayName = cursor.getString(columnIndex2);
                long size = cursor.getLong(columnIndex3);
                String findPathByNameSize = findPathByNameSize(context, displayName, size, isVideo);
                IoUtil.close(cursor);
                return findPathByNameSize;
            }
            IoUtil.close(cursor);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            IoUtil.close(cursor);
            return null;
        } catch (Throwable th) {
            IoUtil.close(cursor);
            throw th;
        }
    }

    /**
     * Searches the external audio or video table for a row with the same display name and byte
     * size and returns its _data path; the size is bound as text, e.g. 3145728 becomes "3145728".
     * No sort order is given, so with several matches the provider's first row wins.
     */
    private static String findPathByNameSize(Context context, String displayName, long size, boolean isVideo) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_data"}, "_display_name=? and _size = ?", new String[]{displayName, String.valueOf(size)}, null);
            if (cursor == null || !cursor.moveToFirst()) {
                IoUtil.close(cursor);
                return null;
            }
            String string = cursor.getString(0);
            IoUtil.close(cursor);
            return string;
        } catch (Exception e) {
            e.printStackTrace();
            IoUtil.close(cursor);
            return null;
        } catch (Throwable th) {
            IoUtil.close(cursor);
            throw th;
        }
    }
}
