/*
 * Measures the full display and computes width and height pairs that fit a video into it for the
 * player's aspect-ratio modes. getScreenSize is the base of every fit method, and fitToRatio is
 * the shared routine that the fixed-ratio helpers and fitToSize delegate to. Results are float
 * pixel sizes with width first and height second.
 */
package app.overlay;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;

import java.lang.reflect.Method;

public class ScreenUtils {

    /**
     * Tries Display.getRealMetrics through reflection to include system bars; if the call fails or
     * reports a non-positive dimension, that dimension comes from the library ScreenUtils,
     * referenced by full name because it shares this class's simple name.
     */
    public static int[] getScreenSize(Activity activity) {
        int[] screenSize = new int[2];
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        try {
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, metrics);
            screenSize[0] = metrics.widthPixels;
            screenSize[1] = metrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (screenSize[0] <= 0) {
            screenSize[0] = com.lb.library.ScreenUtils.getScreenWidth(activity);
        }
        if (screenSize[1] <= 0) {
            screenSize[1] = com.lb.library.ScreenUtils.getScreenHeight(activity);
        }
        return screenSize;
    }

    public static float[] fitToRatio(Activity activity, float videoRatio, float defaultVideoRatio) {
        float width = getScreenSize(activity)[0];
        float height = getScreenSize(activity)[1];
        float screenRatio = width / height;
        //视频比例不小于屏幕比例时贴着左右边，否则贴着上下边
        if (videoRatio >= screenRatio) {
            height = width / videoRatio;
        } else {
            width = height * videoRatio;
        }
        return new float[]{width, height};
    }

    public static float[] fitToSize(Activity activity, int width_temp, int height_temp) {
        float width = getScreenSize(activity)[0];
        float height = getScreenSize(activity)[1];
        // A video no larger than the screen in both dimensions keeps its native size; otherwise it
        // is scaled through fitToRatio with its own ratio.
        if (width >= width_temp && height >= height_temp) {
            width = width_temp;
            height = height_temp;
            return new float[]{width, height};
        } else {
            float videoRatio = width_temp / (float) height_temp;
            float screenRatio = width / height;
            return fitToRatio(activity, videoRatio, screenRatio);
        }
    }

    public static float[] fitToSixteenNine(Activity activity, float defaultVideoRatio) {
        final float sixteenNine = 16 / (float) 9;
        return fitToRatio(activity, sixteenNine, defaultVideoRatio);
    }

    public static float[] fitToTwoToOne(Activity activity, float defaultVideoRatio) {
        final float twoToOne = 2 / (float) 1;
        return fitToRatio(activity, twoToOne, defaultVideoRatio);
    }

    public static float[] fitToFourThree(Activity activity, float defaultVideoRatio) {
        final float fourThree = 4 / (float) 3;
        return fitToRatio(activity, fourThree, defaultVideoRatio);
    }

    /**
     * Uses defaultVideoRatio as the video ratio itself rather than a fixed 1:1.
     */
    public static float[] fitToSquare(Activity activity, float defaultVideoRatio) {
        return fitToRatio(activity, defaultVideoRatio, defaultVideoRatio);
    }

    public static float[] getScreenSizeFloat(Activity activity) {
        return new float[]{getScreenSize(activity)[0], getScreenSize(activity)[1]};
    }

    public static float[] fitToWidthRatio(Activity activity, float videoAspectRatio) {
        // Fills the screen width and derives height from the ratio without checking that the
        // height fits; fitToHeightRatio does the mirror case.
        float width = ScreenUtils.getScreenSize(activity)[0];
        return new float[]{width, width / videoAspectRatio};
    }

    public static float[] fitToHeightRatio(Activity activity, float videoAspectRatio) {
        float height = ScreenUtils.getScreenSize(activity)[1];
        return new float[]{height * videoAspectRatio, height};
    }

    public static int getStatusBarHeight(Context context) {
        // Returns 0 when the platform has no status_bar_height dimension resource.
        int statusBarHeight = 0;
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = res.getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }
}
