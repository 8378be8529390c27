/*
 * Builds and handles the confirmation dialog for clearing the media set held in the params. A set
 * with id -9 is handled on its own: the dialog gets fixed clear texts, and confirming calls the
 * audio controller's stopAndClear with no database work. Other sets go to MediaDatabase on the
 * background executor. After that, the main thread dismisses open dialogs and tells the audio
 * controller either to clear all flags (set id 1) or that its list changed.
 */
package app.media.dialog.action;

import android.content.Context;
import android.text.TextUtils;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.lb.library.MainHandler;

import app.media.playlist.BackgroundExecutor;
import app.media.playlist.MediaDatabase;
import app.dialog.CommonDialog;
import app.intent.UiUtils;

import video.player.mediaplayer.hdvideoplayer.R;

public class ClearPlaylistAction extends DialogAction {
    public ClearPlaylistAction(ActionParams actionParams) {
        super(actionParams);
    }

    @Override
    public void setupDialog(CommonDialog commonDialog) {
        final MediaSet set = this.params.getSet();
        if (set == null) {
            commonDialog.dismiss();
            return;
        }
        Context context = commonDialog.getActivity();
        commonDialog.setOkTextRes(R.string.clear);
        if (set.getId() == -9) {
            commonDialog.setTitleRes(R.string.clear);
            commonDialog.setMessageRes(R.string.clear_message);
            return;
        }
        // The title comes from UiUtils.getClearLabel; a null or empty label falls back to the
        // generic clear-playlist title resource.
        String clearLabel = UiUtils.getClearLabel(context, set);
        if (TextUtils.isEmpty(clearLabel)) {
            commonDialog.setTitleRes(R.string.clear_playlist);
        } else {
            commonDialog.setTitle(clearLabel);
        }
        commonDialog.setMessage(context.getString(R.string.clear_playlist_message, set.getName()));
    }

    @Override
    public void onDismiss(CommonDialog commonDialog) {
    }

    @Override
    public void onConfirm(CommonDialog commonDialog) {
        commonDialog.dismiss();
        // There is no null check here; when the set is missing, setupDialog dismisses the dialog
        // instead.
        final MediaSet set = this.params.getSet();
        if (set.getId() == -9) {
            AudioController.getInstance().stopAndClear();
            return;
        }
        showWaiting(commonDialog.getActivity());
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                MediaDatabase.isSetSelected(set);
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLibrary();
                        if (set.getId() == 1) {
                            AudioController.getInstance().setAllFlagged(false);
                        } else {
                            AudioController.getInstance().notifyListChanged();
                        }
                    }
                });
            }
        });
    }
}
