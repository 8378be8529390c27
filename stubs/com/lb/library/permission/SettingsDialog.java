package com.lb.library.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.lb.library.dialog.DialogUtils;

/**
 * Asks the user to grant a permanently denied permission on the app's system settings page; the
 * activity gets onActivityResult with the request code when the user comes back.
 */
public class SettingsDialog {

    private final Activity activity;
    private final DialogUtils.Params params;
    private final int requestCode;

    private SettingsDialog(Builder builder) {
        this.activity = builder.activity;
        this.params = builder.params != null ? builder.params : DialogUtils.Params.create(builder.activity);
        this.requestCode = builder.requestCode;
    }

    public void show() {
        if (params.positiveText == null) {
            params.positiveText = activity.getString(android.R.string.ok);
        }
        if (params.negativeText == null) {
            params.negativeText = activity.getString(android.R.string.cancel);
        }
        params.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, requestCode);
        };
        params.negativeListener = null;
        DialogUtils.show(activity, params);
    }

    public static class Builder {
        private final Activity activity;
        private DialogUtils.Params params;
        private int requestCode;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setParams(DialogUtils.Params params) {
            this.params = params;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public SettingsDialog build() {
            return new SettingsDialog(this);
        }
    }
}
