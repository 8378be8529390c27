/*
 * Collects a search keyword for subtitles, starts the search, and shows which subtitle languages
 * the search will use. onCreateView fills the keyword with the media title and builds two
 * clickable spans that call onClick. It also subscribes to the event bus so that
 * onSubtitleLanguageChanged refreshes the language line and the languages field when the language
 * dialog confirms. Confirming passes a request to a progress dialog and to SubtitleTasks, then
 * dismisses. The resumePlayerOnDismiss flag decides whether dismissing restarts audio-only
 * playback.
 */
package app.subtitle.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.subtitle.download.SubtitleLanguages;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;
import com.prisario.mediaplayer.subtitle.download.SubtitleTasks;
import com.prisario.mediaplayer.view.commen.AutoClearEditText;
import com.prisario.music.activity.base.BaseDialog;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.prisario.privacy.ColorClickSpan;
import com.lb.country.Language;
import com.lb.library.EditTextUtil;
import com.lb.library.Logger;
import com.lb.library.ToastUtil;
import com.lb.library.progress.ProgressDialogs;

import java.util.List;

import com.squareup.otto.Subscribe;
import app.event.EventBus;
import subtitle.model.LanguageList;
import app.overlay.MediaUtils;
import app.theme.ActionHandler;
import app.theme.Theme;
import app.theme.ThemeManager2;
import video.player.mediaplayer.hdvideoplayer.R;

/**
 * The dialog is the click listener for its two buttons and both spans, and the theme handler for
 * its tagged views.
 */
public class SubtitleDownloadDialog extends BaseDialog implements View.OnClickListener, ActionHandler {

    private MediaItem mediaItem;
    /**
     * Languages last shown in the language line. Each onSubtitleLanguageChanged call replaces
     * them, and the search request receives them as they are.
     */
    private List<Language> languages;
    private AutoClearEditText editText;
    /**
     * Stays true unless a search is started. onDismiss reads it so playback is not restarted while
     * a search is pending, since the progress dialog handles that case.
     */
    private boolean resumePlayerOnDismiss = true;

    private TextView searchFromView;
    private TextView languageView;

    /**
     * Stores the item in the arguments bundle under the key that onCreateView reads back, so the
     * item survives fragment recreation.
     */
    public static SubtitleDownloadDialog newInstance(MediaItem mediaItem) {
        SubtitleDownloadDialog dialog = new SubtitleDownloadDialog();
        Bundle args = new Bundle();
        args.putParcelable("video", mediaItem);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Returns the search hint with the site name turned into a themed click span whose clicks go
     * to onClick.
     */
    @SuppressLint("StringFormatInvalid")
    private CharSequence buildSearchFromLink() {
        String hint = getContext().getResources().getString(R.string.subtitle_search_from, "www.opensubtitles.org");
        String link = "www.opensubtitles.org";
        SpannableStringBuilder builder = new SpannableStringBuilder(hint);
        ColorClickSpan span = new ColorClickSpan(ThemeManager2.getInstance().getCurrentTheme().getThemeColor());
        span.setOnClickListener(this);
        // If the localized hint does not contain the site name, indexOf returns -1. The span then
        // falls back to the first characters of the hint, as many as the site name has.
        int start = hint.indexOf(link);
        start = start < 0 ? 0 : start;
        // EXCLUSIVE_INCLUSIVE lets text inserted at the span's end join the span, but not text
        // inserted at its start.
        builder.setSpan(span, start, start + link.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }

    // show loading
    public void showProgress(Activity activity, String text) {
        ProgressDialogs.show(activity, text);
    }

    /**
     * Styles views tagged dialogEditText or dialogView and returns true for them. Any other tag
     * goes to the base handler.
     */
    @Override
    public boolean applyTheme(Theme theme, Object value, View view) {
        if ("dialogEditText".equals(value)) {
            // The cast is not checked, so only EditText views may carry the dialogEditText tag.
            EditText editText = (EditText) view;
            editText.setLinkTextColor(theme.getThemeColor());
            EditTextUtil.applyColors(editText, theme.getPrimaryTextColor(), theme.getThemeColor());
            MediaUtils.setCursorColor(editText, theme.getThemeColor());
            return true;
        }
        if ("dialogView".equals(value) && view instanceof TextView) {
            ((TextView) view).setTextColor(theme.getPrimaryTextColor());
            return true;
        }
        return super.applyTheme(theme, value, view);
    }

    /**
     * onCreateView wires the confirm and cancel buttons to this method. No listener is set on the
     * search-from and language views here; the click spans built in this class use this method as
     * their listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.subtitle_confirm:
                String keyword = EditTextUtil.getText(editText, true);
                // An empty keyword shows an error toast and leaves the dialog open, because break
                // skips the dismiss below.
                if (TextUtils.isEmpty(keyword)) {
                    ToastUtil.show(activity, R.string.equize_edit_input_error);
                    break;
                }
                SubtitleRequest request = new SubtitleRequest();
                request.setMediaItem(mediaItem);
                request.setLanguages(languages);
                request.setKeyword(keyword);
                request.setUserAgent("ijoysoftvideo");
                // The progress dialog gets the same request so it can pick the matching search
                // result from the event bus. Null info makes it wait for a search, not a download.
                SubtitleProgressDialog.newInstance(request, null).show(activity.getSupportFragmentManager(), null);
                SubtitleTasks.startSearch(request);
                showProgress(activity, getString(R.string.subtitle_searching));
                // Cleared before the fall-through dismiss, so onDismiss does not restart
                // audio-only playback while results are pending.
                resumePlayerOnDismiss = false;
                // a started search closes this dialog as well
            case R.id.subtitle_cancel:
                dismissAllowingStateLoss();
                break;
            case R.id.subtitle_search_from:
                searchFromView.setText(searchFromView.getText());
                // Opens the site's home page in a browser. A launch failure is caught and logged
                // only in debug builds.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.opensubtitles.org"));
                // Passing the package name as the browser application id lets a browser that
                // honors this extra reuse one tab for this app.
                intent.putExtra("com.android.browser.application_id", activity.getPackageName());
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    if (Logger.DEBUG) Logger.e("Exception", e.toString());
                }
                break;
            case R.id.subtitle_language:
                // The language dialog reports a confirmed choice through the event bus.
                // onSubtitleLanguageChanged handles it while this dialog's view exists.
                SubtitleLanguageDialog languageDialog = SubtitleLanguageDialog.newInstance();
                languageDialog.show(activity.getSupportFragmentManager(), null);
                languageView.setText(languageView.getText());
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needs the arguments set by newInstance; without them getArguments returns null.
        mediaItem = getArguments().getParcelable("video");
        View view = inflater.inflate(R.layout.dialog_subtitle_download, null);

        searchFromView = view.findViewById(R.id.subtitle_search_from);
        // LinkMovementMethod passes taps on the text to its click spans; without it the spans
        // would not react.
        searchFromView.setMovementMethod(LinkMovementMethod.getInstance());
        searchFromView.setText(buildSearchFromLink());

        languageView = view.findViewById(R.id.subtitle_language);
        languageView.setMovementMethod(LinkMovementMethod.getInstance());

        editText = view.findViewById(R.id.subtitle_edit);
        // Limits the keyword to 80 characters before the title is filled in as the default
        // keyword.
        EditTextUtil.setMaxLength(editText, 80);
        editText.setText(mediaItem.getTitle());

        view.findViewById(R.id.subtitle_cancel).setOnClickListener(this);
        view.findViewById(R.id.subtitle_confirm).setOnClickListener(this);

        ThemeManager2.getInstance().applyTheme(view, this);

        // show the currently selected languages
        onSubtitleLanguageChanged(new LanguageList(SubtitleLanguages.getSelectedLanguages()));

        // Registered after the first language line has been drawn directly, and unregistered in
        // onDestroyView, so events only reach a live languageView.
        EventBus.getInstance().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getInstance().unregister(this);
        super.onDestroyView();
    }

    /**
     * Restarts playback only when the host is an audio-only video activity and no search was
     * started.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (resumePlayerOnDismiss && activity instanceof VideoPlayActivity) {
            if (((VideoPlayActivity) activity).isAudioOnly()) {
                AudioController.getInstance().startPlayback();
            }
        }
    }

    /**
     * Rebuilds the language line as the label, a colon, a space, then the names joined by commas,
     * and makes the names clickable. onCreateView calls it once directly; after that the event bus
     * calls it.
     */
    @Subscribe
    public void onSubtitleLanguageChanged(LanguageList list) {
        String text = getContext().getResources().getString(R.string.subtitle_language) + ": ";
        int start = text.length();
        languages = list.getLanguages();
        // With the label Language and the list English, French, the text becomes Language:
        // English,French and start is 10, so only English,French is clickable.
        for (int i = 0; i < languages.size(); i++) {
            text += languages.get(i).getName();
            if (i != languages.size() - 1) {
                text += ",";
            }
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        ColorClickSpan span = new ColorClickSpan(ThemeManager2.getInstance().getCurrentTheme().getThemeColor());
        span.setOnClickListener(this);
        // For an empty list, start equals the text length and the span is empty.
        builder.setSpan(span, start, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        languageView.setText(builder);
    }
}
