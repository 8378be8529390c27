/*
 * Switches the window's display-cutout mode between short-edges and default, depending on the
 * flag.
 */
package core.media.player.util;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Lets a full-screen activity draw into the display cutout, so the video fills notched screens.
 */
public class ImmersiveHelper {

    public static void setImmersive(Activity activity, boolean immersive) {
        // layoutInDisplayCutoutMode exists from API 28; older systems are left unchanged. The
        // params are set back onto the window so the new mode takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = immersive
                    ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
            activity.getWindow().setAttributes(params);
        }
    }
}
