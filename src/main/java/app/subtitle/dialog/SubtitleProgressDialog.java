/*
 * Shows a progress view while one subtitle search or download runs, and closes when the matching
 * result event arrives on the event bus. The arguments set the mode: without a SubtitleInfo it
 * waits for a search result, with one it waits for a download result. Each subscriber ignores
 * events of the other mode and events for other requests. A search with hits opens the result
 * dialog, and an empty search shows an error toast. A finished download is added to the media
 * store and linked to the media item.
 */
package app.subtitle.dialog;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentTransaction;

import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;
import com.prisario.music.activity.base.BaseDialog;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.lb.library.ListUtil;
import com.lb.library.ToastUtil;
import com.lb.library.dialog.DialogUtils;

import java.util.ArrayList;

import com.squareup.otto.Subscribe;
import app.event.EventBus;
import subtitle.model.SubtitleDownloadEvent;
import subtitle.model.SubtitleSearchResult;
import app.theme.ActionHandler;
import app.theme.Theme;
import app.theme.ThemeManager2;
import app.lyric.loader.LyricLoader;
import app.intent.UiUtils;
import video.player.mediaplayer.hdvideoplayer.R;

public class SubtitleProgressDialog extends BaseDialog implements ActionHandler {

    private SubtitleRequest request;
    /**
     * Set only in download mode; null means this dialog tracks a search.
     */
    private SubtitleInfo info;
    /**
     * Taken from info in onCreateView, for onStart's cancel settings.
     */
    private boolean hasInfo;

    /**
     * Both values travel in the arguments bundle. Info may be null, which selects search mode.
     */
    public static SubtitleProgressDialog newInstance(SubtitleRequest request, SubtitleInfo info) {
        SubtitleProgressDialog dialog = new SubtitleProgressDialog();
        Bundle args = new Bundle();
        args.putParcelable("SubtitleRequest", request);
        args.putParcelable("SubtitleInfo", info);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected Drawable getWindowBackground() {
        // Fully transparent window background.
        return new ColorDrawable(0);
    }

    /**
     * Closes all dialogs that DialogUtils tracks. Both result handlers call it right after
     * dismissing this dialog.
     */
    public void hideLoading() {
        DialogUtils.dismissAll();
    }

    @Override
    public boolean applyTheme(Theme theme, Object value, View view) {
        if ("subtitleProgressBar".equals(value)) {
            ProgressBar progressBar = (ProgressBar) view;
            Drawable drawable = progressBar.getProgressDrawable();
            if (drawable != null) {
                Drawable wrap = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(wrap, theme.getThemeColor());
                progressBar.setProgressDrawable(wrap);
            }
            return true;
        }
        return super.applyTheme(theme, value, view);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        request = args.getParcelable("SubtitleRequest");
        info = args.getParcelable("SubtitleInfo");
        hasInfo = info != null;
        View view = inflater.inflate(R.layout.dialog_subtitle_progress, null);
        ThemeManager2.getInstance().applyTheme(view, this);
        // Registered here and unregistered in onDestroyView, so results are received only while
        // the view exists.
        EventBus.getInstance().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getInstance().unregister(this);
        super.onDestroyView();
    }

    /**
     * In search mode the dialog cannot be cancelled by touching outside or by back, and the key
     * listener consumes back key events. In download mode it can be cancelled, and any earlier key
     * listener is cleared.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(hasInfo);
            dialog.setCanceledOnTouchOutside(hasInfo);
            dialog.setOnKeyListener(hasInfo ? null : new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }
    }

    @Subscribe
    public void onSubtitleSearchResult(SubtitleSearchResult event) {
        // when info is not null, this dialog waits for a download result;
        // otherwise it waits for the result of its search request.
        if (info != null || !ListUtil.isEqual(request, event.getRequest())) {
            return;
        }
        // Dismisses and hides the loading indicator before showing the outcome, so only the result
        // dialog or the toast stays on screen.
        dismissAllowingStateLoss();
        hideLoading();
        ArrayList<SubtitleInfo> list = event.getSubtitles();
        if (ListUtil.getSize(list) > 0) {
            SubtitleSearchDialog resultDialog = SubtitleSearchDialog.newInstance(event.getRequest(), list);
            // Added through a transaction committed with state loss allowed, because the event may
            // arrive after the activity has saved its state.
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.add(resultDialog, null);
            transaction.commitAllowingStateLoss();
        } else {
            // The failure message depends on whether a network connection is available.
            ToastUtil.show(activity, UiUtils.isNetworkConnected(activity) ? R.string.subtitle_search_failed2
                            : R.string.subtitle_search_failed1);
            // The download dialog skipped its playback restart when the search began, so an empty
            // result restarts audio-only playback here.
            if (activity instanceof VideoPlayActivity) {
                if (((VideoPlayActivity) activity).isAudioOnly()) {
                    AudioController.getInstance().startPlayback();
                }
            }
        }
    }

    @Subscribe
    public void onSubtitleDownloadResult(SubtitleDownloadEvent event) {
        // Mirrors the search check: only a dialog in download mode with an equal request reacts.
        if (info == null || !ListUtil.isEqual(request, event.getRequest())) {
            return;
        }
        dismissAllowingStateLoss();
        hideLoading();
        // A null path means the download did not produce a file.
        String subtitlePath = event.getPath();
        if (subtitlePath != null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, info.getFileName());
            // DATE_ADDED is stored in seconds, so milliseconds are divided by 1000; for example,
            // 5500 ms gives 5.
            values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
            // 0 is MEDIA_TYPE_NONE, so the file is indexed as a plain file, not as audio or video.
            values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, 0);
            values.put(MediaStore.MediaColumns.DATA, subtitlePath);
            Uri uri = activity.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
            // The scan broadcast carries the uri of the inserted row.
            activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
            // Links the new subtitle path to the media item of the request.
            LyricLoader.setItemTitle(event.getRequest().getMediaItem(), subtitlePath);
            // The toast takes the file name from the event's info, not from the info argument.
            ToastUtil.show(activity, activity.getString(R.string.subtitle_download_succeed, event.getInfo().getFileName()));
        } else {
            ToastUtil.show(activity, activity.getString(R.string.subtitle_download_failed, event.getInfo().getFileName()));
        }
    }
}
