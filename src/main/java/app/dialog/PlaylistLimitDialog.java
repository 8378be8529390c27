/*
 * Lets the user pick one row of playlist_limit_container and saves that choice through
 * PlaylistLimits. Each row is a ViewGroup whose first child carries the selected state. Clicking a
 * row selects its marker and clears the others. The row at index 7 takes its value from the edit
 * text, and focusing that text selects its row.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.prisario.music.activity.base.BaseDialog;
import app.media.playlist.PlaylistLimits;
import com.lb.library.EditTextUtil;
import com.lb.library.KeyboardUtils;
import com.lb.library.ListUtil;
import com.lb.library.ToastUtil;

import app.theme.Theme;

import video.player.mediaplayer.hdvideoplayer.R;

public class PlaylistLimitDialog extends BaseDialog implements View.OnClickListener {

    private ViewGroup container;
    private EditText editText;

    public static PlaylistLimitDialog newInstance() {
        return new PlaylistLimitDialog();
    }

    /**
     * Returns the first row whose marker is selected; if none is selected, it falls back to index
     * 4.
     */
    private int getSelectedIndex() {
        for (int i = 0; i < container.getChildCount(); i++) {
            ViewGroup parent = (ViewGroup) container.getChildAt(i);
            if (parent.getChildAt(0).isSelected()) {
                return i;
            }
        }
        return 4;
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("dialogEditText".equals(tag)) {
            EditText text = (EditText) view;
            EditTextUtil.applyColors(text, theme.getThemeColor(), theme.getPrimaryTextColor());
            // The hint is translucent black on light themes and translucent white on dark ones.
            text.setHintTextColor(theme.isLightTheme() ? 0x4D000000 : 0x4DFFFFFF);
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_ok:
                int index = getSelectedIndex();
                // index 7 is the entry whose value is typed into the edit text
                if (index != 7) {
                    // Fixed entries store -1 as the track count; the count is read from the text
                    // only for index 7.
                    PlaylistLimits.setLimit(index, -1);
                } else {
                    // The -1 fallback and any other value of 0 or less show an error and return
                    // before dismiss, so the dialog stays open for correction.
                    int trackCount = ListUtil.parseInt(EditTextUtil.getText(editText, true), -1);
                    if (trackCount <= 0) {
                        ToastUtil.show(activity, R.string.input_error);
                        return;
                    }
                    PlaylistLimits.setLimit(index, trackCount);
                }
            // There is no break above, so a saved choice falls through to dismiss.
            case R.id.dialog_button_cancel:
                dismiss();
                break;
            default:
                // Any other click comes from a row; only the clicked row's marker ends up
                // selected.
                for (int i = 0; i < container.getChildCount(); i++) {
                    ViewGroup viewGroup = (ViewGroup) container.getChildAt(i);
                    viewGroup.getChildAt(0).setSelected(v == viewGroup);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_playlist_limit, null);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        container = (ViewGroup) view.findViewById(R.id.playlist_limit_container);
        // Preselects the stored index; an index outside the rows leaves none selected, and OK
        // would then use the fallback in getSelectedIndex.
        int checkIndex = PlaylistLimits.getLimitIndex();
        for (int i = 0; i < container.getChildCount(); i++) {
            ViewGroup viewGroup = (ViewGroup) container.getChildAt(i);
            viewGroup.getChildAt(0).setSelected(i == checkIndex);
            viewGroup.setOnClickListener(this);
        }
        editText = (EditText) view.findViewById(R.id.playlist_limit_edittext);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Treats focusing the text as a click on its parent, so the edit text must sit
                    // directly inside a row for that row to be selected.
                    onClick((View) editText.getParent());
                }
            }
        });
        int number = PlaylistLimits.getTrackLimit();
        // A stored count of 0 or less leaves the field empty.
        if (number > 0) {
            editText.setText(String.valueOf(number));
        }
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        KeyboardUtils.hideKeyboard(editText, activity);
    }
}
