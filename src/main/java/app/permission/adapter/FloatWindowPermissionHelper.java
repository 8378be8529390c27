/*
 * Runs the floating-window request flow. When the user confirms and a settings screen opens,
 * showPermissionDialog stores the request code in the static pendingRequestCode.
 * checkPermissionOnResume, called later with the same code, consumes that code and polls the
 * float-window state a few times before reporting once to the listener. The calls must come in
 * that order, because a resume check with no matching pending code does nothing.
 */
package app.permission.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.lb.library.MainHandler;
import com.lb.library.ToastUtil;

import java.util.concurrent.atomic.AtomicInteger;

import app.overlay.DialogBuilder;
import com.lb.library.dialog.DialogUtils;
import video.player.mediaplayer.hdvideoplayer.R;

public class FloatWindowPermissionHelper {
    /**
     * -1 means no request is pending. Being static, the value is shared by every caller.
     */
    private static int pendingRequestCode = -1;

    public static void showPermissionDialog(final Activity activity, String permissionMessage, final int requestCode) {
        DialogUtils.Params builder = DialogBuilder.createAlertBuilder(activity);
        builder.title = activity.getString(R.string.float_window_permission_title);
        builder.message = permissionMessage;
        builder.positiveText = activity.getString(R.string.open_permission);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // isPermissionGranted returns whether a settings screen could be started, not
                // whether the permission is held. The request is marked pending only when a screen
                // opened.
                if (PermissionAdapter.getAdapter().isPermissionGranted(activity, PermissionResult.createDefault(PermissionResult.PERMISSION_FLOAT_WINDOW))) {
                    FloatWindowPermissionHelper.pendingRequestCode = requestCode;
                    DialogUtils.dismissAll();
                } else {
                    ToastUtil.show(activity, R.string.open_permission_failed);
                }
            }
        };
        builder.negativeText = activity.getString(R.string.cancel);
        builder.cancelable = true;
        builder.canceledOnTouchOutside = true;
        DialogUtils.show(activity, builder);
    }

    public static boolean hasFloatWindowPermission(Context context) {
        // State 0 from the final getFloatWindowResult means the overlay check passed, whatever
        // adapter is chosen.
        return PermissionAdapter.getAdapter().getResult(context, PermissionResult.PERMISSION_FLOAT_WINDOW).getState() == 0;
    }

    public static void checkPermissionOnResume(final Activity activity, final int requestCode, final OnPermissionResultListener listener) {
        if (pendingRequestCode == -1 || pendingRequestCode != requestCode) {
            return;
        }
        // Allows three attempts 500 ms apart, at 0.5 s, 1.0 s and 1.5 s after resume. If all fail,
        // remaining goes 3, 2, 1, 0 and onResult(false) fires once.
        final AtomicInteger remaining = new AtomicInteger(3);

        // Cleared before posting, so a second resume for the same request does not start another
        // poll.
        pendingRequestCode = -1;
        MainHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 如果已经拿到权限，立即判断为获取到权限
                if (hasFloatWindowPermission(activity)) {
                    listener.onResult(true);
                } else {
                    if (remaining.decrementAndGet() > 0) {
                        MainHandler.getInstance().postDelayed(this, 500L);
                        return;
                    }
                    listener.onResult(false);
                }
            }
        }, 500L);
    }
}
