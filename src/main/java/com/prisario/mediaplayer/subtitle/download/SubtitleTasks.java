package com.prisario.mediaplayer.subtitle.download;

import android.net.Uri;
import android.text.TextUtils;

import com.lb.country.Language;
import com.lb.library.IoUtil;
import com.lb.library.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import app.event.EventBus;
import subtitle.model.SubtitleDownloadEvent;
import subtitle.model.SubtitleSearchResult;

/**
 * Client of the subtitle server: searches by keyword and languages
 * ("search/query-KEYWORD/sublanguageid-CODES", answered with a JSON list of SubFileName,
 * SubDownloadLink, LanguageName, SubSize, MovieReleaseName) and downloads a file, gzip or plain.
 * Results are posted as SubtitleSearchResult and SubtitleDownloadEvent. The server address is the
 * system property subtitle.server.base.
 */
public class SubtitleTasks {

    private static final String DEFAULT_SERVER = "https://rest.opensubtitles.org";
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 20 * 1000;
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static String getServer() {
        return System.getProperty("subtitle.server.base", DEFAULT_SERVER);
    }

    public static void startSearch(final SubtitleRequest request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                EventBus.getInstance().post(new SubtitleSearchResult(request, search(request)));
            }
        });
    }

    public static void downloadSubtitle(final SubtitleRequest request, final SubtitleInfo info, final String dir) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                EventBus.getInstance().post(new SubtitleDownloadEvent(request, info, download(info, dir)));
            }
        });
    }

    static ArrayList<SubtitleInfo> search(SubtitleRequest request) {
        ArrayList<SubtitleInfo> result = new ArrayList<>();
        if (TextUtils.isEmpty(request.getKeyword())) {
            return result;
        }
        ArrayList<String> codes = new ArrayList<>();
        for (Language language : request.getLanguages()) {
            codes.add(language.getCode());
        }
        String url = getServer() + "/search/query-" + Uri.encode(request.getKeyword().trim().toLowerCase())
                + "/sublanguageid-" + (codes.isEmpty() ? "all" : TextUtils.join(",", codes));
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = open(url, request.getUserAgent());
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return result;
            }
            in = connection.getInputStream();
            JSONArray array = new JSONArray(new String(readAll(in), "UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                SubtitleInfo info = new SubtitleInfo();
                info.setFileName(object.optString("SubFileName"));
                info.setTitle(object.optString("MovieReleaseName", info.getFileName()));
                info.setLanguageName(object.optString("LanguageName"));
                info.setSize(object.optLong("SubSize"));
                info.setDownloadUrl(object.optString("SubDownloadLink"));
                if (!TextUtils.isEmpty(info.getFileName()) && !TextUtils.isEmpty(info.getDownloadUrl())) {
                    result.add(info);
                }
            }
        } catch (Exception e) {
            Logger.error("SubtitleTasks", e);
        } finally {
            IoUtil.close(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Returns the saved file's path, or null when the download failed.
     */
    static String download(SubtitleInfo info, String dir) {
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        File file = new File(dir, new File(info.getFileName()).getName());
        try {
            File folder = file.getParentFile();
            if (folder != null && !folder.exists() && !folder.mkdirs()) {
                return null;
            }
            connection = open(info.getDownloadUrl(), null);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            byte[] data = readAll(connection.getInputStream());
            in = isGzip(data) ? new GZIPInputStream(new ByteArrayInputStream(data)) : new ByteArrayInputStream(data);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            Logger.error("SubtitleTasks", e);
            file.delete();
            return null;
        } finally {
            IoUtil.close(in, out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static HttpURLConnection open(String url, String userAgent) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        if (!TextUtils.isEmpty(userAgent)) {
            connection.setRequestProperty("X-User-Agent", userAgent);
        }
        return connection;
    }

    private static boolean isGzip(byte[] data) {
        return data.length > 1 && (data[0] & 0xFF) == 0x1F && (data[1] & 0xFF) == 0x8B;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
