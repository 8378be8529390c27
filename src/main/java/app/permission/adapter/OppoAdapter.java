/*
 * Adapter that builds lock-screen state from overlay access and SdkUtil.isModernSystem(). It skips
 * the notification check where SdkUtil reports it unsupported and reads shortcut permission from a
 * secure-settings content row. Below M, it opens a floating-window list screen for overlay
 * requests.
 */
package app.permission.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.lb.library.IoUtil;
import com.lb.library.ListUtil;
import com.lb.library.Logger;
import com.lb.library.SdkUtil;

public class OppoAdapter extends PermissionAdapter {

    @Override
    protected PermissionResult getLockScreenResult(Context context) {
        // 位 1 仅作标记，表示无需额外权限
        int permissionType;
        // Worked values: M or above with no overlay on a modern system gives 1|2 = 3, and an older
        // system with the overlay granted gives 1|4 = 5. Both cases return without calling the
        // base.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            permissionType = 1 | PermissionResult.PERMISSION_FLOAT_WINDOW;
        } else {
            permissionType = 1;
        }
        if (!SdkUtil.isModernSystem()) {
            permissionType |= PermissionResult.PERMISSION_LOCK_SCREEN;
        }

        // The state is 1 when full permission is preferred and the float bit is set, otherwise 2.
        boolean permissionFull = SdkUtil.prefersFullPermission() && ListUtil.hasFlag(permissionType, PermissionResult.PERMISSION_FLOAT_WINDOW);
        // Bit 1 stays in the stored type, but getPermissionDescription ignores it, so 3 describes
        // only the float window. When nothing was added, the SDK is below M or the overlay is
        // already allowed, so the base returns state 0.
        if (permissionType != 1) {
            return PermissionResult.createWithFlags(permissionFull ? 1 : 2, getPermissionDescription(context, permissionType),
                    PermissionResult.PERMISSION_LOCK_SCREEN, permissionType);
        }
        return super.getLockScreenResult(context);
    }

    @Override
    protected PermissionResult getNotificationResult(Context context) {
        // Without SdkUtil.supportsNotificationCheck(), notifications are reported as state 0 with
        // no system query.
        if (!SdkUtil.supportsNotificationCheck()) {
            return PermissionResult.createDefault(PermissionResult.PERMISSION_NOTIFICATION);
        }
        return super.getNotificationResult(context);
    }

    @Override
    protected PermissionResult getShortcutResult(Context context) {
        int defaultState;
        // The default is 2 only on restricted, non-modern systems; otherwise it is 0.
        if (SdkUtil.restrictsShortcuts() && !SdkUtil.isModernSystem()) {
            defaultState = 2;
        } else {
            defaultState = 0;
        }
        // 查询失败或未找到记录时使用默认状态
        int state = defaultState;
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse("content://settings/secure/launcher_shortcut_permission_settings");
            final String packageName = context.getApplicationContext().getPackageName();
            cursor = context.getContentResolver().query(
                    uri, null, null, null, null);
            // The first row that mentions the package decides: "<package>, 1" gives 0 and
            // "<package>, 0" gives 1. A null cursor throws into the catch.
            while (cursor.moveToNext()) {
                String value = cursor.getString(cursor
                        .getColumnIndex("value"));
                if (!TextUtils.isEmpty(value)) {
                    if (value.contains(packageName + ", 1")) {
                        state = 0;
                        break;
                    } else if (value.contains(packageName + ", 0")) {
                        state = 1;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("OppoAdapter", e);
        } finally {
            IoUtil.close(cursor);
        }
        // State 0 defers to the base, which also returns 0.
        if (state != 0) {
            return PermissionResult.create(state, getPermissionDescription(context, PermissionResult.PERMISSION_SHORTCUT),
                    PermissionResult.PERMISSION_SHORTCUT);
        }
        return super.getShortcutResult(context);
    }

    @Override
    public boolean isVendorPermissionGranted(Context context) {
        // Called only below M, from PermissionAdapter.hasFloatWindowPermission. True means the
        // list screen started.
        Intent intent = new Intent();
        intent.putExtra("packageName", context.getPackageName());
        intent.setComponent(new ComponentName("com.coloros.safecenter",
                "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity"));
        return SystemUtil.startIntentActivity(context, intent);
    }

}
