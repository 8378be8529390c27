/*
 * Implements ImageSearch against an image search results page. buildSearchUrl forms a query URL
 * from album and artist. parseImageUrls pulls http and https addresses out of src attributes in
 * the returned HTML.
 */
package app.cover.glide;

import android.net.Uri;

import com.lb.library.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GoogleImageSearch implements ImageSearch {
    @Override
    public List<String> parseImageUrls(String html) {
        Logger.debug("data:" + html);
        List<String> urls = new ArrayList<>();
        if (html == null) {
            return urls;
        }
        // The non-greedy group stops at the first closing quote, so each match is a single
        // attribute value.
        final Pattern p = Pattern.compile("(src=\"http)(.*?)(\")");
        Matcher m = p.matcher(html);

        while (m.find()) {
            String url = m.group();
            // Matches of 20 characters or fewer, and links that carry a ?url= redirect, are
            // skipped.
            if (url == null || url.length() <= 20 || url.contains("?url="))
                continue;
            // strip the leading src=" and the closing quote
            String realUrl = url.substring(5, url.length() - 1);
            urls.add(realUrl);
        }
        return urls;
    }

    @Override
    public String buildSearchUrl(String artist, String album) {
        // The query reads "album <album> <artist>", for example "album Blue Joni".
        artist = "album " + album + " " + artist;
        // The base URL can be overridden by the cover.search.base system property.
        final String searchUrl = System.getProperty("cover.search.base", "https://www.google.com") + "/search?site=imghp&tbm=isch&source=hp&q=%s";
        return String.format(searchUrl, Uri.encode(artist));
    }
}
