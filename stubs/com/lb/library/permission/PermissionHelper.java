package com.lb.library.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lb.library.dialog.DialogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Runtime permission requests in the manner of EasyPermissions: a rationale dialog first where the
 * system asks for one, then the system request, and the outcome reported to
 * {@link PermissionCallbacks}.
 */
public class PermissionHelper {

    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the system page where the user grants this app access to all files (Android 11 and
     * newer); the result comes back to the activity under requestCode.
     */
    public static void requestManageStorage(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION), requestCode);
        }
    }

    public static void request(final PermissionRequest request) {
        final Activity activity = request.getActivity();
        if (hasPermissions(activity, request.getPermissions())) {
            int[] results = new int[request.getPermissions().length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            onRequestPermissionsResult(request.getRequestCode(), request.getPermissions(), results, activity);
            return;
        }
        DialogUtils.Params params = request.getParams();
        if (params != null && shouldShowRationale(activity, request.getPermissions())) {
            if (params.title == null) {
                params.title = activity.getString(R.string.permission_title);
            }
            if (params.message == null) {
                params.message = activity.getString(R.string.permission_request_message);
            }
            if (params.positiveText == null) {
                params.positiveText = activity.getString(android.R.string.ok);
            }
            if (params.negativeText == null) {
                params.negativeText = activity.getString(android.R.string.cancel);
            }
            params.cancelable = false;
            params.canceledOnTouchOutside = false;
            params.positiveListener = (dialog, which) -> {
                dialog.dismiss();
                ActivityCompat.requestPermissions(activity, request.getPermissions(), request.getRequestCode());
            };
            params.negativeListener = (dialog, which) -> {
                dialog.dismiss();
                int[] results = new int[request.getPermissions().length];
                Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                onRequestPermissionsResult(request.getRequestCode(), request.getPermissions(), results, activity);
            };
            DialogUtils.show(activity, params);
        } else {
            ActivityCompat.requestPermissions(activity, request.getPermissions(), request.getRequestCode());
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                PermissionCallbacks callbacks = (PermissionCallbacks) receiver;
                if (!granted.isEmpty()) {
                    callbacks.onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    callbacks.onPermissionsDenied(requestCode, denied);
                }
            }
        }
    }

    private static boolean shouldShowRationale(Activity activity, String[] perms) {
        for (String perm : perms) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }
        return false;
    }
}
