package com.lb.library.image.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.lb.library.image.ImageConfigure;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Two-level bitmap cache: an LRU memory cache of one eighth of the heap, and PNG files in the
 * app's cache directory named by the MD5 of the key.
 */
public class ImageCache {

    private static ImageCache instance;

    private LruCache<String, Bitmap> memoryCache;
    private File diskDir;

    public static synchronized ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    private ImageCache() {
    }

    public void init(Context context, ImageConfigure config) {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
        diskDir = new File(getDefaultDiskDir(context));
    }

    public static String getDefaultDiskDir(Context context) {
        return context.getCacheDir().getAbsolutePath() + File.separator + "image" + File.separator;
    }

    public static String hashKeyForDisk(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(key.hashCode());
        }
    }

    public Bitmap getBitmapFromMemory(String key) {
        return memoryCache == null || key == null ? null : memoryCache.get(key);
    }

    public void putBitmapToMemory(String key, Bitmap bitmap) {
        if (memoryCache != null && key != null && bitmap != null) {
            memoryCache.put(key, bitmap);
        }
    }

    public void removeFromMemory(String key) {
        if (memoryCache != null && key != null) {
            memoryCache.remove(key);
        }
    }

    public void clearMemoryCache() {
        if (memoryCache != null) {
            memoryCache.evictAll();
        }
    }

    public Bitmap getBitmapFromDisk(String key) {
        if (diskDir == null || key == null) {
            return null;
        }
        File file = new File(diskDir, hashKeyForDisk(key));
        return file.isFile() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public void putBitmapToDisk(String key, Bitmap bitmap) {
        if (diskDir == null || key == null || bitmap == null) {
            return;
        }
        if (!diskDir.isDirectory() && !diskDir.mkdirs()) {
            return;
        }
        try (OutputStream out = new FileOutputStream(new File(diskDir, hashKeyForDisk(key)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException ignored) {
        }
    }

    public void clearDiskCache() {
        File[] files = diskDir == null ? null : diskDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
