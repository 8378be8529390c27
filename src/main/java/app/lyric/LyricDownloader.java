/*
 * Runs every lookup on a two-thread pool: download answers from LyricCache when it can, otherwise
 * load runs find in the background, stores the result and posts it to the listener. find tries
 * device files, then for music the server, and ends with a "nothing found" result, so it always
 * returns a LyricText. downloadLrc makes two requests through readText, the JSON list and then the
 * lyric text, and any failure along the way becomes null rather than an exception.
 */
package app.lyric;

import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.LyricText;
import com.lb.library.IoUtil;
import com.lb.library.Logger;
import com.lb.library.MainHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import app.lyric.source.FileLyricSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Looks up the lyrics of a media item: a lyric file on the device first, then, for music, a
 * download from the lyric server, saved where LyricFiles finds it. The server is asked for
 * "api/lyric/title/artist" and answers with a JSON list whose first "lrc" entry is fetched.
 * The server address is the system property lyric.server.base.
 */
public class LyricDownloader {

    public static final Uri CONTENT_URI = MediaStore.Files.getContentUri("external");

    /**
     * Two threads, so at most two lookups run at once and later ones wait in the queue.
     */
    public static final ExecutorService executor = Executors.newFixedThreadPool(2);

    private static final String DEFAULT_SERVER = "http://geci.me";
    /**
     * Milliseconds: 10 s to connect and 20 s per read, applied to both requests.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 20 * 1000;

    /**
     * Reports the lyric held for the request at once, or loads it.
     */
    public static void download(LrcSearchRequest request, LrcSearchListener listener) {
        LyricText lyric = LyricCache.get(request);
        // A cached answer is reported at once on the caller's thread, before download returns;
        // only a load reports later through the main handler.
        if (lyric != null) {
            listener.onLyricChanged(request, lyric);
        } else {
            load(request, listener);
        }
    }

    /**
     * Loads in the background, keeps the result in LyricCache and reports it on the main thread
     * when a listener is given.
     */
    public static void load(final LrcSearchRequest request, final LrcSearchListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final LyricText lyric = find(request);
                // The status-2 result is cached too, so an item without lyrics is not looked up
                // again until LyricCache.submit or eviction removes it.
                LyricCache.put(request, lyric);
                if (listener != null) {
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLyricChanged(request, lyric);
                        }
                    });
                }
            }
        });
    }

    private static LyricText find(LrcSearchRequest request) {
        MediaItem item = request.getItem();
        List<LyricFile> files = LyricFiles.findLyricFiles(item);
        // When several files match, only the first in the list is parsed.
        if (!files.isEmpty()) {
            return LyricResultFactory.create(new FileLyricSource(files.get(0).getAbsolutePath()));
        }
        // Non-music items only ever use local files.
        if (item.isMusic()) {
            String path = downloadLrc(request.getTitle(), request.getArtist(), item);
            if (path != null) {
                return LyricResultFactory.create(new FileLyricSource(path));
            }
        }
        // 2 is the "nothing found" status listed by LyricResultFactory.
        return LyricResultFactory.create(2);
    }

    public static String getServer() {
        return System.getProperty("lyric.server.base", DEFAULT_SERVER);
    }

    /**
     * Fetches the first lyric the server lists for the title and artist and writes it to the
     * download folder. Returns its path, or null when there is no server, no match or an error.
     */
    public static String downloadLrc(String title, String artist, MediaItem item) {
        String server = getServer();
        // Without a title there is nothing to ask for, so no network call is made.
        if (TextUtils.isEmpty(server) || TextUtils.isEmpty(title)) {
            return null;
        }
        try {
            StringBuilder url = new StringBuilder(server);
            url.append("/api/lyric/").append(Uri.encode(title));
            // An empty or unknown artist is omitted and the request asks by title alone; for title
            // "A B" and artist "C" the path becomes server + "/api/lyric/A%20B/C".
            if (!TextUtils.isEmpty(artist) && !MediaStore.UNKNOWN_STRING.equals(artist)) {
                url.append("/").append(Uri.encode(artist));
            }
            String json = readText(url.toString());
            if (json == null) {
                return null;
            }
            // Only the first element of "result" is used; a reply without that array, or with an
            // empty one, means no match.
            JSONArray result = new JSONObject(json).optJSONArray("result");
            if (result == null || result.length() == 0) {
                return null;
            }
            // The "lrc" value is itself a URL, fetched as a second request; getString throws when
            // the entry has none, which the catch turns into null.
            String content = readText(result.getJSONObject(0).getString("lrc"));
            if (TextUtils.isEmpty(content)) {
                return null;
            }
            String path = LyricFiles.getDownloadedLrcPath(item, title);
            // The path is returned only when the file was written, so find never parses a file
            // that failed to save.
            return LyricFiles.writeTextToFile(content, path) ? path : null;
        } catch (Exception e) {
            Logger.error("LyricDownloader", e);
        }
        return null;
    }

    private static String readText(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = null;
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            // Any status other than 200 counts as no answer, and the finally block still
            // disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The whole body is held in memory and decoded as UTF-8 whatever the server declares.
            return out.toString("UTF-8");
        } finally {
            // Runs on every path, including the early return and exceptions, so the stream and the
            // connection are always released.
            IoUtil.close(in);
            connection.disconnect();
        }
    }
}
