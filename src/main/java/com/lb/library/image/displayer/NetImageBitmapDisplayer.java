/*
 * Loads a network image through a disk cache. The URL in info.path is hashed into a file name
 * under the default cache directory. An existing non-empty file is decoded directly; otherwise the
 * body of a GET request is written to that file and then decoded from it. Both branches decode
 * through displayFromFile, so sampling applies to cached and fresh images alike.
 */
package com.lb.library.image.displayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lb.library.FileUtil;
import com.lb.library.IoUtil;
import com.lb.library.image.ImageInfo;
import com.lb.library.image.cache.ImageCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetImageBitmapDisplayer extends BitmapDisplayer {

    private static final String REQUEST_METHOD = "GET";
    private static final int TIMEOUT = 5 * 1000;

    @Override
    public Bitmap display(Context context, ImageInfo info) {
        Bitmap bitmap = null;
        String path = ImageCache.getDefaultDiskDir(context) + ImageCache.hashKeyForDisk(info.path);
        File file = new File(path);
        // A zero-length file counts as missing, so an empty leftover is downloaded again.
        if (file.exists() && file.length() > 0) {
            bitmap = displayFromFile(path, info);
        } else {
            FileUtil.createFile(path, true);
            URL url = null;
            HttpURLConnection conn = null;
            InputStream is = null;
            OutputStream os = null;
            try {
                bitmap = null;
                url = new URL(info.path);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod(REQUEST_METHOD);
                // The connect and each read from the stream have a 5 s limit.
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                conn.connect();
                is = conn.getInputStream();
                os = new FileOutputStream(file);
                IoUtil.copyStream(is, os, null, null);
                bitmap = displayFromFile(path, info);
            } catch (Exception e) {
                e.printStackTrace();
                // The cache file is removed on any failure, so the next call downloads again
                // instead of decoding an empty or truncated entry.
                FileUtil.delete(file);
                bitmap = null;
            } finally {
                IoUtil.close(is);
                IoUtil.close(os);
            }
        }
        return bitmap;
    }

    /**
     * Decodes from a copy of info whose scheme and path point at the cache file, so the caller's
     * info keeps its URL; the EXIF angle is added only to the copy.
     */
    private Bitmap displayFromFile(String path, ImageInfo src) {
        ImageInfo info = src.copy();
        info.scheme = "file";
        info.path = path;
        Bitmap bitmap = null;
        info.degrees += getExifOrientation(info.path);
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // only decode bounds
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(info.path, opt);
            setOptions(opt, info);
            bitmap = BitmapFactory.decodeFile(info.path, opt);
        } catch (Exception e) {
            if (DEBUG) e.printStackTrace();
        }
        return bitmap;
    }
}
