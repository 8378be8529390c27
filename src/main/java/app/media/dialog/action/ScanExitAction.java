/*
 * Asks whether to stop a running scan. Confirming calls exitScan when the dialog's activity is a
 * ScanMusicActivity and does nothing for any other activity. Unlike the other actions, onConfirm
 * does not dismiss the dialog itself.
 */
package app.media.dialog.action;

import android.app.Activity;

import com.prisario.music.activity.ScanMusicActivity;

import app.dialog.CommonDialog;
import video.player.mediaplayer.hdvideoplayer.R;

public class ScanExitAction extends DialogAction {
    public ScanExitAction(ActionParams actionParams) {
        super(actionParams);
    }

    @Override
    public void setupDialog(CommonDialog commonDialog) {
        commonDialog.setTitleRes(R.string.exit);
        commonDialog.setMessageRes(R.string.scan_interrupt);
        commonDialog.setOkTextRes(R.string.exit);
    }

    @Override
    public void onDismiss(CommonDialog commonDialog) {
    }

    @Override
    public void onConfirm(CommonDialog commonDialog) {
        Activity activity = commonDialog.getActivity();
        if (activity instanceof ScanMusicActivity) {
            ((ScanMusicActivity) activity).exitScan();
        }
    }
}
