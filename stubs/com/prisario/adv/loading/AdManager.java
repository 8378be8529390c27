package com.prisario.adv.loading;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Stand-in for the ad library's loading dialog: a plain indeterminate progress dialog, one at a
 * time.
 */
public class AdManager {

    private static ProgressDialog loadingDialog;

    public static void showLoading(Activity activity) {
        dismissLoading();
        if (activity.isFinishing()) {
            return;
        }
        loadingDialog = new ProgressDialog(activity);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public static void dismissLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }
}
