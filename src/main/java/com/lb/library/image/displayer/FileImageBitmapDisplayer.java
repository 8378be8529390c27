/*
 * Decodes the image file at info.path in two passes: the first reads only its bounds to choose a
 * sample size, and the second decodes the reduced pixels.
 */
package com.lb.library.image.displayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lb.library.image.ImageInfo;

public class FileImageBitmapDisplayer extends BitmapDisplayer {

    private static final String JPEG_1 = ".jpg";
    private static final String JPEG_2 = ".jpeg";

    @Override
    public Bitmap display(Context context, ImageInfo info) {
        Bitmap bitmap = null;
        // The EXIF angle is added to any angle already in info, so a later scaleAndRotateBitmap
        // turns the image by both together; unreadable EXIF adds 0.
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

    /**
     * .jpg and .jpeg are both JPEG format
     */
    public boolean isJpeg(String path) {
        return path.endsWith(JPEG_1) || path.endsWith(JPEG_2);
    }

}
