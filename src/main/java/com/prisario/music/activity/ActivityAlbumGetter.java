/*
 * Lets the user pick a new album cover from web image search results. initView reads the album
 * from SharedPrefs and shows a cancellable progress dialog. It then starts a worker thread that
 * downloads and parses the search page and posts the result back to the grid, which either fills
 * an adapter or shows a failure toast and the empty label. Tapping a cell passes that image URL
 * and the album to AlbumArtLoader and leaves the screen. The grid uses 4 columns in portrait and 6
 * in landscape, and the count is updated on configuration changes.
 */
package com.prisario.music.activity;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.mediaplayer.entity.AlbumData;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.image.palette.AlbumArtLoader;
import com.lb.library.ListUtil;
import app.intent.UiUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.SharedPrefs;
import com.lb.library.StatusBarUtil;
import com.lb.library.IoUtil;
import com.lb.library.ToastUtil;
import com.lb.library.dialog.DialogUtils;
import com.lb.library.progress.ProgressDialogs;
import com.lb.library.request.Request;
import com.lb.library.request.RequestManager;

import app.cover.glide.ImageSearch;
import app.cover.glide.GoogleImageSearch;
import app.cover.glide.ImageLoader;
import app.theme.Theme;
import app.theme.ThemeManager2;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class ActivityAlbumGetter extends BaseActivity implements AdapterView.OnItemClickListener {
    private GridView gridView;
    /**
     * Set once in initView; buildDescription and the worker thread both read it, so neither may
     * run before it is assigned.
     */
    private AlbumData albumData;
    /**
     * Stays null until a fetch succeeds; the empty-label check treats null as an empty result.
     */
    private ActivityAlbumGetter.AlbumAdapter adapter;

    /**
     * A fresh search object is created for each use: one for the description link and one inside
     * the worker thread.
     */
    private ImageSearch newAlbumSource() {
        return new GoogleImageSearch();
    }

    /**
     * Blocking network call, made only from the worker thread. It returns null when there is no
     * network, when any exception is thrown, or when the final status is not 200.
     */
    private List<String> fetchCovers(String albumName, String artist, ImageSearch albumSource) {
        if (!UiUtils.isNetworkConnected(this))
            return null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(albumSource.buildSearchUrl(artist, albumName));
            urlConnection = (HttpURLConnection) url.openConnection();
            // Connecting and reading are each limited to 5 seconds.
            urlConnection.setConnectTimeout(5 * 1000);
            urlConnection.setReadTimeout(5 * 1000);
            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();
            // Only one 302 redirect is followed, by hand. A second redirect or any other 3xx code
            // ends in null. A missing Location header makes new URL throw, and the catch returns
            // null.
            if (responseCode == 302) {
                String location = urlConnection.getHeaderField("Location");
                urlConnection.disconnect();
                urlConnection = (HttpURLConnection) new URL(location).openConnection();
                urlConnection.setConnectTimeout(5 * 1000);
                urlConnection.setReadTimeout(5 * 1000);
                urlConnection.connect();
                responseCode = urlConnection.getResponseCode();
            }
            if (responseCode == 200)
                return albumSource.parseImageUrls(IoUtil.readString(urlConnection.getInputStream()));
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }

    /**
     * Only the s2 part becomes a themed, clickable link to the same search URL used for fetching.
     * If s1 is 10 characters and s2 is 6, both spans cover indices 10 to 16.
     */
    private CharSequence buildDescription() {
        Theme theme = ThemeManager2.getInstance().getCurrentTheme();
        String s1 = getString(R.string.net_picture_description_1);
        String s2 = getString(R.string.net_picture_description_2);
        SpannableString description = new SpannableString(s1 + s2);
        ImageSearch albumSource = newAlbumSource();
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(theme.getThemeColor());
        URLSpan urlSpan = new URLSpan(albumSource.buildSearchUrl(albumData.getArtist(), albumData.getAlbumName()));
        description.setSpan(urlSpan, s1.length(), s1.length() + s2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        description.setSpan(colorSpan, s1.length(), s1.length() + s2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return description;
    }

    @Override
    protected void initView(View rootView, Bundle bundle) {
        // The album is handed over through SharedPrefs under "AlbumData". If none is there, the
        // activity finishes before any view or thread is set up.
        albumData = (AlbumData) SharedPrefs.get("AlbumData", false);
        if (albumData == null) {
            finish();
            return;
        }
        StatusBarUtil.fitStatusBarSpace(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.album_from_net);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        gridView = findViewById(R.id.grid);
        // Uses the same 4/6 column rule as onConfigurationChanged, here based on the activity's
        // current orientation.
        gridView.setNumColumns(!ScreenUtils.isLandscape(this) ? 4 : 6);
        gridView.setOnItemClickListener(this);
        TextView description = findViewById(R.id.album_getter_description);
        description.setText(buildDescription());
        // Without LinkMovementMethod the URLSpan would be drawn but would not respond to taps.
        description.setMovementMethod(LinkMovementMethod.getInstance());
        final TextView emptyText = findViewById(R.id.empty_text);
        DialogUtils.Params builder = DialogUtils.Params.create(this);
        builder.message = getString(R.string.searching);
        builder.cancelable = true;
        builder.canceledOnTouchOutside = true;
        builder.dimAmount = 0f;
        // Back on the progress dialog is consumed and passed to the activity's onBackPressed, so
        // it leaves the screen instead of only closing the dialog; onDestroy then dismisses it.
        builder.onKeyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackPressed();
                    return true;
                }
                return false;
            }
        };
        ProgressDialogs.show(this, builder);


        // The fetch runs on a plain thread because fetchCovers blocks. The result returns through
        // gridView.post, so the dialog, toast and adapter are handled only on the UI thread.
        new Thread() {
            public void run() {
                final ImageSearch albumSource = newAlbumSource();
                final List<String> covers = fetchCovers(albumData.getAlbumName(), albumData.getArtist(), albumSource);
                gridView.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.dismissAll();
                        if (covers == null) {
                            ToastUtil.show(ActivityAlbumGetter.this, R.string.get_net_data_failed);
                        } else {
                            adapter = new AlbumAdapter(covers, getLayoutInflater());
                            gridView.setAdapter(adapter);
                        }
                        // The empty label shows both after a failed fetch, when adapter is still
                        // null, and after a successful fetch that returned no URLs.
                        emptyText.setVisibility(adapter == null || adapter.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }.start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_getter;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // gridView is null when initView finished early for lack of album data.
        if (gridView != null)
            gridView.setNumColumns(ScreenUtils.isLandscape(newConfig) ? 6 : 4);
    }

    @Override
    protected void onDestroy() {
        // The filter cancels each Request that traverse gives it. dismissAll then closes the
        // progress dialog if the fetch has not returned yet.
        RequestManager.getInstance().traverse(new ListUtil.Filter<Request>() {
            @Override
            public boolean accept(Request request) {
                request.cancel();
                return false;
            }
        });
        DialogUtils.dismissAll();
        super.onDestroy();
    }


    /**
     * Exposes the list of image URLs to the grid, using each position as its item id.
     */
    private class AlbumAdapter extends BaseAdapter {
        private List<String> covers;
        private LayoutInflater inflater;

        AlbumAdapter(List<String> covers, LayoutInflater inflater) {
            this.covers = covers;
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return covers.size();
        }

        @Override
        public String getItem(int position) {
            return covers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            // Recycled cells are reused. The inflated root is cast straight to ImageView, so the
            // item layout's root must be one. The URL is loaded with a music icon resource as the
            // third argument.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.activity_album_getter_item, null);
            ImageLoader.loadImageUrl((ImageView) convertView, getItem(position), R.drawable.vector_icon_music);
            return convertView;
        }
    }


    /**
     * Clicks can only arrive once an adapter is set. The chosen URL is saved as the album's cover,
     * then the screen closes.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String url = adapter.getItem(position);
        AlbumArtLoader.updateAlbumCover(albumData, url);
        onBackPressed();
    }
}
