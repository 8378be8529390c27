/*
 * Feeds search results to a RecyclerView as collapsible sections built on SectionAdapter.
 * setSections stores the full section list, and applyQuery filters each section, keeping only
 * those with matches in filteredSections, the list that every adapter index refers to. Header rows
 * toggle a section's selected flag, and notifySectionChanged then inserts or removes its item rows
 * in place. Item rows highlight the query, load cover art and report taps to the registered
 * listener. Colors are read from the current theme once, at construction.
 */
package app.search;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.SelectBox;
import com.lb.library.ListUtil;
import com.lb.library.TimeUtil;

import app.intent.UiUtils;
import app.ui.artwork.IconResources;

import app.theme.Theme;
import app.theme.ThemeManager2;
import app.cover.glide.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class SearchAdapter extends SectionAdapter<RecyclerView.ViewHolder> {
    /**
     * Full, unfiltered sections; while this is null, applyQuery shows nothing.
     */
    private List<SearchSection> sections;
    /**
     * Sections with at least one match for the current query, in their original order; header and
     * item indices all refer to this list.
     */
    private final List<SearchSection> filteredSections;
    private OnItemClickListener listener;
    private LayoutInflater inflater;
    /**
     * Last applied query, reused by setSections and for highlighting matches in item rows.
     */
    private String query;
    public int highlightColor;
    public int titleColor;
    public int artistColor;

    public SearchAdapter(Activity activity) {
        Theme theme = ThemeManager2.getInstance().getCurrentTheme();
        this.highlightColor = theme.getThemeColor();
        this.titleColor = theme.getPrimaryTextColor();
        this.artistColor = theme.getSecondaryTextColor();
        this.inflater = activity.getLayoutInflater();
        this.filteredSections = new ArrayList<>();
    }

    private void notifySectionChanged(int position, boolean animate) {
        // The cache must be emptied first so getHeaderPosition sees the section's new collapsed or
        // expanded count.
        clearCache();
        int itemCount = filteredSections.get(position).getFilteredSize();
        if (itemCount > 0) {
            // Item rows start right after the header: if section 0 is expanded with 3 items,
            // section 1's header is at 4 and its rows start at 5.
            int start = getHeaderPosition(position);
            // animate carries the new selected state: true inserts the rows just revealed, false
            // removes the rows just hidden.
            if (animate) {
                notifyItemRangeInserted(start + 1, itemCount);
            } else {
                notifyItemRangeRemoved(start + 1, itemCount);
            }
        }
    }

    @Override
    public int getSectionItemCount(int group) {
        // Collapsed sections contribute no item rows, leaving only their header.
        return filteredSections.get(group).isSelected() ? filteredSections.get(group).getFilteredSize() : 0;
    }

    @Override
    public int getSectionCount() {
        return ListUtil.getSize(filteredSections);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int sectionIndex, int itemIndex, List<Object> payloads) {
        MediaViewHolder mediaHolder = (MediaViewHolder) holder;
        SearchSection section = filteredSections.get(sectionIndex);
        // A non-empty payload list asks only for the play state and colors to be refreshed, not
        // for a full rebind.
        if (ListUtil.getSize(payloads) > 0) {
            mediaHolder.updateState();
            return;
        }
        SearchItem item = section.getItem(itemIndex);
        mediaHolder.bind(section, item, sectionIndex, itemIndex);
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder, int sectionIndex, List<Object> payloads) {
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        // Payload updates leave header rows untouched.
        if (ListUtil.getSize(payloads) > 0) {
            return;
        }
        headerHolder.bind(filteredSections.get(sectionIndex), sectionIndex);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        return new MediaViewHolder(inflater.inflate(R.layout.activity_search_item, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        return new HeaderViewHolder(inflater.inflate(R.layout.activity_search_head_item, parent, false));
    }

    public List<SearchSection> getSections() {
        return sections;
    }

    public void setSections(List<SearchSection> sections) {
        this.sections = sections;
        // Re-runs the current query so the new sections are filtered at once.
        applyQuery(query);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void applyQuery(String query) {
        this.query = query;
        filteredSections.clear();
        if (sections != null) {
            for (SearchSection section : sections) {
                // Every section is filtered even if it ends up hidden, and each keeps its selected
                // flag across queries.
                section.filter(this.query);
                if (section.getFilteredSize() > 0) {
                    filteredSections.add(section);
                }
            }
        }
        // Counts have changed, so the position cache is cleared and the whole list is redrawn.
        invalidateSections();
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder implements SelectBox.OnSelectChangedListener {
        private SelectBox selectBox;
        private TextView titleView;
        private SearchSection section;
        private int position;

        public HeaderViewHolder(View view) {
            super(view);
            selectBox = view.findViewById(R.id.music_item_expanded);
            titleView = view.findViewById(R.id.music_item_title);
            selectBox.setOnSelectChangedListener(this);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forwards a tap anywhere on the header row to the select box's own click
                    // handler.
                    selectBox.onClick(selectBox);
                }
            });
        }

        public void bind(SearchSection section, int position) {
            this.section = section;
            this.position = position;
            // A section with no matches is shown unselected and disabled, whatever its stored
            // flag.
            boolean enabled = section.getFilteredSize() > 0;
            selectBox.setSelected(enabled && section.isSelected());
            // getType returns an int, so this uses TextView's string-resource overload of setText.
            titleView.setText(section.getType());
            selectBox.setEnabled(enabled);
        }

        @Override
        public void onSelectChanged(SelectBox selectBox, boolean byUser, boolean selected) {
            // Only changes made by the user are acted on; selected then decides whether the
            // section ends up expanded.
            if (byUser) {
                section.setSelected(selected);
                notifySectionChanged(position, section.isSelected());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, SearchItem item);
    }

    private class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView image;
        private TextView title;
        private TextView artist;
        private TextView duration;
        private ImageView menu;
        private PlayStateView stateView;
        private SearchItem item;

        public MediaViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.music_item_image);
            title = view.findViewById(R.id.music_item_title);
            artist = view.findViewById(R.id.music_item_artist);
            duration = view.findViewById(R.id.music_item_duration);
            menu = view.findViewById(R.id.music_item_menu);
            stateView = view.findViewById(R.id.music_item_state);
            // Hidden until updateState finds that this row is the one playing.
            stateView.setVisibility(View.GONE);
            view.setOnClickListener(this);
            menu.setOnClickListener(this);
        }

        public void bind(SearchSection section, SearchItem item, int position, int index) {
            this.item = item;
            // Both lines highlight the current query in the item's text, using the theme color.
            title.setText(UiUtils.highlightMatchRange(item.getName(), query, highlightColor));
            artist.setText(UiUtils.highlightMatchRange(item.getDescription(), query, highlightColor));
            if (item.isMediaItem()) {
                // Among the shown items, only MediaItemSearchItem returns true from isMediaItem,
                // and this cast relies on that.
                MediaItem mediaItem = ((MediaItemSearchItem) item).getMediaItem();
                // Formats the duration with the time formatter for the duration field.
                duration.setText(TimeUtil.formatDuration(mediaItem.getDuration()));
                // The third argument is the placeholder icon from IconResources; media items
                // always ask for id -1, while sets ask for their own id.
                ImageLoader.loadMediaItemCover(image, mediaItem, IconResources.getIconResource(-1));
            } else {
                MediaSet mediaSet = ((MediaSetSearchItem) item).getMediaSet();
                ImageLoader.loadMediaSetCover(image, mediaSet, IconResources.getIconResource(mediaSet.getId()));
            }
            updateState();
        }

        // Shows the play state instead of the duration for the item currently playing.
        public void updateState() {
            if (item.isMediaItem()) {
                MediaItem mediaItem = ((MediaItemSearchItem) item).getMediaItem();
                // Compared by equals, so a different instance equal to the current item still
                // counts as playing.
                if (mediaItem.equals(AudioController.getInstance().getCurrentItem())) {
                    duration.setVisibility(View.GONE);
                    stateView.setVisibility(View.VISIBLE);
                } else {
                    duration.setVisibility(View.VISIBLE);
                    stateView.setVisibility(View.GONE);
                }
            } else {
                // Set rows show neither a duration nor a play state.
                duration.setVisibility(View.GONE);
                stateView.setVisibility(View.GONE);
            }
            // Colors are reapplied on every bind, including payload-only refreshes.
            title.setTextColor(titleColor);
            artist.setTextColor(artistColor);
        }

        @Override
        public void onClick(View v) {
            // The row and the menu button both land here; the clicked view is passed on so the
            // listener can tell them apart. Taps are dropped while no listener is set.
            if (listener != null) {
                listener.onItemClick(v, item);
            }
        }
    }
}
