package com.lb.library;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * Platform version, vendor ROM and device checks.
 */
public class SdkUtil {

    public static boolean isAtLeast(int sdkInt) {
        return Build.VERSION.SDK_INT >= sdkInt;
    }

    public static boolean isAtLeastOreo() {
        return isAtLeast(Build.VERSION_CODES.O);
    }

    /** The media-style notification and its "old style" switch apply from Android 7. */
    public static boolean hasOldNotificationStyle() {
        return isAtLeast(Build.VERSION_CODES.N);
    }

    /** Light notification layouts need the white shade of Android 5 and later. */
    public static boolean supportsLightNotification() {
        return isAtLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    /** Android 10 blocks activity starts from the background, which the lock screen needs. */
    public static boolean isLockScreenRestricted() {
        return isAtLeast(Build.VERSION_CODES.Q);
    }

    /** PlaybackParams speed control exists from Android 6. */
    public static boolean isSpeedSupported() {
        return isAtLeast(Build.VERSION_CODES.M);
    }

    /** A system-wide dark theme exists from Android 10. */
    public static boolean isNightModeSupported() {
        return isAtLeast(Build.VERSION_CODES.Q);
    }

    public static boolean isLowEndDevice() {
        Context context = ApplicationHolder.getInstance().getApplication();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }

    public static boolean isChinese(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return Locale.CHINESE.getLanguage().equals(locale.getLanguage());
    }

    public static boolean isMiui() {
        return isVendor("xiaomi", "redmi");
    }

    public static boolean isHuawei() {
        return isVendor("huawei", "honor");
    }

    public static boolean isOppo() {
        return isVendor("oppo", "realme", "oneplus");
    }

    public static boolean isVivo() {
        return isVendor("vivo", "iqoo");
    }

    public static boolean isMeizu() {
        return isVendor("meizu");
    }

    /** Samsung asks the user before showing an app's notifications on its own settings page. */
    public static boolean isNotificationPromptRom() {
        return isVendor("samsung");
    }

    public static boolean isStockLikeRom() {
        return isVendor("google", "motorola", "nokia", "sony");
    }

    /** ColorOS 3 and later (Android 6+) no longer need the separate lock-screen permission. */
    public static boolean isModernSystem() {
        return isAtLeast(Build.VERSION_CODES.M);
    }

    /** MIUI and ColorOS show overlays only with the full "display pop-up window" permission. */
    public static boolean prefersFullPermission() {
        return isMiui() || isOppo() || isVivo();
    }

    public static boolean restrictsShortcuts() {
        return isOppo() || isVivo();
    }

    /** Vendor notification switches can be read from Android 7. */
    public static boolean supportsNotificationCheck() {
        return isAtLeast(Build.VERSION_CODES.N);
    }

    /** MIUI drops media-button registrations and stale notifications when the screen turns on. */
    public static boolean needsRefresh() {
        return isMiui();
    }

    /** Vendor shades on Android 9 that ignore colorized media notifications. */
    public static boolean disablesColorizedNotification() {
        return isMiui() || isHuawei() || isVivo();
    }

    public static boolean hasDarkNotificationShade() {
        return isHuawei() || isVivo();
    }

    /** Android 5 shades of some vendors draw custom layouts without a background. */
    public static boolean needsContentBackground() {
        return isHuawei() || isMeizu();
    }

    private static boolean isVendor(String... names) {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase(Locale.ROOT);
        for (String name : names) {
            if (manufacturer.contains(name) || brand.contains(name)) {
                return true;
            }
        }
        return false;
    }
}
