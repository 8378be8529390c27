/*
 * Confirms deletion of one media set, deletes it through MediaDatabase on the background executor,
 * then dismisses open dialogs, shows a success toast and notifies the audio controller.
 */
package app.media.dialog.action;

import android.app.Activity;
import android.content.Context;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.lb.library.ToastUtil;

import app.media.playlist.BackgroundExecutor;
import app.media.playlist.MediaDatabase;

import java.util.Arrays;

import app.dialog.CommonDialog;
import video.player.mediaplayer.hdvideoplayer.R;

public class DeletePlaylistAction extends DialogAction {
    public DeletePlaylistAction(ActionParams actionParams) {
        super(actionParams);
    }

    @Override
    public void setupDialog(CommonDialog commonDialog) {
        MediaSet set = this.params.getSet();
        // Sets with a negative id, like a missing set, close the dialog at once.
        // DialogAction.create routes only sets with an id above 0 to this class.
        if (set == null || set.getId() < 0) {
            commonDialog.dismiss();
            return;
        }
        Context context = commonDialog.getActivity();
        commonDialog.setTitleRes(R.string.video_delete);
        commonDialog.setMessage(context.getString(R.string.list_delete_msg, set.getName()));
        commonDialog.setOkTextRes(R.string.video_delete);
    }

    @Override
    public void onDismiss(CommonDialog commonDialog) {
    }

    @Override
    public void onConfirm(CommonDialog commonDialog) {
        commonDialog.dismiss();
        final Activity activity = commonDialog.getActivity();
        showWaiting(activity);
        // The whole runnable runs on the background thread, so refreshLibrary posts its dismissal
        // to the main thread. onConfirm relies on setupDialog having rejected a null set.
        BackgroundExecutor.execute(new Runnable() {
            public void run() {
                MediaDatabase.deleteMediaSets(Arrays.asList(params.getSet()));
                refreshLibrary();
                ToastUtil.show(activity, R.string.delete_success);
                AudioController.getInstance().notifyListChanged();
            }
        });
    }
}
