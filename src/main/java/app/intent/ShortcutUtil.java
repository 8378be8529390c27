/*
 * Pins a home-screen shortcut for a media set. addToHomeScreen either asks the user to enable the
 * shortcut permission or loads the set's artwork into a SetArtworkTarget. createShortcut builds
 * the pinned shortcut from a bitmap, and when no bitmap is given it draws a vector icon on a dark
 * square instead. The shortcut opens ActivityShortcutLauncher with the set as JSON and the
 * hideEnterAd extra set.
 */
package app.intent;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.ActivityShortcutLauncher;
import com.lb.library.FileUtil;
import com.lb.library.Logger;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtil;
import com.lb.library.dialog.DialogUtils;

import app.cover.glide.ImageLoader;
import app.overlay.DialogBuilder;
import app.overlay.MusicPreferences;
import app.permission.adapter.PermissionAdapter;
import app.permission.adapter.PermissionResult;
import app.ui.artwork.IconResources;
import app.ui.artwork.SetArtworkTarget;

import video.player.mediaplayer.hdvideoplayer.R;

public class ShortcutUtil {

    /** 将音乐加入快捷方式 */
    public static void addToHomeScreen(final Activity activity, final MediaSet set) {
        if (Logger.DEBUG) {
            Log.e("ShortcutUtil", "addToHomeScreen:" + set.getName());
        }
        PermissionAdapter adapter = PermissionAdapter.getAdapter();
        PermissionResult result = adapter.getResult(activity, 16);
        // The dialog shows when the adapter reports state 1, or state 2 while the stored
        // shortcut-permission preference is still set.
        if (result.getState() == 1
                || (result.getState() == 2
                        && MusicPreferences.getInstance().isShortcutPermission())) {
            showPermissionDialog(activity, adapter, result);
        } else {
            // Artwork is requested at a fifth of the screen width, e.g. 216 px on a screen 1080 px
            // wide.
            int size = ScreenUtils.getScreenWidth(activity) / 5;
            SetArtworkTarget target = new SetArtworkTarget(set);
            ImageLoader.loadMediaSetIntoTarget(activity.getApplicationContext(), target, set, size);
        }
    }

    public static void createShortcut(Context context, MediaSet set, Bitmap bitmap) {
        if (bitmap == null) {
            int size = ScreenUtils.getScreenWidth(context) / 5;
            // Falls back to the set's vector icon at the same size; if that also fails, a failure
            // toast is shown and nothing is pinned.
            bitmap = createIconBitmap(context, IconResources.getVectorIconResource(set.getId(), true), size);
        }
        if (bitmap == null) {
            ToastUtil.show(context, R.string.failed);
            return;
        }
        IconCompat icon = IconCompat.createWithBitmap(bitmap);
        Intent shortcutIntent = new Intent(context, ActivityShortcutLauncher.class);
        // This is the same extra key that AdHelper.handleHideAdExtra reads.
        shortcutIntent.putExtra("hideEnterAd", true);
        shortcutIntent.putExtra("extra_type", "music_set");
        shortcutIntent.putExtra("extra_data", MediaSetUtil.toJson(set));

        try {
            shortcutIntent.setAction("com.prisario.music.ACTION_SHORTCUT");
            // The id joins the set's id, name and description, so the same set details always give
            // the same shortcut id.
            String shortcutInfoId =
                    "music_set" + set.getId() + set.getName() + set.getDes();
            // For set id -6 the label is the file name taken from the set name; other sets use the
            // name as it is.
            final String info = set.getId() == -6 ? FileUtil.getFileName(set.getName()) : set.getName();
            ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(context, shortcutInfoId);
            builder.setIcon(icon);
            builder.setShortLabel(info);
            builder.setIntent(shortcutIntent);
            // A false result, such as when the launcher does not support pinning, shows a failure
            // toast; exceptions are only logged.
            if (!ShortcutManagerCompat.requestPinShortcut(context, builder.build(), null)) {
                ToastUtil.show(context, R.string.failed);
            }
        } catch (Exception e) {
            Logger.error("ShortcutUtil", e);
        }
    }

    private static Bitmap createIconBitmap(Context context, int resId, int size) {
        Bitmap bitmap = null;
        try {
            // RGB_565 has no alpha, so the dark fill below forms the icon's opaque background.
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
            Drawable drawable = AppCompatResources.getDrawable(context, resId);
            drawable.setBounds(0, 0, size, size);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(0xff252525);
            drawable.draw(canvas);
        } catch (Exception | OutOfMemoryError e) {
            // A failure after createBitmap still returns that bitmap, partly drawn; only a failed
            // allocation returns null.
            Logger.error("ShortcutUtil", e);
        }
        return bitmap;
    }

    private static void showPermissionDialog(
            final Activity activity, final PermissionAdapter adapter, final PermissionResult result) {
        DialogUtils.Params b = DialogBuilder.createAlertBuilder(activity);
        b.title = activity.getString(R.string.permission_title);
        b.message = activity.getString(R.string.permission_shortcut, result.getMessage());
        b.positiveText = activity.getString(R.string.permission_open);
        b.negativeText = activity.getString(R.string.cancel);
        b.positiveListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing the preference means that state 2 alone no longer reopens this dialog
                // from addToHomeScreen; only state 1 brings it back.
                adapter.isPermissionGranted(activity, result);
                MusicPreferences.getInstance().setShortcutPermission(false);
                DialogUtils.dismissAll();
            }
        };
        DialogUtils.show(activity, b);
    }
}
