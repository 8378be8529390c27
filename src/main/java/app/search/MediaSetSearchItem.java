/*
 * Wraps a media set for search, matching the query against a cached lowercase copy of the set name
 * and building its description through MediaSetUtil.
 */
package app.search;

import com.prisario.mediaplayer.entity.MediaSet;

import app.intent.MediaSetUtil;

public class MediaSetSearchItem implements SearchItem {
    private final MediaSet mediaSet;
    private String lowerTitle = "";

    public MediaSetSearchItem(MediaSet set) {
        this.mediaSet = set;
        if (set.getName() != null) {
            this.lowerTitle = set.getName().toLowerCase();
        }
    }

    @Override
    public boolean matches(String query) {
        return this.lowerTitle.contains(query);
    }

    @Override
    public boolean isMediaItem() {
        return false;
    }

    public MediaSet getMediaSet() {
        return mediaSet;
    }

    @Override
    public String getDescription() {
        // A set whose id is -4 is described by describeSet; every other set gets the label built
        // from its music count.
        if (mediaSet.getId() == -4) {
            return MediaSetUtil.describeSet(mediaSet);
        }
        return MediaSetUtil.songCountLabel(mediaSet.getMusicCount());
    }

    @Override
    public String getName() {
        return mediaSet.getName();
    }
}
