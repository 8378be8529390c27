package app.permission.adapter;

import android.content.Context;
import android.content.Intent;

/**
 * Meizu: the app's permission screen lives in the Meizu security app.
 */
public class MeizuAdapter extends PermissionAdapter {

    @Override
    protected boolean isVendorPermissionGranted(Context context) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
        intent.putExtra("packageName", context.getPackageName());
        return SystemUtil.startIntentActivity(context, intent);
    }
}
