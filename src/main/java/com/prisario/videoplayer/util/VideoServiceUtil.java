/*
 * Routes video playback either to VideoPlayActivity or to VideoPlayService, the floating-window
 * player, and offers small controls over whichever of them is running. Playback data never travels
 * in the Intent: the list, index, flag and source are first handed to the target through its
 * static setVideo, and only then is the activity or service started, so that order must be kept.
 * Running state is read through each class's static getInstance() and through the service fields
 * mFloatLayout, isFull and isHomeBack. Before the service is started, getAppOps checks an app-op
 * by reflection, and when that check fails a toast or a dialog is shown instead of playing.
 */
package com.prisario.videoplayer.util;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.prisario.adv.AdvManager;
import com.prisario.videoplayer.activity.VideoPlayActivity;
import com.prisario.videoplayer.activity.WelcomeActivity;
import com.prisario.videoplayer.activity.dialog.DialogVideoPlay;
import com.prisario.videoplayer.entity.Video;
import com.prisario.videoplayer.service.VideoPlayService;

import java.lang.reflect.Method;
import java.util.ArrayList;

import video.player.mediaplayer.hdvideoplayer.R;

public class VideoServiceUtil {

    /**
     * When the service already has a floating layout, the new video goes to that floating player;
     * otherwise it opens full screen in VideoPlayActivity, possibly after an interstitial.
     */
    public static void startVideo(final Activity context, final ArrayList<Video> mList, final int index, final int flag) {

        VideoPlayService videoPlayService = VideoPlayService.getInstance();
        if (videoPlayService != null && videoPlayService.mFloatLayout != null) {//播放的是悬浮窗
            startVideoForService(context, mList, index, flag);
        } else {

            if (AdvUtil.isShowAdvertisement()) {
                // The launch happens inside the callback, so the activity starts only when the ad
                // flow calls run(); AdvUtil.COUNTER is set to 3 there before launching.
                AdvManager.getInstance().showEnterInterstitialAdv(context, new Runnable() {
                    @Override
                    public void run() {
                        AdvUtil.COUNTER = 3;
                        VideoPlayActivity.setVideo(mList, index, flag, 0);
                        Intent intent = new Intent(context, VideoPlayActivity.class);
                        context.startActivity(intent);
                    }
                });
            } else {
                VideoPlayActivity.setVideo(mList, index, flag, 0);
                Intent intent = new Intent(context, VideoPlayActivity.class);
                context.startActivity(intent);
            }

        }
    }

    /**
     * A plain full-screen launch with a caller-chosen source; it skips both the floating-player
     * check and the ad.
     */
    public static void startVideo(Context context, ArrayList<Video> mList, int index, int flag, int from) {
        VideoPlayActivity.setVideo(mList, index, flag, from);
        Intent intent = new Intent(context, VideoPlayActivity.class);
        context.startActivity(intent);
    }

    public static void startVideoForService(final Context context, final ArrayList<Video> mList, final int index, final int flag) {

        Activity activity = null;
        // The cast throws ClassCastException for a non-Activity context such as a service; that is
        // caught and leaves activity null, so the dialog branch below is taken.
        try {
            activity = (Activity) context;
        } catch (Exception e) {
            e.printStackTrace();
        }

        //检测权限
        if (activity != null && activity instanceof WelcomeActivity) {
            if (!getAppOps(context)) {
                Toast.makeText(context, context.getResources().getString(R.string.video_permissions), Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            if (!getAppOps(context)) {//没有授权
                DialogVideoPlay dialog = new DialogVideoPlay(context);
                dialog.showDialog();
                return;
            }
        }

        Log.i("changle-kill", "startVideo");
        // setVideo must run before startService so that the service finds the list when it starts.
        VideoPlayService.setVideo(mList, index, flag, 0);
        Intent intent = new Intent(context, VideoPlayService.class);
        context.startService(intent);
    }

    /**
     * Works like the overload above but passes from through, then finishes the given activity once
     * the service has been asked to start. A null activity is skipped, and a failed check returns
     * before finishing, so the activity stays open.
     */
    public static void startVideoForService(final Context context, VideoPlayActivity videoplayactivity, final ArrayList<Video> mList, final int index, final int flag, int from) {

        Activity activity = null;
        try {
            activity = (Activity) context;
        } catch (Exception e) {
            e.printStackTrace();
        }

        //检测权限
        if (activity != null && activity instanceof WelcomeActivity) {
            if (!getAppOps(context)) {
                Toast.makeText(context, context.getResources().getString(R.string.video_permissions), Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            if (!getAppOps(context)) {//没有授权
                DialogVideoPlay dialog = new DialogVideoPlay(context);
                dialog.showDialog();
                return;
            }
        }

        Log.i("changle-kill", "startVideo");
        VideoPlayService.setVideo(mList, index, flag, from);
        Intent intent = new Intent(context, VideoPlayService.class);
        context.startService(intent);

        if (videoplayactivity != null) {
            videoplayactivity.finish();
        }

    }

    /**
     * Swaps the video in whichever player isActivity selects without launching anything new. When
     * that player has no instance, the data is still stored through setVideo, but start() is not
     * called.
     */
    public static void changeVideo(Context context, ArrayList<Video> mList, int index, int flag, boolean isActivity) {

        if (isActivity) {
            VideoPlayActivity.setVideo(mList, index, flag, 0);
            if (VideoPlayActivity.getInstance() != null) {
                VideoPlayActivity.getInstance().start();
            }
        } else {
            VideoPlayService.setVideo(mList, index, flag, 0);
            if (VideoPlayService.getInstance() != null) {
                VideoPlayService.getInstance().start();
            }
        }
    }

    //是否为小米手机
    public static boolean isXiaomi() {
        // Exact, case-sensitive comparison with the device's Build.MANUFACTURER string.
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    //跳到手机权限设置页面
    public static void xiaomiSetting(Context context) {
        Uri packageURI = Uri.parse("package:" + context.getPackageName());
        // Opens this app's details page in system settings; FLAG_ACTIVITY_NEW_TASK lets a
        // non-Activity context launch it.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    //获取悬浮窗权限开关状态，true是允许，false是禁止
    public static boolean getAppOps(Context context) {
        // The result leans toward true: a missing service or any reflection failure counts as
        // allowed, so only an explicit answer other than MODE_ALLOWED blocks playback.
        boolean xXiaoMiState = false;
        try {
            Object object = context.getSystemService(Context.APP_OPS_SERVICE);
            if (object == null) {
                return true;
            }
            Class localClass = object.getClass();
            Class[] arrayOfClass = new Class[3];
            arrayOfClass[0] = Integer.TYPE;
            arrayOfClass[1] = Integer.TYPE;
            arrayOfClass[2] = String.class;
            // The signature (int, int, String) must match exactly; getMethod throws when no such
            // method exists, which lands in the catch and yields true.
            Method method = localClass.getMethod("checkOpNoThrow", arrayOfClass);
            if (method == null) {
                return true;
            }
            Object[] arrayOfObject1 = new Object[3];
            arrayOfObject1[0] = Integer.valueOf(24);
            // Outside an incoming binder call, getCallingUid returns this process's own uid.
            arrayOfObject1[1] = Integer.valueOf(Binder.getCallingUid());
            arrayOfObject1[2] = context.getPackageName();
            int m = (Integer) method.invoke(object, arrayOfObject1);
            xXiaoMiState = m == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            xXiaoMiState = true;
        }
        return xXiaoMiState;
    }

    //返回是否有正在播放
    public static boolean isPlaying(String path) {

        // Returns false when there is no service or no path; otherwise the service decides.
        if (VideoPlayService.getInstance() != null && path != null) {
            return VideoPlayService.getInstance().isPlaying(path);
        } else {
            return false;
        }
    }

    //关闭所有视频
    public static void stop() {

        VideoPlayService videoPlayService = VideoPlayService.getInstance();
        // Acts only when a floating player exists and isFull is set; isHomeBack is then raised so
        // that a later reStart() can resume.
        if (videoPlayService != null && videoPlayService.mFloatLayout != null && videoPlayService.isFull) {

            videoPlayService.closeWindow();

            VideoPlayService.isHomeBack = true;
        }
    }

    //暂停视频
    public static void pause() {

        VideoPlayService videoPlayService = VideoPlayService.getInstance();
        if (videoPlayService != null && videoPlayService.mFloatLayout != null) {
            // Each player is paused only when it has a media player that is currently playing, and
            // its play image is refreshed afterwards. The service and the activity are both
            // checked, so one call can pause both.
            if (videoPlayService.mediaPlayer != null && videoPlayService.mediaPlayer.isPlaying()) {
                videoPlayService.mediaPlayer.pause();
                videoPlayService.setPlayImage();
            }
        }

        VideoPlayActivity videoPlayActivity = VideoPlayActivity.getInstance();
        if (videoPlayActivity != null) {
            if (videoPlayActivity.mediaPlayer != null && videoPlayActivity.mediaPlayer.isPlaying()) {
                videoPlayActivity.mediaPlayer.pause();
                videoPlayActivity.setPlayImage();
            }
        }
    }

    //转成悬浮窗
    public static void floatView() {
        VideoPlayService videoPlayService = VideoPlayService.getInstance();
        // Switches to the floating view only when the service reports isFull.
        if (videoPlayService != null && videoPlayService.isFull) {
            videoPlayService.floatView();
        }
    }

    //返回是否有正在播放
    public static boolean isPlaying() {
        return VideoPlayService.getInstance() != null ? VideoPlayService.getInstance().isPlaying() : false;
    }

    public static void reStart() {
        VideoPlayService videoPlayService = VideoPlayService.getInstance();
        // Resumes only while VideoPlayService.isHomeBack is true, a flag that stop() sets;
        // otherwise nothing happens.
        if (videoPlayService != null && VideoPlayService.isHomeBack) {
            videoPlayService.reStart();
        }
    }

    //返回是否有悬浮窗
    public static boolean isFloatShow() {
        VideoPlayService videoPlayService = VideoPlayService.getInstance();
        // The floating window counts as shown whenever the service exists with a non-null
        // mFloatLayout.
        if (videoPlayService != null && videoPlayService.mFloatLayout != null) {
            return true;
        } else {
            return false;
        }
    }
}
