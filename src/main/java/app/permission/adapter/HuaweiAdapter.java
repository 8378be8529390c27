/*
 * Adapter that reports shortcut permission through a PermissionManager class loaded by reflection.
 * It also opens permission screens chosen from a version number parsed from a system property.
 * getEmuiVersion feeds isVendorPermissionGranted, and the other results come unchanged from
 * PermissionAdapter.
 */
package app.permission.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.lb.library.Logger;

import java.lang.reflect.Method;

public class HuaweiAdapter extends PermissionAdapter {

    /**
     * Keeps the text after the first underscore, or the whole string if there is none. With more
     * than one dot, it cuts to one digit after the first dot, so "X_3.1.2" becomes "3.1" and
     * parses to 3.1. A null property or unparsable text is logged and yields 4.0.
     */
    private double getEmuiVersion() {
        try {
            String EmuiVersion = SystemUtil.getSystemProperty("ro.build.version.emui");
            String version = EmuiVersion.substring(EmuiVersion.indexOf("_") + 1);
            int indexCount = version.indexOf(".");
            int lastIndexCount = version.lastIndexOf(".");
            if (indexCount != lastIndexCount) {
                version = version.substring(0, indexCount + 2);
            }
            return Double.parseDouble(version);
        } catch (Exception e) {
            Logger.error("HuaweiAdapter", e);
        }
        return 4.0;
    }

    @Override
    protected PermissionResult getShortcutResult(Context context) {
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        boolean err = false;
        try {
            Class<?> clz = Class.forName("com.huawei.hsm.permission.PermissionManager");
            Method canSendBroadcast = clz.getDeclaredMethod("canSendBroadcast", Context.class, Intent.class);
            // A false from canSendBroadcast means denied. If the class or method is absent or the
            // call throws, err stays false and the base state 0 is returned.
            err = !(Boolean) canSendBroadcast.invoke(clz, context, intent);
        } catch (Exception e) {
            // ignore
        }
        if (err) {
            return PermissionResult.create(1, getPermissionDescription(context, PermissionResult.PERMISSION_SHORTCUT),
                    PermissionResult.PERMISSION_SHORTCUT);
        }
        return super.getShortcutResult(context);
    }

    @Override
    public boolean isVendorPermissionGranted(Context context) {
        ComponentName componentName;
        double emuiVersion = getEmuiVersion();
        // Only versions in [3.1, 3.2) use the add-view monitor screen. Every other value,
        // including the 4.0 fallback, tries the notification management screen first.
        if (emuiVersion >= 3.1 && emuiVersion < 3.2) {
            componentName = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");
        } else {
            componentName = new ComponentName("com.huawei.systemmanager", "com.huawei.notificationmanager.ui.NotificationManagmentActivity");
        }
        // Each later component is tried only if the previous one failed to start. True means some
        // screen opened.
        if (SystemUtil.openComponent(context, componentName)) {
            return true;
        }

        componentName = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
        if (SystemUtil.openComponent(context, componentName)) {
            return true;
        }

        componentName = new ComponentName("com.Android.settings", "com.android.settings.permission.TabItem");
        return SystemUtil.openComponent(context, componentName);
    }


}
