/*
 * Adapter that derives lock-screen and shortcut state from app-op checks and overlay settings, and
 * sends default permission requests to a permission editor. getMiuiVersion picks which editor
 * activity isVendorPermissionGranted targets. checkDefaultPermission reuses that method, so every
 * fallback path in PermissionAdapter.isPermissionGranted opens the editor.
 */
package app.permission.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.lb.library.ListUtil;
import com.lb.library.SdkUtil;

public class MiuiAdapter extends PermissionAdapter {

    /**
     * Drops the first character and parses the rest, so "V9" gives 9. Null or one-character values
     * give -1, and -1 is also the fallback passed to ListUtil.parseInt.
     */
    private int getMiuiVersion() {
        String version = SystemUtil.getSystemProperty("ro.miui.ui.version.name");
        if (version != null && version.length() > 1) {
            return ListUtil.parseInt(version.substring(1), -1);
        }
        return -1;
    }

    @Override
    protected PermissionResult getLockScreenResult(Context context) {
        int permissionType = 0;
        // The lock-screen flag is always set. On KitKat and above, the background-activity flag is
        // added when that op is not allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !AppOpsUtil.isBackgroundStartAllowed(context)) {
            permissionType |= PermissionResult.PERMISSION_BACKGROUND_ACTIVITY | PermissionResult.PERMISSION_LOCK_SCREEN;
        } else {
            permissionType = PermissionResult.PERMISSION_LOCK_SCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Settings.canDrawOverlays(context)) {
            permissionType |= PermissionResult.PERMISSION_FLOAT_WINDOW;
        }

        // The state is never 0 here: it is 1 when SdkUtil.prefersFullPermission() holds and the
        // float bit is set, otherwise 2. For example, on Q with background start and overlay both
        // denied, the type is 0x0E and the description joins the float, lock-screen and background
        // texts.
        boolean permissionFull = SdkUtil.prefersFullPermission() && ListUtil.hasFlag(permissionType, PermissionResult.PERMISSION_FLOAT_WINDOW);
        return PermissionResult.createWithFlags(permissionFull ? 1 : 2, getPermissionDescription(context, permissionType),
                PermissionResult.PERMISSION_LOCK_SCREEN, permissionType);
    }

    @Override
    protected PermissionResult getShortcutResult(Context context) {
        int type;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !AppOpsUtil.isInstallShortcutAllowed(context)) {
            type = 1;
        } else {
            type = 0;
        }

        // An allowed op, or any SDK below KitKat, falls back to the base state 0.
        if (type != 0) {
            return PermissionResult.create(type, getPermissionDescription(context, PermissionResult.PERMISSION_SHORTCUT),
                    PermissionResult.PERMISSION_SHORTCUT);
        }
        return super.getShortcutResult(context);
    }

    @Override
    public boolean isVendorPermissionGranted(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());

        int version = getMiuiVersion();
        // Versions other than 6 to 9, including -1, leave the intent with only its action, so the
        // system resolves the target.
        if (version == 6 || version == 7) {
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        } else if (version == 8 || version == 9) {
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        }
        return SystemUtil.startIntentActivity(context, intent);
    }

    @Override
    public boolean checkDefaultPermission(Context context) {
        return isVendorPermissionGranted(context);
    }
}
