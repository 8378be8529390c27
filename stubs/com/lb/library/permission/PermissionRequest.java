package com.lb.library.permission;

import android.app.Activity;

import com.lb.library.dialog.DialogUtils;

/**
 * What to ask for: the activity, request code, permissions, and the rationale dialog.
 */
public class PermissionRequest {

    private final Activity activity;
    private final int requestCode;
    private final String[] permissions;
    private final DialogUtils.Params params;

    private PermissionRequest(Builder builder) {
        this.activity = builder.activity;
        this.requestCode = builder.requestCode;
        this.permissions = builder.permissions.clone();
        this.params = builder.params;
    }

    Activity getActivity() {
        return activity;
    }

    int getRequestCode() {
        return requestCode;
    }

    String[] getPermissions() {
        return permissions;
    }

    DialogUtils.Params getParams() {
        return params;
    }

    public static class Builder {
        private final Activity activity;
        private final int requestCode;
        private final String[] permissions;
        private DialogUtils.Params params;

        public Builder(Activity activity, int requestCode, String... permissions) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.permissions = permissions;
        }

        public Builder setParams(DialogUtils.Params params) {
            this.params = params;
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
