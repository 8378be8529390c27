/*
 * Carries the target of a dialog action: one media item, a list of items, one media set or a list
 * of sets, any of which may be null. Setters return this same instance so callers can chain them,
 * and each action reads only the fields it needs.
 */
package app.media.dialog.action;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import java.util.List;

public class ActionParams {
    private MediaItem item;
    private List<MediaItem> items;
    private MediaSet set;
    private List<MediaSet> sets;

    public ActionParams() {
    }

    public MediaItem getItem() {
        return this.item;
    }

    public List<MediaItem> getItems() {
        return this.items;
    }

    public MediaSet getSet() {
        return this.set;
    }

    public List<MediaSet> getSets() {
        return this.sets;
    }

    public ActionParams setItem(MediaItem mediaItem) {
        this.item = mediaItem;
        return this;
    }

    public ActionParams setItems(List<MediaItem> list) {
        this.items = list;
        return this;
    }

    public ActionParams setSet(MediaSet mediaSet) {
        this.set = mediaSet;
        return this;
    }
}
