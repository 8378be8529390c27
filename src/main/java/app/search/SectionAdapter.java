/*
 * Flattens a list of sections into one RecyclerView list in which each section's header row is
 * followed by its item rows. Subclasses supply section and item counts and view holders. Positions
 * are mapped back to section and item indices, and both these mappings and the total count are
 * kept in a cache that clearCache or invalidateSections must empty whenever counts change.
 */
package app.search;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.theme.ThemeManager2;

public abstract class SectionAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;
    // Cache key under which the total item count is stored.
    private static final int CACHE_TOTAL_COUNT = -10;

    /**
     * Keyed by adapter position, plus CACHE_TOTAL_COUNT, which is negative and so cannot collide
     * with a position.
     */
    private final SparseArray<int[]> cache = new SparseArray<>();

    protected void clearCache() {
        cache.clear();
    }

    // Maps an adapter position to {sectionIndex, itemIndex}; itemIndex is -1 for a section header.
    protected int[] resolvePosition(int position) {
        int[] cached = cache.get(position);
        if (cached != null) {
            return cached;
        }
        int[] resolved = new int[2];
        // Walks the sections with offset at the current header position; with item counts 2, 0 and
        // 3, position 4 skips offsets 0 and 3 and lands on offset 4, the header of the third
        // section.
        int offset = 0;
        int count = getSectionCount();
        for (int i = 0; i < count; i++) {
            if (position == offset) {
                resolved[0] = i;
                resolved[1] = -1;
                break;
            }
            int childCount = getSectionItemCount(i);
            int index = position - offset - 1;
            if (index < childCount) {
                resolved[0] = i;
                resolved[1] = index;
                break;
            }
            offset += childCount + 1;
        }
        // A position past the end leaves {0, 0}, which is cached like any other result.
        cache.put(position, resolved);
        return resolved;
    }

    protected int getHeaderPosition(int sectionIndex) {
        int count = 0;
        int sectionCount = getSectionCount();
        for (int i = 0; i < sectionCount; i++) {
            // Each earlier section adds its items plus its own header; with counts 2 and 0 before
            // it, the third header sits at 4.
            if (i < sectionIndex) {
                count += getSectionItemCount(i) + 1;
            }
        }
        return count;
    }

    public abstract int getSectionCount();

    public abstract int getSectionItemCount(int sectionIndex);

    public abstract VH createHeaderViewHolder(ViewGroup parent);

    public abstract VH createItemViewHolder(ViewGroup parent);

    public abstract void bindHeader(VH holder, int sectionIndex, List<Object> payloads);

    public abstract void bindItem(VH holder, int sectionIndex, int itemIndex, List<Object> payloads);

    @Override
    public int getItemCount() {
        int[] cached = cache.get(CACHE_TOTAL_COUNT);
        if (cached == null) {
            int total = 0;
            int sectionCount = getSectionCount();
            for (int i = 0; i < sectionCount; i++) {
                total += getSectionItemCount(i);
            }
            // One header row per section: counts 2, 0 and 3 give 5 items plus 3 headers, so 8
            // rows.
            total += sectionCount;
            cached = new int[2];
            cached[0] = total;
            cache.put(CACHE_TOTAL_COUNT, cached);
        }
        return cached[0];
    }

    @Override
    public int getItemViewType(int position) {
        int[] resolved = resolvePosition(position);
        if (resolved[1] == -1) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return createHeaderViewHolder(parent);
        }
        return createItemViewHolder(parent);
    }

    public void invalidateSections() {
        clearCache();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        ThemeManager2.getInstance().applyTheme(holder.itemView);
        int[] resolved = resolvePosition(position);
        // The holder's own view type, fixed when it was created from getItemViewType, decides
        // which bind runs.
        if (holder.getItemViewType() == TYPE_HEADER) {
            bindHeader(holder, resolved[0], null);
        } else {
            bindItem(holder, resolved[0], resolved[1], null);
        }
    }

    @Override
    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        ThemeManager2.getInstance().applyTheme(holder.itemView);
        int[] resolved = resolvePosition(position);
        if (holder.getItemViewType() == TYPE_HEADER) {
            bindHeader(holder, resolved[0], payloads);
        } else {
            bindItem(holder, resolved[0], resolved[1], payloads);
        }
    }
}
