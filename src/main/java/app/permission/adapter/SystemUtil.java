/*
 * Helpers that read system properties by running the getprop command and that start settings or
 * vendor activities, turning any start failure into false. The adapters use that boolean to decide
 * whether to try another screen.
 */
package app.permission.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lb.library.IoUtil;
import com.lb.library.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class SystemUtil {


    /**
     * 获取系统属性
     */
    public static String getSystemProperty(String propName) {
        // Returns only the first output line. It returns null when the command fails or prints
        // nothing, since readLine returns null at end of stream.
        String line = null;
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
        } catch (IOException ex) {
            Logger.error("BaseFloatPermissionAdapter", ex);
        } finally {
            IoUtil.close(input);
        }
        return line;
    }

    /**
     * 打开应用详情设置
     */
    public static boolean openAppDetailsSettings(Context context) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return startIntentActivity(context, intent);
    }

    public static boolean openComponent(Context context, ComponentName componentName) {
        try {
            Intent intent = new Intent();
            intent.setComponent(componentName);
            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the screen. Any exception,
            // such as an unresolved component or a security denial, is logged and reported as
            // false.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.error("BaseOpenPermissionActivityAdapter", e);
        }
        return false;
    }

    /**
     * True only means startActivity did not throw; it says nothing about the permission the screen
     * manages. The flag is added to the caller's own intent.
     */
    public static boolean startIntentActivity(Context context, Intent intent) {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.error("BaseOpenPermissionActivityAdapter", e);
        }
        return false;
    }
}
