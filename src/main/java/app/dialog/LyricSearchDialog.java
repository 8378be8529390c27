/*
 * Shows a lyric search box prefilled with the track title and starts a lyric download for the
 * track when the view is built. The dialog is its own LrcSearchListener, so onLyricChanged reveals
 * an edit or add button once a result arrives. Each button dismisses the dialog and then opens the
 * matching screen: the editor, online search, the lyric list, or a reset of the item title.
 */
package app.dialog;

import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.ActivityLrcNetSearch;
import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.activity.base.BaseDialog;
import com.prisario.music.entity.LyricText;
import com.lb.library.EditTextUtil;
import com.lb.library.ToastUtil;

import app.lyric.LrcSearchListener;
import app.lyric.LrcSearchRequest;
import app.lyric.LyricDownloader;
import app.lyric.loader.LyricLoader;

import video.player.mediaplayer.hdvideoplayer.R;

public class LyricSearchDialog extends BaseDialog implements View.OnClickListener, LrcSearchListener {

    private EditText searchEdit;
    /**
     * Read from the "music" argument in onCreateView; every button passes it on.
     */
    private MediaItem mediaItem;

    /**
     * Hidden until onLyricChanged runs, then labelled edit or add depending on the lyric status.
     */
    private TextView editButton;

    /**
     * Set only for lyric status 0 or 5; otherwise it keeps its earlier value, which is null if no
     * such result has arrived.
     */
    private LyricText lrcEntity;

    public static LyricSearchDialog newInstance(MediaItem item) {
        LyricSearchDialog lrcNetDialog = new LyricSearchDialog();
        Bundle args = new Bundle();
        args.putParcelable("music", item);
        lrcNetDialog.setArguments(args);
        return lrcNetDialog;
    }

    /**
     * Guarded against a null button because the callback is not tied to the view lifecycle.
     */
    @Override
    public void onLyricChanged(LrcSearchRequest lrcSearchRequest, LyricText lyric) {
        if (editButton != null) {
            if (lyric.getStatus() == 0
                 || lyric.getStatus() == 5) {
                editButton.setText(R.string.equalizer_edit);
                lrcEntity = lyric;
            } else {
                editButton.setText(R.string.add);
            }
            editButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLyricPending(LrcSearchRequest lrcSearchRequest) {

    }

    /**
     * Always returns true.
     */
    @Override
    public boolean bindLyricTag(LrcSearchRequest lrcSearchRequest) {
        return true;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the action runs, so an empty search text still closes it
        // after the toast.
        dismiss();
        switch (v.getId()) {
            case R.id.lrc_search_reset: {
                LyricLoader.setItemTitle(mediaItem, null);
            }
            break;
            case R.id.dialog_button_search_edit: {
                dismiss();
                LrcEditDialog editDialog = LrcEditDialog.newInstance(mediaItem, lrcEntity);
                editDialog.show(activity.getSupportFragmentManager(), null);
            }
            break;
            case R.id.dialog_button_search_online: {
                // An empty name shows a toast and opens no search.
                String name = EditTextUtil.getText(searchEdit, false);
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(activity, R.string.equalizer_edit_input_error, 0);
                    return;
                } else
                    ActivityLrcNetSearch.start(activity, mediaItem, name);
            }
            break;
            case R.id.dialog_button_ok: {
                ActivityLyricList.start(activity, mediaItem);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Overrides onCreateView itself rather than onCreateContentView, unlike the other dialogs
     * here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (getArguments() != null) {
            mediaItem = getArguments().getParcelable("music");
        }

        View view = inflater.inflate(R.layout.dialog_music_play_search_lrc, null);
        view.findViewById(R.id.dialog_button_search_online).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);

        View resetView = view.findViewById(R.id.lrc_search_reset);
        // The reset action is offered only when a lyric path exists and does not start with
        // "NONE"; otherwise it has no listener.
        if (mediaItem.getLyricPath() == null
             || mediaItem.getLyricPath().startsWith("NONE")) {
            resetView.setVisibility(View.GONE);
        } else {
            resetView.setOnClickListener(this);
        }

        editButton = (TextView) view.findViewById(R.id.dialog_button_search_edit);
        editButton.setVisibility(View.GONE);
        editButton.setOnClickListener(this);

        searchEdit = (EditText) view.findViewById(R.id.edittext);
        searchEdit.setText(mediaItem.getTitle());
        // Selecting the whole title lets the first keystroke replace it.
        Selection.selectAll(searchEdit.getText());

        // Results arrive through this dialog's listener methods and update editButton.
        LyricDownloader.download(new LrcSearchRequest(mediaItem), this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        searchEdit.requestFocus();
    }

}
