/*
 * Makes an audio item from the external MediaStore the system default ringtone and reports the
 * result with a toast. setAsRingtone applies it at once when writing system settings is allowed.
 * Otherwise it records the id and opens the system screen for granting that permission.
 * resumePendingRingtone, called later, applies the recorded id only if permission has since been
 * granted. The actual update runs on the shared task executor, off the caller's thread.
 */
package app.overlay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import com.lb.library.ApplicationHolder;
import com.lb.library.Logger;
import com.lb.library.SdkUtil;
import com.lb.library.ToastUtil;
import com.lb.library.thread.TaskExecutor;

import video.player.mediaplayer.hdvideoplayer.R;

public class RingtoneHelper {
    /**
     * The id waiting for write-settings permission, where 0 means none is pending. It is set by
     * setAsRingtone and cleared by applyRingtone or by a failed settings launch.
     */
    private static int pendingRingtoneId;

    private static void applyRingtone(final int id) {
        // Cleared before the work starts, so a later resumePendingRingtone cannot apply the same
        // id a second time.
        pendingRingtoneId = 0;
        final Context c = ApplicationHolder.getInstance().getApplication();
        if (c == null) {
            return;
        }
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Marks the row whose _id matches as a ringtone, then points the default
                    // ringtone at that row's content URI; for example, id 42 appends 42 to the
                    // external audio URI. Any exception along the way, including from the success
                    // toast, shows the failure toast instead.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, Boolean.TRUE);
                    c.getContentResolver().update(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            values,
                            "_id=?",
                            new String[]{String.valueOf(id)}
                    );
                    Uri newUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    RingtoneManager.setActualDefaultRingtoneUri(c, RingtoneManager.TYPE_RINGTONE, newUri);
                    ToastUtil.show(c, R.string.dlg_ringtone_success);
                } catch (Exception e) {
                    if (Logger.DEBUG) {
                        e.printStackTrace();
                    }
                    ToastUtil.show(c, R.string.dlg_ringtone_failed);
                }
            }
        });
    }

    @SuppressLint("NewApi")
    public static void setAsRingtone(final Activity activity, final int id) {
        // Settings.System.canWrite exists only from API 23 on, so on older versions the check is
        // skipped and the ringtone is applied directly.
        if (SdkUtil.isAtLeast(23)
                && !Settings.System.canWrite(activity)) {
            try {
                pendingRingtoneId = id;
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The pending id stays recorded so that resumePendingRingtone can finish the job
                // once the user comes back.
                activity.startActivityForResult(intent, 19263);
            } catch (Exception e) {
                if (Logger.DEBUG) {
                    e.printStackTrace();
                }
                pendingRingtoneId = 0;
                ToastUtil.show(activity, R.string.dlg_ringtone_failed);
            }
        } else {
            applyRingtone(id);
        }
    }

    @SuppressLint("NewApi")
    public static void resumePendingRingtone() {
        if (Logger.DEBUG) {
            Log.i("RingtoneHelper", "handleRingtoneRequest");
        }
        Application app = ApplicationHolder.getInstance().getApplication();
        // Does nothing while no id is pending or permission is still missing, and it leaves the id
        // in place. This lets it be called repeatedly with no effect until the grant happens.
        if (pendingRingtoneId != 0
                && SdkUtil.isAtLeast(23)
                && app != null
                && Settings.System.canWrite(app)) {
            applyRingtone(pendingRingtoneId);
        }
    }

}
