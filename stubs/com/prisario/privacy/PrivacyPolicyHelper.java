package com.prisario.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Replacement for the maker's privacy-policy library: shows the policy text from
 * the app's assets in a dialog with agree and disagree buttons and remembers the consent in
 * SharedPreferences.
 */
public class PrivacyPolicyHelper {

    private static final String PREFS_NAME = "privacy_policy";
    private static final String KEY_AGREED = "agreed";

    public static boolean shouldShow(Context context) {
        return !prefs(context).getBoolean(KEY_AGREED, false);
    }

    /**
     * The container, if given, stays visible while the user decides and is hidden once the policy
     * is agreed. Disagreeing closes the activity when exitOnDisagree is set; otherwise the policy
     * is asked again next time.
     */
    public static void show(final Activity activity, final ViewGroup container, final boolean exitOnDisagree,
                            boolean darkTheme, final PrivacyPolicyListener listener) {
        PolicyParams params = listener.createParams();
        int theme = darkTheme ? android.R.style.Theme_DeviceDefault_Dialog_Alert
                : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
        AlertDialog dialog = new AlertDialog.Builder(activity, theme)
                .setTitle(params.getTitle())
                .setMessage(readPolicy(activity, params))
                .setCancelable(false)
                .setPositiveButton(R.string.privacy_policy_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs(activity).edit().putBoolean(KEY_AGREED, true).apply();
                        if (container != null) {
                            container.setVisibility(View.GONE);
                        }
                        listener.onAgreed();
                    }
                })
                .setNegativeButton(R.string.privacy_policy_disagree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (exitOnDisagree) {
                            activity.finish();
                        }
                    }
                })
                .create();
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
        dialog.show();
    }

    /**
     * The Chinese text is used when the device language is Chinese; when the asset cannot be read,
     * the online address of the policy is given instead.
     */
    static String readPolicy(Context context, PolicyParams params) {
        boolean chinese = "zh".equals(Locale.getDefault().getLanguage());
        String assetPath = chinese && params.getAssetPathCn() != null ? params.getAssetPathCn() : params.getAssetPath();
        if (assetPath != null) {
            try (InputStream in = context.getAssets().open(assetPath)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } catch (IOException ignored) {
            }
        }
        return chinese && params.getUrlCn() != null ? params.getUrlCn() : params.getUrl();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
