/*
 * Decodes the resource given by info.defaultImageId into a bitmap and ignores info.path; a missing
 * or undecodable resource gives null.
 */
package com.lb.library.image.displayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lb.library.image.ImageInfo;

public class DrawableBitmapDisplayer extends BitmapDisplayer {

    @Override
    public Bitmap display(Context context, ImageInfo info) {
        Bitmap bitmap = null;
        try {
            // No options are passed, so no sampling is applied.
            bitmap = BitmapFactory.decodeResource(context.getResources(), info.defaultImageId, null);
        } catch (Exception e) {
            if (DEBUG) e.printStackTrace();
        }
        return bitmap;
    }
}
