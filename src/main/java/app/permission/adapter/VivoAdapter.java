/*
 * Adapter that reads background-start and shortcut permission from content providers and opens a
 * permission screen for overlay requests below M. getAppLabel supplies the title used to find the
 * app's launcher row. Provider failures are logged and fall back to a fixed state.
 */
package app.permission.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.lb.library.IoUtil;
import com.lb.library.ListUtil;
import com.lb.library.Logger;
import com.lb.library.SdkUtil;

public class VivoAdapter extends PermissionAdapter {

    /**
     * Returns the label loaded from the app's own package info. A missing package gives an empty
     * string, and a null package info gives null.
     */
    private String getAppLabel(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            return packageInfo == null ? null : packageInfo.applicationInfo.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @Override
    protected PermissionResult getLockScreenResult(Context context) {
        int permissionType;
        // On P and above, a missing overlay decides the result without querying the provider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !Settings.canDrawOverlays(context)) {
            permissionType = PermissionResult.PERMISSION_FLOAT_WINDOW | PermissionResult.PERMISSION_LOCK_SCREEN;
        } else {
            Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity");
            Cursor cursor = null;
            boolean denied = false;
            try {
                // Only the first row for this package is read, and a nonzero currentstate marks
                // background start as denied. A null cursor or a failed query leaves denied false,
                // so only the lock-screen flag is set.
                cursor = context.getContentResolver().query(uri, new String[]{"currentstate"},
                        "pkgname = ?", new String[]{context.getPackageName()}, null, null);
                if (cursor.moveToFirst()) {
                    if (cursor.getInt(0) != 0) {
                        denied = true;
                    }
                }
            } catch (Exception e) {
                Logger.error("VivoAdapter", e);
            } finally {
                IoUtil.close(cursor);
            }


            permissionType = denied ? PermissionResult.PERMISSION_BACKGROUND_ACTIVITY | PermissionResult.PERMISSION_LOCK_SCREEN
                    : PermissionResult.PERMISSION_LOCK_SCREEN;
        }

        // The state is never 0: it is 1 when full permission is preferred and the float bit is
        // set, otherwise 2. For example, P with no overlay gives type 0x06.
        boolean permissionFull = SdkUtil.prefersFullPermission() && ListUtil.hasFlag(permissionType, PermissionResult.PERMISSION_FLOAT_WINDOW);
        return PermissionResult.createWithFlags(permissionFull ? 1
                        : 2,
                getPermissionDescription(context, permissionType), PermissionResult.PERMISSION_SHORTCUT, permissionType);
    }

    @Override
    protected PermissionResult getNotificationResult(Context context) {
        if (!SdkUtil.supportsNotificationCheck()) {
            return PermissionResult.createDefault(PermissionResult.PERMISSION_NOTIFICATION);
        }
        return super.getNotificationResult(context);
    }

    @Override
    protected PermissionResult getShortcutResult(Context context) {
        // 2 is kept when the query fails, no row matches the label, or the column holds some other
        // value.
        int type = 2;
        Cursor cursor = null;
        try {
            String label = getAppLabel(context);

            Uri uri = Uri.parse("content://com.bbk.launcher2.settings/favorites");
            cursor = context.getContentResolver().query(uri, null, "title = ?", new String[]{label}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int shortcutPermission = cursor.getInt(cursor.getColumnIndexOrThrow("shortcutPermission"));
                // 1 and 17 map to state 1. 16 maps to state 0, which defers to the base state 0.
                if (shortcutPermission == 1 || shortcutPermission == 17) {
                    type = 1;
                } else if (shortcutPermission == 16) {
                    type = 0;
                }
            }
        } catch (Exception e) {
            Logger.error("VivoAdapter", e);
        } finally {
            IoUtil.close(cursor);
        }
        if (type != 0) {
            return PermissionResult.create(type, PermissionAdapter.getPermissionDescription(context, PermissionResult.PERMISSION_SHORTCUT), PermissionResult.PERMISSION_SHORTCUT);
        }
        return super.getShortcutResult(context);
    }

    @Override
    public boolean isVendorPermissionGranted(Context context) {
        Intent intent;
        String key = "packagename";
        String value = context.getPackageName();
        // For the models matched by Build.MODEL, the tab activity is opened and the final putExtra
        // sets tabId to 1 on top of packagename. All other models get the detail activity with its
        // action and the packagename extra.
        if ((Build.MODEL.contains("Y85") && !Build.MODEL.contains("Y85A")) ||
                Build.MODEL.contains("vivo Y53L")) {
            intent = new Intent();
            intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.PurviewTabActivity");
            intent.putExtra("packagename", context.getPackageName());
            key = "tabId";
            value = "1";
        } else {
            intent = new Intent();
            intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
            intent.setAction("secure.intent.action.softPermissionDetail");
        }
        intent.putExtra(key, value);
        return SystemUtil.startIntentActivity(context, intent);
    }

}
