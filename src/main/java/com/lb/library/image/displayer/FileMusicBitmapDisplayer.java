/*
 * Loads album art for a track from the media store. The album id comes from info.path, either
 * parsed directly or looked up by file path through queryAlbumId. The artwork is then opened
 * through a content URI and decoded in two passes, bounds first to choose a sample size.
 */
package com.lb.library.image.displayer;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.lb.library.IoUtil;
import com.lb.library.image.ImageInfo;

import java.io.IOException;

public class FileMusicBitmapDisplayer extends BitmapDisplayer {

    private static final String MODE_READ = "r";
    private static final Uri ARTWORK_URI = Uri.parse("content://media/external/audio/albumart");

    @Override
    public Bitmap display(Context context, ImageInfo info) {
        Bitmap bitmap = null;

        AssetFileDescriptor fd = null;
        // info.path is either an album id or the audio file path
        int albumId = -1;
        // A numeric path such as 12 is taken as the album id itself; any other string fails to
        // parse and falls back to the media store lookup.
        try {
            albumId = Integer.parseInt(info.path);
        } catch (Exception e) {
            albumId = queryAlbumId(context.getContentResolver(), info.path);
        }
        // Ids below 1, including the 0 returned when no row matches, mean there is no artwork to
        // load.
        if (albumId < 1) return null;
        try {
            // Appends the id as the last path segment of the album art URI.
            Uri uri = ContentUris.withAppendedId(ARTWORK_URI, albumId);
            fd = context.getContentResolver().openAssetFileDescriptor(uri, MODE_READ);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // only decode bounds
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, opt);
            setOptions(opt, info);
            bitmap = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, opt);
        } catch (Exception e) {
            if (DEBUG) e.printStackTrace();
        } finally {
            if (fd != null) {
                try {
                    fd.close();
                } catch (IOException e) {
                    if (DEBUG) e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    /**
     * Returns the album id of the audio row whose data column equals path, or 0 when the cursor is
     * null or has no rows.
     */
    private int queryAlbumId(ContentResolver contentResolver, String path) {
        int albumId = 0;
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { String
                .valueOf(MediaStore.Audio.AudioColumns.ALBUM_ID) }, "_data=?", new String[] { path }, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                albumId = cursor.getInt(0);
            }
            IoUtil.close(cursor, null);
        }
        return albumId;
    }
}
