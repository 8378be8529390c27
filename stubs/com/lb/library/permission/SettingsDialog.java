package com.lb.library.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.lb.library.dialog.DialogUtils;

import java.lang.reflect.Method;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Asks the user to grant a permanently denied permission on the app's system settings page; the
 * activity gets onActivityResult with the request code when the user comes back or declines.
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
        if (params.title == null) {
            params.title = activity.getString(R.string.permission_title);
        }
        if (params.message == null) {
            params.message = activity.getString(R.string.permission_settings_message);
        }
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
        params.negativeListener = (dialog, which) -> {
            dialog.dismiss();
            deliverCancelled();
        };
        DialogUtils.show(activity, params);
    }

    /**
     * Declining reaches the activity the same way as coming back from the settings page: as
     * onActivityResult with the request code, here with RESULT_CANCELED.
     */
    private void deliverCancelled() {
        try {
            Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            method.setAccessible(true);
            method.invoke(activity, requestCode, Activity.RESULT_CANCELED, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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
