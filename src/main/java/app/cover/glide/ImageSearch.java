/*
 * Contract for a cover search backend: build a query URL from artist and album, then extract image
 * URLs from the fetched page.
 */
package app.cover.glide;

import java.util.List;

public interface ImageSearch {

    List<String> parseImageUrls(String html);

    String buildSearchUrl(String artist, String album);
}
