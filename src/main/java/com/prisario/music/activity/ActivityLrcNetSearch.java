/*
 * Shows a web search for a song's lyrics and watches the clipboard so that text copied from the
 * results can be saved as a lyric file. A clipboard change with new text switches the bottom bar
 * from idle tips to a confirm prompt and sets the searching flag. Confirming writes the copied
 * text on a background thread to a path from LyricFiles, then on the UI thread links that path to
 * the MediaItem and closes, or shows a failure toast. Cancel hides the bar and forgets the pending
 * text. The clipboard listener added in initView is removed in onDestroy, where the web view is
 * destroyed too.
 */
package com.prisario.music.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.AndroidUtil;
import com.lb.library.Logger;
import com.lb.library.StatusBarUtil;
import com.lb.library.ToastUtil;
import com.lb.library.ViewUtils;
import com.lb.library.thread.TaskExecutor;
import com.lb.library.web.SimpleWebView;

import app.overlay.ToolbarUtils;
import app.lyric.loader.LyricLoader;
import app.lyric.LyricFiles;
import app.theme.Theme;

import java.net.URLEncoder;

import video.player.mediaplayer.hdvideoplayer.R;

public class ActivityLrcNetSearch extends BaseActivity implements ClipboardManager.OnPrimaryClipChangedListener, View.OnClickListener {
    private SimpleWebView webView;
    private ClipboardManager clipboard;
    /**
     * Last clipboard text offered for saving; cancel clears it, while OK leaves it, so copying the
     * same text again after OK does not prompt.
     */
    private String clipText = "";
    private String mediaName;
    private MediaItem mediaItem;
    private View bottomLayout;
    /**
     * True only while the confirm prompt is showing; OK saves only in that state.
     */
    private boolean searching;

    /**
     * For name "Song" and artist "Band" it builds "lyrics Song.lrc Band", which URL-encoding turns
     * into "lyrics+Song.lrc+Band"; the artist is left out when absent.
     */
    private static String buildSearchQuery(MediaItem mediaItem, String mediaName) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("lyrics ").append(mediaName).append(".lrc");
        if (mediaItem != null && !TextUtils.isEmpty(mediaItem.getArtist())) {
            buffer.append(" ").append(mediaItem.getArtist());
        }
        String query = buffer.toString();
        try {
            query = URLEncoder.encode(query, "UTF-8");
        } catch (Exception e) {
            Logger.error("ActivityLrcNetSearch", e);
        }
        return query;
    }

    public static void start(Context context, MediaItem mediaItem, String mediaName) {
        Intent intent = new Intent(context, ActivityLrcNetSearch.class);
        intent.putExtra("KEY_MUSIC", mediaItem);
        intent.putExtra("KEY_MUSIC_NAME", mediaName);
        AndroidUtil.start(context, intent);
    }

    /**
     * Idle state: the cancel button is hidden and searching is cleared, so OK only dismisses the
     * bar.
     */
    private void showIdleTips() {
        searching = false;
        bottomLayout.findViewById(R.id.dialog_button_cancel).setVisibility(View.GONE);
        ((TextView) bottomLayout.findViewById(R.id.dialog_message)).setText(R.string.search_lyrics_tips_1);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Also sets the OK label to "yes", which the idle state does not reset.
     */
    private void showConfirmTips() {
        searching = true;
        bottomLayout.findViewById(R.id.dialog_button_cancel).setVisibility(View.VISIBLE);
        ((TextView) bottomLayout.findViewById(R.id.dialog_button_ok)).setText(R.string.yes);
        ((TextView) bottomLayout.findViewById(R.id.dialog_message)).setText(R.string.search_lyrics_tips_2);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        StatusBarUtil.setLightStatusBar(this, false);

        // The progress bar and the bar background use fixed colours, so they look the same
        // whatever the theme is.
        Drawable drawable = DrawableUtils.createProgressDrawable(0x2A000000, 0xFFEE980D, 16);
        webView.getProgressBar().setProgressDrawable(drawable);
        int radius = DensityUtils.dp2px(this, 12f);
        ViewUtils.setBackground(bottomLayout, DrawableUtils.createRoundDrawable(radius, 0xFFEE980D));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lrc_net_search;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            mediaName = getIntent().getStringExtra("KEY_MUSIC_NAME");
            mediaItem = (MediaItem) getIntent().getParcelableExtra("KEY_MUSIC");
        }
        // The name falls back to the item's title, then to "unknown", so the query and the saved
        // file name always have a value.
        if (TextUtils.isEmpty(mediaName)) {
            mediaName = mediaItem != null ? mediaItem.getTitle() : "unknown";
        }
        return super.initData(savedInstanceState);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView(View content, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(content.findViewById(R.id.status_bar_space));
        Toolbar toolbar = content.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.search_lyrics);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ToolbarUtils.autoSizeTitle(toolbar);
        webView = content.findViewById(R.id.lrc_web_view);
        webView.getWebView().getSettings().setJavaScriptEnabled(true); // 设置WebView属性,运行执行js脚本
        webView.loadUrl("https://www.google.com/search?q=" + buildSearchQuery(mediaItem, mediaName));
        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Registered here and removed in onDestroy; without that removal the system service would
        // keep calling back into a destroyed activity.
        clipboard.addPrimaryClipChangedListener(this);
        bottomLayout = content.findViewById(R.id.bottom_layout);
        content.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        content.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        // The bar starts with the idle tips before anything has been copied.
        showIdleTips();
    }

    @Override
    public void onBackPressed() {
        // Back walks the web view's history first and leaves the screen only when there is nothing
        // to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_cancel:
                bottomLayout.setVisibility(View.GONE);
                clipText = "";
                break;
            case R.id.dialog_button_ok:
                bottomLayout.setVisibility(View.GONE);
                // Nothing is written unless the confirm prompt is up and text is pending.
                if (searching && !TextUtils.isEmpty(clipText)) {
                    TaskExecutor.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            // The file path and write run on the executor to keep file I/O off the
                            // UI thread.
                            final String path = LyricFiles.getDownloadedLrcPath(mediaItem, mediaName);
                            final boolean result = LyricFiles.writeTextToFile(clipText, path);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Linking needs both a successful write and a media item; if
                                    // either is missing the toast shows and the screen stays open.
                                    if (result && mediaItem != null) {
                                        LyricLoader.setItemTitle(mediaItem, path);
                                        finish();
                                    } else {
                                        ToastUtil.show(ActivityLrcNetSearch.this, R.string.save_lyric_failed, Toast.LENGTH_SHORT);
                                    }
                                }
                            });
                        }
                    });
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (clipboard != null) {
            clipboard.removePrimaryClipChangedListener(this);
        }
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwarding onPause and onResume pauses and resumes the web view along with the activity.
        webView.onPause();
    }

    @Override
    public void onPrimaryClipChanged() {
        // Only a non-empty first clip item that differs from the pending text raises the prompt,
        // so repeated change events for the same text do not re-prompt.
        if (clipboard.hasPrimaryClip()) {
            ClipData data = clipboard.getPrimaryClip();
            if (data != null && data.getItemCount() > 0) {
                // getText returns a CharSequence, which may be styled, so it is converted to a
                // String.
                CharSequence chars = data.getItemAt(0).getText();
                String text = chars != null ? chars.toString() : null;
                if (!TextUtils.isEmpty(text)) {
                    if (TextUtils.isEmpty(clipText) || !clipText.equals(text)) {
                        this.clipText = text;
                        showConfirmTips();
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }
}
