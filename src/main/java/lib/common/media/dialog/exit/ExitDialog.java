/*
 * Takes the top activity from ApplicationHolder and builds title, message and button texts from
 * string resources. It shows the dialog through DialogUtils. Only the positive button gets a
 * listener, which calls BaseApplication.exit.
 */
package lib.common.media.dialog.exit;

import android.app.Activity;
import android.content.DialogInterface;

import com.lb.library.ApplicationHolder;
import com.lb.library.dialog.DialogUtils;
import com.prisario.mediaplayer.activity.BaseApplication;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Asks on the screen in front whether to leave the player; confirming closes every screen and
 * releases the player. The screens are those BaseApplication tracks.
 */
public class ExitDialog {

    public void show() {
        final Activity activity = ApplicationHolder.getInstance().getTopActivity();
        // Does nothing when no activity is in front or it is finishing, so the dialog never
        // attaches to a screen on its way out.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        DialogUtils.Params params = DialogUtils.Params.create(activity);
        params.title = activity.getString(R.string.exit);
        params.message = activity.getString(R.string.exit_message);
        params.positiveText = activity.getString(R.string.exit);
        params.negativeText = activity.getString(R.string.cancel);
        // The application is cast to BaseApplication, so this only works when the app's
        // Application class is one.
        params.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before exit so its window is not left attached while the
                // screens close.
                dialog.dismiss();
                ((BaseApplication) activity.getApplication()).exit();
            }
        };
        DialogUtils.show(activity, params);
    }
}
