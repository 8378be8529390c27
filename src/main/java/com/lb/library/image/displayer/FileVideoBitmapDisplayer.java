/*
 * Produces a thumbnail of the video file at info.path at the platform's MINI_KIND size; info's
 * width, height and config are not applied here.
 */
package com.lb.library.image.displayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.lb.library.image.ImageInfo;

public class FileVideoBitmapDisplayer extends BitmapDisplayer {

    @Override
    public Bitmap display(Context context, ImageInfo info) {
        Bitmap bitmap = null;
        try {
            bitmap = ThumbnailUtils.createVideoThumbnail(info.path, MediaStore.Video.Thumbnails.MINI_KIND);
        } catch (Exception e) {
            // Any exception leaves the result null.
            if (DEBUG) e.printStackTrace();
        }
        return bitmap;
    }
}
