/*
 * Shows a percentage in a themed progress dialog. onCreateView inflates the layout, binds the bar
 * and label, and applies the theme. setProgress then updates both views and closes the dialog at
 * 100.
 */
package app.subtitle.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseDialog;

import app.theme.Theme;
import app.theme.ThemeManager2;

import video.player.mediaplayer.hdvideoplayer.R;

public class CutProgressDialog extends BaseDialog {
    private ProgressBar progressBar;
    private TextView percentText;

    public static CutProgressDialog newInstance() {
        CutProgressDialog cutProgressDialog = new CutProgressDialog();
        return cutProgressDialog;
    }

    /**
     * Shows the value as text such as "42%" and also sets it on the bar. The views are bound only
     * in onCreateView, so calling this earlier fails on null fields. Only exactly 100 dismisses
     * the dialog; 99 or 101 leave it open.
     */
    public void setProgress(int progress) {
        percentText.setText(progress + "%");
        progressBar.setProgress(progress);
        if (progress == 100) {
            dismiss();
        }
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_dialog_cut_progress, container, false);
        progressBar = view.findViewById(R.id.progressBar);
        percentText = view.findViewById(R.id.text);
        ThemeManager2.getInstance().applyTheme(view, this);
        return view;
    }
}
