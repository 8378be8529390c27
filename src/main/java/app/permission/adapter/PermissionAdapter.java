/*
 * Base for per-device permission handling. getAdapter picks a subclass from SdkUtil's ROM checks,
 * and getResult maps a single permission flag to a PermissionResult from the matching hook.
 * isPermissionGranted opens the settings screen a result calls for. Subclasses override the
 * protected hooks to report their own state or open their own screens, while getFloatWindowResult
 * and getResult stay final. The grant methods return whether a screen could be started, falling
 * back to checkDefaultPermission when the preferred screen fails.
 */
package app.permission.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.lb.library.ListUtil;
import com.lb.library.Logger;
import com.lb.library.SdkUtil;

import video.player.mediaplayer.hdvideoplayer.R;

public abstract class PermissionAdapter {

    /**
     * Returns a new instance on each call. The checks run in this order and the first match wins.
     */
    public static PermissionAdapter getAdapter() {
        if (SdkUtil.isMiui()) {
            return new MiuiAdapter();
        } else if (SdkUtil.isHuawei()) {
            return new HuaweiAdapter();
        } else if (SdkUtil.isOppo()) {
            return new OppoAdapter();
        } else if (SdkUtil.isNotificationPromptRom()) {
            return new NotificationPromptAdapter();
        } else if (SdkUtil.isMeizu()) {
            return new MeizuAdapter();
        } else if (SdkUtil.isVivo()) {
            return new VivoAdapter();
        } else if (SdkUtil.isStockLikeRom()) {
            return new StockPermissionAdapter();
        }
        return new DefaultPermissionAdapter(); // 其它使用默认授权
    }

    /**
     * Appends texts in a fixed order (float window, lock screen, background activity, shortcut,
     * notification), separated by single spaces. Bits outside these five are ignored, and 0 gives
     * an empty string. For example, 0x06 gives the float-window text, a space, then the
     * lock-screen text.
     */
    public static String getPermissionDescription(Context context, int type) {
        StringBuilder permissionBuilder = new StringBuilder();
        if (ListUtil.hasFlag(type, PermissionResult.PERMISSION_FLOAT_WINDOW)) {
            permissionBuilder.append(context.getString(R.string.permission_des_float_window));
        }
        if (ListUtil.hasFlag(type, PermissionResult.PERMISSION_LOCK_SCREEN)) {
            if (permissionBuilder.length() > 0) {
                permissionBuilder.append(" ");
            }
            permissionBuilder.append(context.getString(R.string.permission_des_lock_screen));
        }
        if (ListUtil.hasFlag(type, PermissionResult.PERMISSION_BACKGROUND_ACTIVITY)) {
            if (permissionBuilder.length() > 0) {
                permissionBuilder.append(" ");
            }
            permissionBuilder.append(context.getString(R.string.permission_des_background_activity));
        }

        if (ListUtil.hasFlag(type, PermissionResult.PERMISSION_SHORTCUT)) {
            if (permissionBuilder.length() > 0) {
                permissionBuilder.append(" ");
            }
            permissionBuilder.append(context.getString(R.string.permission_des_shortcut));
        }

        if (ListUtil.hasFlag(type, PermissionResult.PERMISSION_NOTIFICATION)) {
            if (permissionBuilder.length() > 0) {
                permissionBuilder.append(" ");
            }
            permissionBuilder.append(context.getString(R.string.permission_des_notification));
        }

        return permissionBuilder.toString();
    }

    /**
     * The base reports background activity as state 0 without any check.
     */
    protected PermissionResult getBackgroundActivityResult(Context context) {
        return PermissionResult.createDefault(PermissionResult.PERMISSION_BACKGROUND_ACTIVITY);
    }

    /**
     * Last-resort screen for every grant path; MiuiAdapter replaces it with its editor.
     */
    protected boolean checkDefaultPermission(Context context) {
        return SystemUtil.openAppDetailsSettings(context);
    }

    protected final PermissionResult getFloatWindowResult(Context context) {
        boolean isFloatWindowOpAllowed = true;

        // M and above use the platform overlay check, and KitKat up to below M uses the app-op
        // check. Older SDKs count as allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isFloatWindowOpAllowed = Settings.canDrawOverlays(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // SDK 19 开始支持
            isFloatWindowOpAllowed = AppOpsUtil.isSystemAlertWindowAllowed(context);
        }
        if (isFloatWindowOpAllowed) {
            return PermissionResult.createDefault(PermissionResult.PERMISSION_FLOAT_WINDOW);
        }

        return PermissionResult.create(1, getPermissionDescription(context, PermissionResult.PERMISSION_FLOAT_WINDOW),
                PermissionResult.PERMISSION_FLOAT_WINDOW);
    }

    protected PermissionResult getLockScreenResult(Context context) {
        // On Q and above, a missing overlay blocks the lock screen. The result carries only the
        // float flag as its type, so isPermissionGranted sends the user to overlay settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Settings.canDrawOverlays(context)) {
            return PermissionResult.createWithFlags(1,
                    getPermissionDescription(context, PermissionResult.PERMISSION_FLOAT_WINDOW),
                    PermissionResult.PERMISSION_LOCK_SCREEN, PermissionResult.PERMISSION_FLOAT_WINDOW);
        }
        return PermissionResult.createDefault(PermissionResult.PERMISSION_LOCK_SCREEN);
    }

    /**
     * On M and above, opens the overlay settings page for this package; below M, opens the vendor
     * screen. If that cannot start, checkDefaultPermission is tried, and true means some screen
     * started.
     */
    private boolean hasFloatWindowPermission(Context context) {
        boolean hasPermission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 6.0
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse(("package:") + context.getPackageName()));
            hasPermission = SystemUtil.startIntentActivity(context, intent) || checkDefaultPermission(context);
        } else {
            hasPermission = isVendorPermissionGranted(context) || checkDefaultPermission(context);
        }
        return hasPermission;
    }

    protected PermissionResult getNotificationResult(Context context) {
        // State 1 when the app's notifications are turned off at the system level.
        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return PermissionResult.createDefault(PermissionResult.PERMISSION_NOTIFICATION);
        }
        return PermissionResult.create(1, getPermissionDescription(context, PermissionResult.PERMISSION_NOTIFICATION),
                PermissionResult.PERMISSION_NOTIFICATION);
    }

    protected PermissionResult getShortcutResult(Context context) {
        return PermissionResult.createDefault(PermissionResult.PERMISSION_SHORTCUT);
    }

    /**
     * The base has no vendor screen, so below M the float path goes straight to
     * checkDefaultPermission.
     */
    protected boolean isVendorPermissionGranted(Context context) {
        return false;
    }

    @SuppressLint("InlinedApi")
    private boolean hasNotificationPermission(Context context) {
        try {

            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");

            // app_package and app_uid below are set on every SDK, alongside these O extras.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
                intent.putExtra("android.provider.extra.CHANNEL_ID", context.getApplicationInfo().uid);
            }
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);

            // A failed start, or an exception while building the intent, ends in
            // checkDefaultPermission.
            return SystemUtil.startIntentActivity(context, intent) || checkDefaultPermission(context);
        } catch (Exception e) {
            Logger.error("BasePermissionAdapter", e);
        }
        return checkDefaultPermission(context);
    }

    /**
     * Matches exactly one flag. A combined value such as 0x06, or an unknown flag, falls to
     * createDefault and reports state 0.
     */
    public final PermissionResult getResult(Context context, int requestPermission) {
        PermissionResult resultStatus;
        if (requestPermission == PermissionResult.PERMISSION_FLOAT_WINDOW) {
            resultStatus = getFloatWindowResult(context);
        } else if (requestPermission == PermissionResult.PERMISSION_LOCK_SCREEN) {
            resultStatus = getLockScreenResult(context);
        } else if (requestPermission == PermissionResult.PERMISSION_BACKGROUND_ACTIVITY) {
            resultStatus = getBackgroundActivityResult(context);
        } else if (requestPermission == PermissionResult.PERMISSION_SHORTCUT) {
            resultStatus = getShortcutResult(context);
        } else if (requestPermission == PermissionResult.PERMISSION_NOTIFICATION) {
            resultStatus = getNotificationResult(context);
        } else {
            // 其它权限
            resultStatus = PermissionResult.createDefault(requestPermission);
        }
        return resultStatus;
    }

    public boolean isPermissionGranted(Context context, PermissionResult resultStatus) {
        // The float bit is tested with hasFlag, so a combined type such as 0x0E from a lock-screen
        // result goes to overlay settings. Notification needs an exact match; anything else opens
        // the default screen.
        if (ListUtil.hasFlag(resultStatus.getPermissionType(), PermissionResult.PERMISSION_FLOAT_WINDOW)) {
            return hasFloatWindowPermission(context);
        }
        if (resultStatus.getPermissionType() == PermissionResult.PERMISSION_NOTIFICATION) {
            return hasNotificationPermission(context);
        }
        return checkDefaultPermission(context);
    }
}
