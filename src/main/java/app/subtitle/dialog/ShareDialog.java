/*
 * Tells the user where a file was saved and offers two buttons, reporting the choice to an
 * optional listener. newInstance puts the path into the fragment arguments, and onCreateView reads
 * it back into the field and writes it into the label. onClick then passes the path to onShare or
 * calls onDelete. Because the dialog is made non-cancelable, back presses and outside touches
 * don't close it; only the buttons do.
 */
package app.subtitle.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseDialog;

import app.theme.Theme;
import app.theme.ThemeManager2;

import video.player.mediaplayer.hdvideoplayer.R;

public class ShareDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Null until onCreateView copies it from the arguments.
     */
    private String path;

    /**
     * May stay null; a click then only dismisses the dialog.
     */
    private OnShareActionListener listener;

    /**
     * The path goes into the arguments Bundle rather than a field so that it survives fragment
     * re-creation.
     */
    public static ShareDialog newInstance(String path) {
        ShareDialog shareDialog = new ShareDialog();
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        shareDialog.setArguments(bundle);
        return shareDialog;
    }

    public void setListener(OnShareActionListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean applyTheme(Theme theme, Object key, View view) {
        if ("dialogView".equals(key) && view instanceof TextView) {
            TextView text = (TextView) view;
            text.setTextColor(theme.getPrimaryTextColor());
            return true;
        }
        return super.applyTheme(theme, key, view);
    }

    @Override
    public void onClick(View v) {
        // Dismisses first on every click, including ids not matched below, so the listener runs
        // after the dismiss call.
        dismiss();
        switch (v.getId()) {
            case R.id.delete_share:
                if (listener != null) {
                    listener.onShare(path);
                }
                break;
            case R.id.delete_confirm:
                if (listener != null) {
                    listener.onDelete();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        path = getArguments().getString("path");
        View view = inflater.inflate(R.layout.video_dialog_cut_share, container, false);
        view.findViewById(R.id.delete_share).setOnClickListener(this);
        view.findViewById(R.id.delete_confirm).setOnClickListener(this);
        TextView videoName = view.findViewById(R.id.video_name);
        // The path is appended directly after the resource string, with no separator added here.
        videoName.setText(activity.getResources().getString(R.string.video_save_to) + path);
        ThemeManager2.getInstance().applyTheme(view, this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart because the Dialog object exists by then.
        getDialog().setCancelable(false);
    }

    public interface OnShareActionListener {
        void onShare(String path);

        void onDelete();
    }
}
