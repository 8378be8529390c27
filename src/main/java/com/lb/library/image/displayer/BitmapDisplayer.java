package com.lb.library.image.displayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.util.Log;

import com.lb.library.image.ImageInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Picks and runs a decoder for an ImageInfo, keyed by type and scheme, and then fits the result to
 * the requested size and rotation.
 */
public abstract class BitmapDisplayer {

    public static boolean DEBUG = true;

    /**
     * Keys are "type-scheme", e.g. type 0 with scheme "file" gives "0-file". Lookups are exact, so
     * the scheme must match these strings letter for letter.
     */
    private static final Map<String, BitmapDisplayer> DISPLAYER_MAP = new HashMap<String, BitmapDisplayer>();

    static {
        // image file
        DISPLAYER_MAP.put(getKey(0, "file"), new FileImageBitmapDisplayer());

        // image asset
        DISPLAYER_MAP.put(getKey(0, "assets"), new AssetsImageBitmapDisplayer());

        // video file
        DISPLAYER_MAP.put(getKey(2, "file"), new FileVideoBitmapDisplayer());

        // music file
        DISPLAYER_MAP.put(getKey(1, "file"), new FileMusicBitmapDisplayer());

        // network image
        DISPLAYER_MAP.put(getKey(0, "net"), new NetImageBitmapDisplayer());

        // drawable resource
        DISPLAYER_MAP.put(getKey(0, "drawabld"), new DrawableBitmapDisplayer());

        // app file
        DISPLAYER_MAP.put(getKey(3, "file"), new FileAppBitmapDisplayer());
    }

    public abstract Bitmap display(Context context, ImageInfo info);

    /**
     * Displays an bitmap
     */
    public static Bitmap displayImage(Context context, ImageInfo info) {
        Bitmap bm = null;
        try {
            // An explicit displayer's result is returned as decoded, with no scaling or rotation
            // applied.
            if (info.displayer != null) {
                bm = info.displayer.display(context, info);
            } else {
                bm = displayImageAuto(context, info);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bm;
    }

    /**
     * Automatically displays an bitmap.
     * 
     * @see #displayImage(Context, ImageInfo)
     */
    public static Bitmap displayImageAuto(Context context, ImageInfo info) {
        Bitmap bm = null;
        BitmapDisplayer displayer = null;
        // An unknown type and scheme pair gives no displayer and a null result.
        displayer = BitmapDisplayer.DISPLAYER_MAP.get(getKey(info.type, info.scheme));
        if (displayer != null) {
            bm = displayer.display(context, info);
        }
        if (bm != null) {
            bm = scaleAndRotateBitmap(bm, info);
        }
        return bm;
    }

    private static String getKey(int type, String scheme) {
        return String.format("%s-%s", type, scheme);
    }

    /**
     * Calculate an inSampleSize for use in a {@link BitmapFactory.Options} object. Sizes up to 8 are rounded up to a
     * power of 2, larger ones up to a multiple of 8. Returns 1 if the requested width or height is -1.
     * 
     * @param options An options object with out* params already populated (run through a decode* method with inJustDecodeBounds==true
     * @param reqWidth The requested width of the resulting bitmap
     * @param reqHeight The requested height of the resulting bitmap
     * @return The value to be used for inSampleSize
     */
    public int computeSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // A value of -1 means no size was requested, so the image is decoded at full size.
        if (reqWidth == -1 || reqHeight == -1) {
            return 1;
        }
        int initialSize = computeInitialSampleSize(options, reqWidth, reqHeight);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            // Above 8 the size rounds up to a multiple of 8, e.g. 11 becomes 16 and 17 becomes 24.
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * Returns the larger of two ratios: the one that keeps pixels at or under reqWidth*reqHeight,
     * and the one that keeps the shorter requested side covered.
     */
    public int computeInitialSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        double w = options.outWidth;
        double h = options.outHeight;
        int maxNumOfPixels = reqWidth * reqHeight;
        int minSideLength = Math.min(reqHeight, reqWidth);

        // For a 4000x3000 image and a 400x300 request: sqrt(12e6/120000) = 10, ceil gives 10.
        int lowerBound = (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

        return Math.max(lowerBound, upperBound);
    }

    /**
     * Returns a new info.width x info.height bitmap and recycles the source. The source is
     * returned unchanged if the size is unset, or if isAdjustSource is set with no rotation.
     */
    public static Bitmap scaleAndRotateBitmap(Bitmap source, ImageInfo info) {
        if (DEBUG) Log.i("scaleAndRotateBitmap", "targetWidth:" + info.width + "targetHeight:" + info.height
                + "degrees:" + info.degrees);

        if (source == null || info.width <= 0 || info.height <= 0) return source;

        float sourceW = source.getWidth();
        float sourceH = source.getHeight();
        if (sourceW <= 0 || sourceH <= 0) return source;

        Matrix m = new Matrix();
        Bitmap bitmap = Bitmap.createBitmap(info.width, info.height, info.config);
        // Rotation is about the source centre and is applied before the scale and translate.
        if (info.degrees % 360 != 0) {
            m.setRotate(info.degrees, sourceW / 2f, sourceH / 2f);
            if (Math.abs(info.degrees % 180) == 90) {
                // A quarter turn swaps the sides; move the rotated bounds back to the origin.
                m.postTranslate((sourceH - sourceW) / 2f, (sourceW - sourceH) / 2f);
                float swap = sourceW;
                sourceW = sourceH;
                sourceH = swap;
            }
        } else if (info.isAdjustSource) {
            return source;
        }
        if (!info.isAdjustSource) {
            float scale = 0, dx = 0, dy = 0;
            // Centre-crop: scales to fill both sides and centres the overflow, e.g. 200x100 into
            // 100x100 gives scale 1.0 and dx -50.
            if (info.height * sourceW > info.width * sourceH) {
                scale = info.height / sourceH;
                dx = (info.width - sourceW * scale) * 0.5f;
            } else {
                scale = info.width / sourceW;
                dy = (info.height - sourceH * scale) * 0.5f;
            }
            m.postScale(scale, scale);
            // Offsets are rounded to whole pixels.
            m.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        }
        Canvas c = new Canvas(bitmap);
        c.drawBitmap(source, m, new Paint(Paint.ANTI_ALIAS_FLAG));
        if (source != bitmap) source.recycle();
        if (DEBUG) Log.i("scaleAndRotateBitmap", "resultW:" + bitmap.getWidth() + "resultH:" + bitmap.getHeight());
        return bitmap;
    }

    /**
     * 获取EXIF的Orientation值对应的旋转角度
     */
    public int getExifOrientation(String filepath) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(filepath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            }
        } catch (Exception ex) {
            if (DEBUG) ex.printStackTrace();
        }

        return degree;
    }

    protected void setOptions(BitmapFactory.Options opt, ImageInfo info) {
        // Must run after the bounds pass, because computeSampleSize reads outWidth and outHeight.
        opt.inSampleSize = computeSampleSize(opt, info.width, info.height);
        opt.inJustDecodeBounds = false;
        // The pixel memory may be purged by the system when memory is low.
        opt.inPurgeable = true;
        // Keep a reference to the input so purged pixels can be decoded again.
        opt.inInputShareable = true;
        // No dithering.
        opt.inDither = false;
        // Decode into the config requested by the image info.
        opt.inPreferredConfig = info.config;
        // The decoded bitmap is immutable.
        opt.inMutable = false;
    }

}
