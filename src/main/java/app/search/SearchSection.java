/*
 * Holds one group of search results: the full list of wrapped items, the subset that passed the
 * latest filter call, and a selected flag that the adapter treats as expanded. Loading items
 * empties the filtered list, so filter must run before the section shows anything.
 */
package app.search;

import android.text.TextUtils;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import java.util.ArrayList;
import java.util.List;

public class SearchSection {
    private final int type;
    private final List<SearchItem> items;
    private final List<SearchItem> filteredItems;
    private boolean selected;

    public SearchSection(int type) {
        this.type = type;
        this.items = new ArrayList<>();
        this.filteredItems = new ArrayList<>();
    }

    public void filter(String query) {
        filteredItems.clear();
        // A null or empty query keeps every item, in its original order.
        if (TextUtils.isEmpty(query)) {
            filteredItems.addAll(items);
        } else {
            for (SearchItem item : items) {
                if (item.matches(query)) {
                    filteredItems.add(item);
                }
            }
        }
    }

    public SearchItem getItem(int index) {
        // The index is into the filtered list, not the full one.
        return filteredItems.get(index);
    }

    public int getFilteredSize() {
        return filteredItems.size();
    }

    public int getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setMediaItems(List<MediaItem> mediaItems) {
        items.clear();
        // Cleared too, so stale matches from the previous items cannot be shown before the next
        // filter call.
        filteredItems.clear();
        if (mediaItems != null) {
            for (MediaItem item : mediaItems) {
                items.add(new MediaItemSearchItem(item));
            }
        }
    }

    public void setMediaSets(List<MediaSet> mediaSets) {
        items.clear();
        filteredItems.clear();
        if (mediaSets != null) {
            for (MediaSet set : mediaSets) {
                items.add(new MediaSetSearchItem(set));
            }
        }
    }
}
