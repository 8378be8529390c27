/*
 * Holds static values shared across the app: a mutable enabled flag that starts false, a directory
 * path under external storage, numeric request codes and two intent extra keys. Only the path is
 * final; the codes and keys can be reassigned by any caller.
 */
package app.overlay;

import android.os.Environment;

public class AppConstants {

    public static boolean enabled;

    public static final String videoCutDirectory;

    static {
        String videoCacheDirectory = Environment.getExternalStorageDirectory()+"/VideoPlayerCache";
        // Set once in the static initializer, so the path uses the external storage root reported
        // when the class first loads.
        videoCutDirectory = Environment.getExternalStorageDirectory() + "/DCIM/VideoPlayerCut";
    }

    public static int requestCode10003=10003;
    public static int requestCode10006=10006;
    public static int requestCode10008=10008;
    public static int requestCode10010=10010;


    public static String intentKeyHideMedia="intent_key_hide_media";
    public static String intentKeyHideMedias="intent_key_hide_medias";

    public static int requestCode10009=10009;

    public static int requestCode10011=10011;

    public static int requestCodePrivacyMenu=10013;
    public static int lockRequestCode=10014;
    public static int requestCodeSecurity=10015;
    public static int requestCodeQuestion=10016;
    public static int requestCodeResetVerify=10017;
    public static int requestCodeResetPassword=10018;
    public static int requestCodeLock=10019;
}
