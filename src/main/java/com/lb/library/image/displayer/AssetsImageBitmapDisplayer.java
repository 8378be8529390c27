/*
 * Decodes an image from the app's assets, with info.path as the asset name; BitmapDisplayer's
 * dispatch map registers it for type 0 with scheme assets.
 */
package com.lb.library.image.displayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lb.library.IoUtil;
import com.lb.library.image.ImageInfo;

import java.io.InputStream;

public class AssetsImageBitmapDisplayer extends BitmapDisplayer {

    @Override
    public Bitmap display(Context context, ImageInfo info) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = context.getAssets().open(info.path);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // only decode bounds
            opt.inJustDecodeBounds = true;
            // The bounds pass fills outWidth and outHeight, which setOptions passes to
            // computeSampleSize. For example, a 4000x3000 asset with a 400x300 target gets
            // inSampleSize 16.
            BitmapFactory.decodeStream(in, null, opt);
            setOptions(opt, info);
            // Decodes again from a freshly opened stream, since the bounds pass has already read from the first one.
            IoUtil.close(in);
            in = context.getAssets().open(info.path);
            bitmap = BitmapFactory.decodeStream(in, null, opt);
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        } finally {
            IoUtil.close(in);
        }
        // Any failure, including a missing asset, leaves this null.
        return bitmap;
    }

}
