/*
 * Snapshot of a media item's lookup fields, used as the key of LyricCache. The values are copied
 * from the item at construction, so later changes to the item do not alter an existing request.
 * equals and hashCode use only those copies, never the item object.
 */
package app.lyric;

import com.prisario.mediaplayer.entity.MediaItem;
import com.lb.library.ListUtil;

/**
 * One lyric lookup for a media item. Two requests are equal when they name the same item, file,
 * title, artist and chosen lyric path, so a changed item asks again.
 */
public class LrcSearchRequest {

    private final MediaItem item;
    private final int mediaId;
    private final String path;
    private final String title;
    private final String artist;
    private final String lyricPath;

    /**
     * The item must not be null, since every field is read from it here.
     */
    public LrcSearchRequest(MediaItem item) {
        this.item = item;
        this.mediaId = item.getMediaId();
        this.path = item.getPath();
        this.title = item.getTitle();
        this.artist = item.getArtist();
        this.lyricPath = item.getLyricPath();
    }

    public MediaItem getItem() {
        return item;
    }

    public int getMediaId() {
        return mediaId;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getLyricPath() {
        return lyricPath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LrcSearchRequest)) {
            return false;
        }
        LrcSearchRequest that = (LrcSearchRequest) o;
        // The item reference is left out, so two item objects carrying the same values give equal
        // requests and share one cache entry.
        return mediaId == that.mediaId && ListUtil.isEqual(path, that.path) && ListUtil.isEqual(title, that.title)
                && ListUtil.isEqual(artist, that.artist) && ListUtil.isEqual(lyricPath, that.lyricPath);
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, so equal requests hash alike; a null field adds 0,
        // so mediaId 5 with every string null hashes to 5 × 31⁴ = 4617605.
        int result = mediaId;
        result = 31 * result + (path != null ? path.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (artist != null ? artist.hashCode() : 0);
        result = 31 * result + (lyricPath != null ? lyricPath.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Path and artist are left out of the text, so two requests that print alike can still be
        // unequal.
        return "LrcSearchRequest{" +
                "mediaId=" + mediaId +
                ", title='" + title + '\'' +
                ", lyricPath='" + lyricPath + '\'' +
                '}';
    }
}
