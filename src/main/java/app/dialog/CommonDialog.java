/*
 * Confirm dialog whose content and OK behaviour come from a DialogAction built from a type and
 * params. The dialog finds its views, then lets the action fill them through the setters. The
 * extra row toggles its icon's selected state, which the action can read through getIconView. The
 * action is told about every dismissal.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseDialog;

import app.media.dialog.action.ActionParams;
import app.media.dialog.action.DialogAction;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Confirm dialog run by a DialogAction: the action fills in the title, message, OK text and the
 * optional extra row with its selectable icon, and does its work when OK is pressed.
 */
public class CommonDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Set only by newInstanceWithData and not saved in the arguments, so it is null after the
     * system recreates the dialog.
     */
    private DialogAction action;
    private TextView titleView;
    private TextView messageView;
    private TextView okView;
    private View extraLayout;
    private ImageView iconView;

    public static CommonDialog newInstanceWithData(int type, ActionParams params) {
        CommonDialog dialog = new CommonDialog();
        dialog.action = DialogAction.create(type, params);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (action == null) {
            // Recreated by the system without its action, which is not kept across recreation.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_common, container, false);
        titleView = view.findViewById(R.id.dialog_title);
        messageView = view.findViewById(R.id.dialog_message);
        okView = view.findViewById(R.id.dialog_button_ok);
        extraLayout = view.findViewById(R.id.dialog_extra_layout);
        iconView = view.findViewById(R.id.dialog_extra_icon);
        // The views are looked up before setupDialog runs, because the setters write to them and
        // would fail on null fields.
        okView.setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        extraLayout.setOnClickListener(this);
        if (action != null) {
            action.setupDialog(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_ok:
                // The dialog does not close itself here; the action decides whether to dismiss.
                action.onConfirm(this);
                break;
            case R.id.dialog_button_cancel:
                dismiss();
                break;
            case R.id.dialog_extra_layout:
                // Each tap flips the selected state, so two taps leave it as it was.
                iconView.setSelected(!iconView.isSelected());
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (action != null) {
            // Runs for every dismissal, whether from Cancel, the action or the system.
            action.onDismiss(this);
        }
    }

    /**
     * The setters below are usable only after onCreateContentView has found the views.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleRes(int resId) {
        titleView.setText(resId);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setMessageRes(int resId) {
        messageView.setText(resId);
    }

    public void setOkTextRes(int resId) {
        okView.setText(resId);
    }

    public void setExtraLayoutVisible(boolean visible) {
        extraLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isExtraLayoutVisible() {
        return extraLayout.getVisibility() == View.VISIBLE;
    }

    public ImageView getIconView() {
        return iconView;
    }
}
