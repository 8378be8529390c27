/*
 * Checks whether this app's own app-op for floating windows, background activity starts or
 * shortcut installs is in allowed mode. Each public method passes an AppOpsManager constant name
 * and a fallback code to isOpAllowed. isOpAllowed resolves the code through getOpCode, then calls
 * the hidden check method through reflection with this app's uid and package name.
 */
package app.permission.adapter;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;

import com.lb.library.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 判断某些权限用户是否允许
 */
public class AppOpsUtil {


    /**
     * Returns true only when the check returns MODE_ALLOWED. If the lookup or the invocation
     * throws, it logs the exception and falls through to true, so callers see a failure as
     * granted.
     */
    @SuppressLint("DiscouragedPrivateApi")
    private static boolean isOpAllowed(Context context, String opField, int defOp) {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            int op = defOp;
            if (opField != null) {
                op = getOpCode(appOpsManager, opField, defOp);
            }

            // checkOpNoThrow is tried first, so a denied op gives its mode instead of throwing;
            // checkOp is only the fallback when it cannot be found, and a missing fallback throws
            // into the outer catch.
            Method method = null;
            try {
                method = AppOpsManager.class.getDeclaredMethod("checkOpNoThrow", int.class, int.class, String.class);
            } catch (Exception e) {
                method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
            }

            if (method != null) {
                method.setAccessible(true);
                // Outside an incoming binder call, Binder.getCallingUid() returns this process's
                // own uid, so the op is checked for this app.
                Integer result = (Integer) method.invoke(appOpsManager, op, Binder.getCallingUid(), context.getPackageName());
                return result != null && result == AppOpsManager.MODE_ALLOWED;
            }
        } catch (Exception e) {
            Logger.error("AppOpsUtil", e);
        }
        return true;
    }

    /**
     * Reads a public static int field by name, so the object argument is ignored. A missing field
     * or any reflection error leaves code null and defOp is returned; for example, an unknown name
     * with defOp 24 yields 24.
     */
    private static int getOpCode(AppOpsManager appOpsManager, String opFieldName, int defOp) {
        Integer code = null;
        if (opFieldName != null) {
            try {
                Field field = AppOpsManager.class.getField(opFieldName);
                field.setAccessible(true);
                code = (Integer) field.get(appOpsManager);
            } catch (Exception e) {
                Logger.error("XiaomiAdapter", e);
            }
        }
        return code == null ? defOp : code;
    }

    /**
     * 检查后台弹出Activity权限
     */
    public static boolean isBackgroundStartAllowed(Context context) {
        return isOpAllowed(context, "OP_BACKGROUND_START_ACTIVITY", 10021);
    }

    /**
     * 是否有悬浮窗权限
     */
    public static boolean isSystemAlertWindowAllowed(Context context) {
        return isOpAllowed(context, "OP_SYSTEM_ALERT_WINDOW", 24);
    }

    /**
     * 是否有快捷方式权限
     */
    public static boolean isInstallShortcutAllowed(Context context) {
        return isOpAllowed(context, "OP_INSTALL_SHORTCUT", 10017);
    }
}
