/*
 * Finds a lyric file for a Music item off the UI thread and hands the result to an LrcView. It
 * looks first for a local .lrc file named after the title, then for one named after the media
 * file. Otherwise it queries an online lyric service by title and artist, downloads the first
 * match into the lyric folder and renames it to .lrc. The file's text encoding is then guessed
 * with a shared cpdetector chain. loadLrc tags the view with the music path, and onPostExecute
 * drops the result when that tag has since changed.
 */
package com.prisario.videoplayer.mode.lrc;

import android.net.Uri;
import android.os.AsyncTask;

import com.prisario.videoplayer.entity.Music;
import com.prisario.videoplayer.util.Constant;
import com.prisario.videoplayer.util.FileUtils;
import com.lb.library.FileUtil;
import com.lb.library.Logger;
import com.lb.library.image.ExecutorManager;

import info.monitorenter.cpdetector.io.ASCIIDetector;
import info.monitorenter.cpdetector.io.CodepageDetectorProxy;
import info.monitorenter.cpdetector.io.JChardetFacade;
import info.monitorenter.cpdetector.io.ParsingDetector;
import info.monitorenter.cpdetector.io.UnicodeDetector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.concurrent.Executor;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class LrcLoader extends AsyncTask<Void, Integer, LrcLoader.LrcResult> {
    private static final String BASE_LRC_URL = "http://geci.me/api/lyric/";
    private static final int REQUEST_TIMEOUT = 10 * 1000;// 设置请求超时10秒钟
    private static final int SO_TIMEOUT = 20 * 1000; // 设置等待数据超时时间20秒钟
    /**
     * All loaders share one executor from ExecutorManager instead of the default AsyncTask one.
     */
    private static final Executor LRCLOADER_EXECUTOR = ExecutorManager.getDefault().get();
    private static final CodepageDetectorProxy mCodepageDetectorProxy;

    static {
        // Built once for the class and shared by every loader; detectCodepage consults the
        // detectors added here.
        mCodepageDetectorProxy = CodepageDetectorProxy.getInstance();
        mCodepageDetectorProxy.add(UnicodeDetector.getInstance());
        mCodepageDetectorProxy.add(JChardetFacade.getInstance());
        mCodepageDetectorProxy.add(new ParsingDetector(false));
        mCodepageDetectorProxy.add(ASCIIDetector.getInstance());
    }

    private Music music;
    private LrcView mLrcView;

    public LrcLoader(Music music, LrcView lrcView) {
        this.music = music;
        this.mLrcView = lrcView;
    }

    public static void loadLrc(final Music music, final LrcView lrcView) {
        // The tag marks which song the view is waiting for, and onPostExecute compares against it.
        lrcView.setTag(music.getPath());
        lrcView.startLoading();
        new LrcLoader(music, lrcView).executeOnExecutor(LRCLOADER_EXECUTOR);
    }

    @Override
    protected LrcResult doInBackground(Void... params) {
        // Stays null when no local file exists and the download fails at any step, so the view
        // then receives null.
        LrcResult lrcResult = null;
        // 本地是否包含相同歌词
        String name = Constant.BASE_LYRIC_PATH + music.getTitle() + ".lrc";
        if (FileUtil.exists(name))
            lrcResult = gussesEncode(name);
        else {
            name = Constant.BASE_LYRIC_PATH + FileUtil.getFileName(music.getPath()) + ".lrc";
            if (FileUtil.exists(name))
                lrcResult = gussesEncode(name);
            else {
                HttpClient httpClient = null;
                try {
                    BasicHttpParams basicHttpParams = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(basicHttpParams, REQUEST_TIMEOUT);
                    HttpConnectionParams.setSoTimeout(basicHttpParams, SO_TIMEOUT);
                    httpClient = new DefaultHttpClient(basicHttpParams);
                    // The first request returns JSON listing matches, and the first entry's lrc
                    // field gives the address of the lyric file.
                    HttpGet get = new HttpGet(getFirstUrl());
                    HttpResponse httpResponse = httpClient.execute(get);
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        String json = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                        String lrcUrl = parseLrcUrl(json);
                        if (lrcUrl != null) {
                            get = new HttpGet(lrcUrl);
                            httpResponse = httpClient.execute(get);
                            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                                // Saved under the media file's name, so the second local lookup
                                // finds it on later loads.
                                String path = Constant.BASE_LYRIC_PATH + FileUtil.getFileName(music.getPath());
                                path = writeToFile(httpResponse.getEntity().getContent(), path);
                                lrcResult = gussesEncode(path);
                                return lrcResult;
                            }
                        }
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (SocketTimeoutException e) {
                    Logger.i("timeout", "chaoshi");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    httpClient.getConnectionManager().closeExpiredConnections();
                }
            }
        }
        return lrcResult;
    }

    /**
     * 检测编码方式
     */
    private LrcResult gussesEncode(String path) {
        Charset charset = null;
        try {
            File file = new File(path);
            charset = mCodepageDetectorProxy.detectCodepage(file.toURI().toURL());
        } catch (Exception e) {

        }
        LrcResult result = new LrcResult();
        // Falls back to UTF-8 when detection throws or finds nothing.
        result.charset = null != charset ? charset.name() : "UTF-8";
        result.path = path;
        return result;
    }

    /**
     * Synchronized on the class, so concurrent loaders write one file at a time. Copies the stream
     * in 1024-byte chunks into a file created for the bare name, then renames it to name plus
     * .lrc. Returns the new absolute path only when the rename succeeds, otherwise null.
     */
    private synchronized static String writeToFile(InputStream inputStream, String name) {
        // 向流中写入数据
        byte[] buffer = new byte[1024];
        int len = -1;
        FileOutputStream outStream = null;
        try {
            File file = FileUtils.createLrcFile(name);
            outStream = new FileOutputStream(file);
            while ((len = inputStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            File lrcFile = new File(name + ".lrc");
            if (file.renameTo(lrcFile))
                return lrcFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outStream != null) {
                try {
                    outStream.flush();
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(LrcResult result) {
        // 视图已切换到其他歌曲时忽略结果
        if (mLrcView.getTag() == null || !mLrcView.getTag().equals(music.getPath()))
            return;
        // result may be null when nothing was found, and it is passed on unchanged.
        mLrcView.setLrcUrl(result);
    }

    private String getFirstUrl() {
        StringBuilder builder = new StringBuilder(BASE_LRC_URL);
        // Title and artist are percent-encoded with Uri.encode, so a title like "A B" becomes
        // "A%20B" in the path.
        builder.append(Uri.encode(music.getTitle()));
        builder.append("/");
        builder.append(Uri.encode(music.getArtist()));
        return builder.toString();
    }

    private String parseLrcUrl(String data) throws Exception {
        String lrcUrl = null;
        JSONObject object = new JSONObject(data);
        // getJSONArray and getString throw when their key is absent, and the catch in
        // doInBackground then leaves the result null; an empty array gives null.
        JSONArray array = object.getJSONArray("result");
        if (array.length() > 0)
            lrcUrl = array.getJSONObject(0).getString("lrc");
        return lrcUrl;
    }

    public static class LrcResult {
        /**
         * Package-private fields read by LrcParser.readData: the charset name and the path of the
         * lyric file.
         */
        String charset;
        String path;
    }
}
