/*
 * Computes pixel sizes for the floating and full-screen video views from the screen size and the
 * video's width-to-height proportion. It also answers small screen questions: status bar height,
 * orientation, and phone versus tablet by physical diagonal. A further helper fills in the count
 * view. Both size methods return a {width, height} array, with each value truncated to int.
 */
package com.prisario.videoplayer.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.prisario.appwall.AppWallCountView;
import com.lb.library.ScreenUtils;

public class WindowUtil {

    //获取窗口大小
    public static int[] getFloatViewSize(Context context, float proportion) {

        //宽
        float windowW = ScreenUtils.getScreenWidth(context);
        //高
        float windowH = ScreenUtils.getScreenHeight(context);

        int mWidth, mHeight;

        // Both branches size from the shorter screen side. For a wide video the width is two
        // thirds of that side and the height follows from the proportion: on a 1080x1920 screen a
        // 16:9 video (1.777) gets 720 wide and 405 high.
        if (proportion > 1) {//宽>高
            if (windowW > windowH) {
                mWidth = (int) (windowH * 2.0f / 3.0f);
            } else {
                mWidth = (int) (windowW * 2.0f / 3.0f);
            }
            mHeight = (int) (mWidth / proportion);
        } else {//宽<=高

            // For a tall or square video the height is two thirds of the shorter side, divided
            // again by 1.33. With 1080 as the shorter side, 720/1.33 truncates to 541, and a
            // proportion of 0.5625 then gives a width of 304.
            if (windowW > windowH) {
                mHeight = (int) (windowH * 2.0f / 3.0f / 1.33);
                mWidth = (int) (mHeight * proportion);
            } else {
                mHeight = (int) (windowW * 2.0f / 3.0f / 1.33);
                mWidth = (int) (mHeight * proportion);
            }
        }
        return new int[]{mWidth, mHeight};
    }

    //获取窗口大小
    public static int[] getFullViewSize(Context context, float proportion) {

        //宽
        float windowW = ScreenUtils.getScreenWidth(context);
        //高
        float windowH = ScreenUtils.getScreenHeight(context);

        int mWidth, mHeight;

        if (proportion > 1) {//宽度>高度
            // A wide video fills the screen width.
            mWidth = (int) windowW;
            mHeight = (int) (mWidth / proportion);
        } else {//宽度<=高度

            // A tall or square video first fills the height, then shrinks to fit when it is too
            // wide: on a 1080x1920 screen a square video starts at 1920x1920 and is clamped to
            // 1080x1080.
            mHeight = (int) windowH;
            mWidth = (int) (mHeight * proportion);
            if (mWidth > windowW) {
                mWidth = (int) windowW;
                mHeight = (int) (mWidth / proportion);
            }
        }
        return new int[]{mWidth, mHeight};
    }

    //获取通知栏高度
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name and returns 0 when no such
        // resource id is found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static boolean isLang(Context activity) {

        // Only ORIENTATION_LANDSCAPE returns true; portrait and undefined both return false.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            return true;
        } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            return false;
        }

        return false;
    }

    //判断是平板还是手机
    public static boolean isPhone(Context mContext) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        // The diagonal in inches comes from pixels over dpi on each axis. For example, 1080 and
        // 1920 px at 400 dpi give sqrt(2.7² + 4.8²) ≈ 5.51, which is below 6.5, so the device
        // counts as a phone.
        double screenInches = Math.sqrt(x + y);// 屏幕尺寸
        return screenInches < 6.5;
    }

    public static void setAppWallCount(String appWallCount, AppWallCountView appWallCountView) {
        // null and "0" both display "0"; any other string is shown as it is.
        if (appWallCount != null && !appWallCount.equals("0")) {
            appWallCountView.setText(appWallCount);
        } else {
            appWallCountView.setText("0");
        }
    }

}
