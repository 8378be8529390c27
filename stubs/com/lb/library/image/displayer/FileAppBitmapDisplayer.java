package com.lb.library.image.displayer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.lb.library.image.ImageInfo;

/**
 * Draws the launcher icon of the apk file at info.path.
 */
public class FileAppBitmapDisplayer extends BitmapDisplayer {

    @Override
    public Bitmap display(Context context, ImageInfo info) {
        Bitmap bitmap = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageArchiveInfo(info.path, 0);
            if (packageInfo != null && packageInfo.applicationInfo != null) {
                ApplicationInfo appInfo = packageInfo.applicationInfo;
                appInfo.sourceDir = info.path;
                appInfo.publicSourceDir = info.path;
                Drawable icon = appInfo.loadIcon(pm);
                if (icon instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) icon).getBitmap();
                } else if (icon != null) {
                    int w = Math.max(1, icon.getIntrinsicWidth());
                    int h = Math.max(1, icon.getIntrinsicHeight());
                    bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    icon.setBounds(0, 0, w, h);
                    icon.draw(canvas);
                }
            }
        } catch (Exception e) {
            if (DEBUG) e.printStackTrace();
        }
        return bitmap;
    }
}
