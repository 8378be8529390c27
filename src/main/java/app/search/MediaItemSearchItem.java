/*
 * Wraps a media item for search, keeping lowercase copies of its title and artist so matching does
 * not lowercase them on every query. A missing title or artist stays an empty string, which
 * matches only an empty query.
 */
package app.search;

import com.prisario.mediaplayer.entity.MediaItem;

public class MediaItemSearchItem implements SearchItem {
    private final MediaItem mediaItem;
    private String lowerTitle = "";
    private String lowerArtist = "";

    public MediaItemSearchItem(MediaItem item) {
        this.mediaItem = item;
        if (item.getTitle() != null) {
            this.lowerTitle = item.getTitle().toLowerCase();
        }
        if (item.getArtist() != null) {
            this.lowerArtist = item.getArtist().toLowerCase();
        }
    }

    @Override
    public boolean matches(String query) {
        // The query is used as given, so only a query with no uppercase letters can match the
        // lowercase copies.
        return this.lowerTitle.contains(query) || this.lowerArtist.contains(query);
    }

    @Override
    public boolean isMediaItem() {
        return true;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    @Override
    public String getDescription() {
        return mediaItem.getArtist();
    }

    @Override
    public String getName() {
        return mediaItem.getTitle();
    }

    @Override
    public String toString() {
        return "SearchMediaItem{mMediaItem=" + mediaItem + ", mLowerCaseTitle='" + lowerTitle + "', mLowerCaseArtist='" + lowerArtist + "'}";
    }
}
