/*
 * Base for confirmation-dialog actions. The factory picks a subclass from an action code, and the
 * dialog calls setupDialog to fill its texts or dismiss itself, then onConfirm or onDismiss.
 * Subclasses share the params holder and two helpers.
 */
package app.media.dialog.action;

import android.app.Activity;

import com.lb.library.MainHandler;
import com.lb.library.dialog.DialogUtils;
import com.lb.library.progress.ProgressDialogs;
import com.lb.library.thread.TaskExecutor;

import app.dialog.CommonDialog;
import video.player.mediaplayer.hdvideoplayer.R;

public abstract class DialogAction {
    protected ActionParams params;

    public DialogAction(ActionParams params) {
        this.params = params;
    }

    public abstract void setupDialog(CommonDialog commonDialog);

    public abstract void onDismiss(CommonDialog commonDialog);

    public abstract void onConfirm(CommonDialog commonDialog);

    protected void showWaiting(Activity activity) {
        ProgressDialogs.show(activity, activity.getString(R.string.common_waiting));
    }

    /**
     * Dismisses every dialog through DialogUtils. It runs directly on the main thread and posts to
     * it from any other thread, so background runnables can call it.
     */
    protected void refreshLibrary() {
        if (TaskExecutor.isMainThread()) {
            DialogUtils.dismissAll();
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public final void run() {
                    DialogUtils.dismissAll();
                }
            });
        }
    }

    /**
     * Codes 1, 2, 4 and 5 map to delete, remove-from-list, clear and scan-exit. Code 3 gives
     * DeletePlaylistAction only for a set with an id above 0 (for example, id 7) and DeleteAction
     * otherwise. Any other code returns null.
     */
    public static DialogAction create(int i, ActionParams actionParams) {
        if (i == 1) {
            return new DeleteAction(actionParams);
        }
        if (i == 5) {
            return new ScanExitAction(actionParams);
        }
        if (i == 2) {
            return new RemoveFromListAction(actionParams);
        }
        if (i == 4) {
            return new ClearPlaylistAction(actionParams);
        }
        if (i != 3) {
            return null;
        }
        if (actionParams.getSet() == null || actionParams.getSet().getId() <= 0) {
            return new DeleteAction(actionParams);
        }
        return new DeletePlaylistAction(actionParams);
    }
}
