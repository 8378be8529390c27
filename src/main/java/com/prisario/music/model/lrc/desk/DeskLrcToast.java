/*
 * Shows a short text message in its own overlay window near the bottom of the screen, in place of
 * a standard toast. Each show call reuses the same view if it is still up, replaces its text and
 * restarts a three-second timer; when the timer fires on the main looper the view is removed. The
 * overlay window type depends on the Android version.
 */
package com.prisario.music.model.lrc.desk;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.lb.library.SdkUtil;
import com.lb.library.DensityUtils;

import video.player.mediaplayer.hdvideoplayer.R;

public final class DeskLrcToast {
    private final WindowManager windowManager;
    private final Context context;
    private TextView textView;
    /**
     * Message 0 is the removal timer; clearing textView lets the next show build a new window.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (textView != null) {
                windowManager.removeView(textView);
                textView = null;
            }
        }
    };

    public DeskLrcToast(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.context = context;
    }

    public void show(int id) {
        // Removing the pending message first means quick repeat calls keep the message up until
        // three seconds after the last one.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 3000L);
        if (textView == null) {
            textView = new TextView(context);
            textView.setBackgroundResource(R.drawable.shape_toast);
            textView.setTextColor(0xff000000);

            LayoutParams layoutParams = new LayoutParams();
            if (SdkUtil.isAtLeastOreo()) {
                // Oreo and later take TYPE_APPLICATION_OVERLAY for app overlays; earlier versions
                // use TYPE_PHONE.
                layoutParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutParams.type = LayoutParams.TYPE_PHONE;
            }
            layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
            layoutParams.format = PixelFormat.RGBA_8888;
            // The message never takes focus, and touches outside it go to the windows beneath.
            layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            // With BOTTOM gravity, y lifts the message 48 dp above the screen bottom.
            layoutParams.y = DensityUtils.dp2px(context, 48.0F);
            windowManager.addView(textView, layoutParams);
        }
        // id is a string resource id, so only resource text can be shown.
        textView.setText(id);
    }
}
