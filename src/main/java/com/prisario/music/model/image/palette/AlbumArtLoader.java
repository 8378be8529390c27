/*
 * Builds album-art URIs for media sets and items, starts Glide loads of rounded, circular or
 * palette-carrying images, copies a picked image into the image cache directory, and saves a
 * chosen album cover. Each load first checks isContextDestroyed and does nothing for a destroyed
 * BaseActivity. The palette loads request PaletteColors, which Glide can produce only through the
 * PaletteTranscoder that CustomGlideModule registers. A cover save writes the path to the album,
 * persists it through MediaDatabase, then refreshes AudioController.
 */
package com.prisario.music.model.image.palette;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.ViewTarget;
import com.prisario.mediaplayer.entity.AlbumData;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.FileUtil;
import com.lb.library.Logger;
import com.lb.library.ScreenUtils;
import com.lb.library.IoUtil;
import com.lb.library.thread.TaskExecutor;
import app.media.playlist.MediaDatabase;
import app.overlay.StorageDirs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class AlbumArtLoader {

    public static String getSetArtUri(MediaSet mediaSet) {
        if (!TextUtils.isEmpty(mediaSet.getAlbumNetPath())) {
            return mediaSet.getAlbumNetPath();
        }
        if (mediaSet.getId() == -5 || mediaSet.getId() == -4 || mediaSet.getId() == -8) {
            return "content://media/external/audio/albumart/" + mediaSet.getAlbumId();
        }
        return "";
    }

    /**
     * Uses getAlbumArtPath as an override path and getAlbumId as the album id.
     */
    public static String getItemArtUri(MediaItem item) {
        // Never returns an empty string: without an override path it always builds the MediaStore
        // album-art URI from the album id.
        if (!TextUtils.isEmpty(item.getAlbumArtPath())) {
            return item.getAlbumArtPath();
        } else {
            return "content://media/external/audio/albumart/" + item.getAlbumId();
        }
    }

    /**
     * The int goes to Glide's load(Integer), so it is an Android resource id; equal radii share
     * one cached transformation instance.
     */
    public static void loadRoundedImage(ImageView imageView, int url, int radius) {
        Context context = imageView.getContext();
        // Glide.with throws for a destroyed activity, so the load is skipped instead.
        if (AlbumArtLoader.isContextDestroyed(context)) {
            return;
        }
        ((RequestBuilder<Bitmap>) Glide.with(context).asBitmap()
                .load(url)
                .transform(RoundedCornersTransformation.getInstance(radius)))
                .into(imageView);
    }


    public static void loadCircleImage(ImageView imageView, int url) {
        Context context = imageView.getContext();
        if (AlbumArtLoader.isContextDestroyed(context)) {
            return;
        }
        ((RequestBuilder<Bitmap>) Glide.with(context).asBitmap()
                .load(url)
                .transform(CircleCropTransformation.INSTANCE))
                .into(imageView);
    }

    public static void loadPaletteInto(Context context, MediaItem item, ViewTarget<? extends View, PaletteColors> target) {
        if (AlbumArtLoader.isContextDestroyed(context)) {
            return;
        }
        // Asks for a square as wide as the screen, e.g. 1080 x 1080 on a 1080 px wide screen, so
        // the circle spans the full width.
        int width = ScreenUtils.getScreenWidth(context);
        int height = width;
        GlideAppUtil.getGlideApp(context)
                .as(PaletteColors.class)
                .load(getItemArtUri(item))
                .format(DecodeFormat.PREFER_ARGB_8888)
                .transform(CircleCropTransformation.INSTANCE)
                .override(width, height)
                .into(target);
    }

    /**
     * With no override size, Glide sizes the load from the target, and the bitmap is
     * center-cropped, not circled, before its palette is built.
     */
    public static void loadBitmapInto(Context context, MediaItem item, CustomTarget<PaletteColors> target) {
        if (AlbumArtLoader.isContextDestroyed(context)) {
            return;
        }
        GlideAppUtil.getGlideApp(context)
                .as(PaletteColors.class)
                .load(getItemArtUri(item))
                .centerCrop()
                .into(target);
    }


    public static String copyImageToCache(Context context, Uri uri) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            File cacheFile;
            byte[] buf = new byte[3];
            // The read consumes these header bytes, so they are written before the rest or the
            // copy would lose them; an empty stream gives len -1, the write throws, and null is
            // returned.
            int len = inputStream.read(buf);
            String imageName = "" + System.currentTimeMillis();
            // 文件头为 "GIF" 时标记为 gif 图片
            if (buf[0] == 71 && buf[1] == 73 && buf[2] == 70) {
                imageName += "_gif";
            }
            cacheFile = new File(StorageDirs.getImageCacheDir(), imageName);
            FileUtil.createFile(cacheFile.getAbsolutePath(), true);
            outputStream = new FileOutputStream(cacheFile);
            outputStream.write(buf, 0, len);
            IoUtil.copyStream(inputStream, outputStream, null, null);
            if (Logger.DEBUG) {
                Log.e("GlideHelper", "copyImage from :" + uri.toString() + " to:" + cacheFile.getAbsolutePath());
            }
            return cacheFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            IoUtil.close(inputStream);
            IoUtil.close(outputStream);
        }
    }

    /**
     * On the main thread the save is queued on TaskExecutor and this returns at once; on any other
     * thread it runs inline and returns only after the save.
     */
    public static void updateAlbumCover(final AlbumData album, final String coverPath) {
        if (TaskExecutor.isMainThread()) {
            TaskExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    saveAlbumCover(album, coverPath);
                }
            });
        } else {
            saveAlbumCover(album, coverPath);
        }
    }

    /**
     * Only a BaseActivity can count as destroyed; any other context returns false and loads go
     * ahead.
     */
    public static boolean isContextDestroyed(Context context) {
        return context instanceof BaseActivity && ((BaseActivity) context).isDestroyed();
    }

    private static void saveAlbumCover(AlbumData album, String coverPath) {
        album.setExtra(coverPath);
        MediaDatabase.updateAlbum(album);

        // Type 0 albums refresh through updateItemAlbum; other albums refresh their set's items
        // only when selected, and notifyListChanged runs in every case.
        if (album.getType() == 0) {
            AudioController.getInstance().updateItemAlbum(album);
        } else {
            if (album.selected) {
                List<MediaItem> items = MediaDatabase.queryItemsInSet(0, album.mediaSet, false);
                AudioController.getInstance().updateSetAlbum(items, album);
            }
        }
        AudioController.getInstance().notifyListChanged();
    }

}
