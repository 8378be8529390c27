package app.overlay;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Shows and hides the status bar, the navigation bar and the rest of the system UI of a screen,
 * as the full-screen player needs.
 */
public class WindowUtils {

    public static void setStatusBarHidden(Activity activity, boolean hidden) {
        if (hidden) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void setNavigationBarHidden(Activity activity, boolean hidden) {
        setUiFlags(activity, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, hidden);
    }

    public static void setSystemUiHidden(Activity activity, boolean hidden) {
        setUiFlags(activity, View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE, hidden);
    }

    private static void setUiFlags(Activity activity, int flags, boolean set) {
        View decor = activity.getWindow().getDecorView();
        int visibility = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(set ? visibility | flags : visibility & ~flags);
    }
}
