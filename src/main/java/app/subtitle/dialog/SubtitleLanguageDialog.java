/*
 * Lets the user choose which subtitle languages a search uses: chosen ones appear in a horizontal
 * strip above a vertical list of all languages. One adapter class drives both lists, told apart by
 * view type 0 or 1. Both read the shared selectedLanguages and allLanguages fields that
 * onCreateView loads. Tapping a row in the full list, or a remove icon in the strip, edits
 * selectedLanguages and refreshes both adapters, because the full list's marks mirror that list.
 * Confirm saves a non-empty selection through SubtitleLanguages and posts it as a LanguageList
 * event.
 */
package app.subtitle.dialog;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.subtitle.download.SubtitleLanguages;
import com.prisario.mediaplayer.view.viewpager.SpacingItemDecoration;
import com.prisario.music.activity.base.BaseDialog;
import com.lb.country.Language;
import com.lb.library.SelectorUtils;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.ListUtil;
import com.lb.library.ScreenUtils;
import com.lb.library.ViewUtils;

import java.util.List;

import app.event.EventBus;
import subtitle.model.LanguageList;
import app.overlay.PlayerPrefs;
import app.theme.Theme;
import app.theme.ThemeManager2;
import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Clicks from the two buttons come here; the holders handle item clicks.
 */
public class SubtitleLanguageDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Working selection that both holders edit in place. Its order is the strip's order, and new
     * picks are appended at the end.
     */
    private List<Language> selectedLanguages;
    private List<Language> allLanguages;

    private LanguageAdapter selectedAdapter;
    private LanguageAdapter allAdapter;

    /**
     * Kept so a holder can scroll the strip to a newly added language.
     */
    private LinearLayoutManager horizontalLayoutManager;

    public static SubtitleLanguageDialog newInstance() {
        return new SubtitleLanguageDialog();
    }

    /**
     * Sizes the dialog to 80 percent of the screen width, for example 864 pixels on a screen 1080
     * pixels wide.
     */
    @Override
    protected int getDialogWidth(Configuration newConfig) {
        return (int) (ScreenUtils.getScreenWidth(activity) * 0.8f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.subtitle_cancel:
                dismissAllowingStateLoss();
                break;
            // Dismisses before checking, so even an empty selection closes the dialog. An empty
            // selection is neither saved nor posted, so listeners keep their last list.
            case R.id.subtitle_confirm:
                dismissAllowingStateLoss();
                if (selectedLanguages == null || selectedLanguages.isEmpty()) {
                    break;
                }
                SubtitleLanguages.saveSelectedLanguages(selectedLanguages);
                // The download dialog subscribes to this event to redraw its language line and use
                // the new list in its next request.
                EventBus.getInstance().post(new LanguageList(selectedLanguages));
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both lists must be loaded before the adapters are set, because item counts and binds
        // read these fields.
        selectedLanguages = SubtitleLanguages.getSelectedLanguages();
        allLanguages = SubtitleLanguages.getAllLanguages();

        View view = inflater.inflate(R.layout.dialog_subtitle_language, null);

        RecyclerView selectedView = view.findViewById(R.id.subtitle_language_recycler1);
        // Spacing of 6 dp between strip items, with top and bottom spacing turned off.
        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(DensityUtils.dp2px(activity, 6));
        itemDecoration.setTopEnabled(false);
        itemDecoration.setBottomEnabled(false);
        selectedView.addItemDecoration(itemDecoration);
        selectedView.setLayoutManager(horizontalLayoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        // Type 0 makes this adapter inflate the chips for selected languages.
        selectedView.setAdapter(selectedAdapter = new LanguageAdapter(inflater, 0));

        RecyclerView allView = view.findViewById(R.id.subtitle_language_recycler2);
        allView.setLayoutManager(new LinearLayoutManager(activity));
        // Type 1 makes this adapter inflate rows that carry a select icon.
        allView.setAdapter(allAdapter = new LanguageAdapter(inflater, 1));

        view.findViewById(R.id.subtitle_cancel).setOnClickListener(this);
        view.findViewById(R.id.subtitle_confirm).setOnClickListener(this);

        ThemeManager2.getInstance().applyTheme(view);
        return view;
    }

    /**
     * One adapter per list. The fixed viewType picks both the backing list and the holder class,
     * so the casts in onBindViewHolder match what onCreateViewHolder built.
     */
    private class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater inflater;
        private int viewType;

        public LanguageAdapter(LayoutInflater inflater, int viewType) {
            this.inflater = inflater;
            this.viewType = viewType;
        }

        @Override
        public int getItemCount() {
            // Counts selectedLanguages for type 0 and allLanguages for any other type.
            return ListUtil.getSize(viewType == 0 ? selectedLanguages : allLanguages);
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType() == 1) {
                AvailableLanguageHolder availableHolder = (AvailableLanguageHolder) holder;
                availableHolder.bind(allLanguages.get(position));
            } else {
                SelectedLanguageHolder selectedHolder = (SelectedLanguageHolder) holder;
                selectedHolder.bind(selectedLanguages.get(position));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new SelectedLanguageHolder(inflater.inflate(R.layout.dialog_subtitle_language_item_horizontal, parent, false));
            }
            return new AvailableLanguageHolder(inflater.inflate(R.layout.dialog_subtitle_language_item_vertical, parent, false));
        }
    }

    /**
     * Row in the full list. The select icon's selected state shows whether the language is in the
     * selection, and the click handler reads it to decide between add and remove.
     */
    private class AvailableLanguageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Language language;
        private TextView nameView;
        private ImageView selectIcon;

        public AvailableLanguageHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.language_item_name);
            selectIcon = itemView.findViewById(R.id.language_item_select);

            Theme theme = ThemeManager2.getInstance().getCurrentTheme();
            nameView.setTextColor(theme.getPrimaryTextColor());
            ImageViewCompat.setImageTintList(selectIcon,
                    SelectorUtils.createColorStateList(theme.getSecondaryTextColor(), theme.getThemeColor()));

            itemView.setOnClickListener(this);
        }

        public void bind(Language language) {
            this.language = language;
            nameView.setText(language.getName());
            // contains compares with equals, so the mark depends on how Language defines equality.
            selectIcon.setSelected(selectedLanguages.contains(language));
        }

        @Override
        public void onClick(View v) {
            // Adds when unmarked and removes when marked. Since the mark mirrors contains, this
            // path never adds a duplicate entry.
            if (!selectIcon.isSelected()) {
                selectedLanguages.add(language);
                selectedAdapter.notifyDataSetChanged();
                // Both adapters refresh, because the strip changed and this row's mark must flip
                // when it is rebound.
                allAdapter.notifyDataSetChanged();

                // jump to the last item, the newly selected language
                horizontalLayoutManager.scrollToPosition(selectedAdapter.getItemCount() - 1);
            } else {
                // remove(Object) drops the first equal entry.
                selectedLanguages.remove(language);
                selectedAdapter.notifyDataSetChanged();
                allAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Chip in the strip; only its remove icon reacts to taps, not the whole chip.
     */
    private class SelectedLanguageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Language language;
        private TextView nameView;
        private ImageView removeIcon;

        public SelectedLanguageHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.language_item_name);
            removeIcon = itemView.findViewById(R.id.language_item_remove);
            removeIcon.setOnClickListener(this);

            Theme theme = ThemeManager2.getInstance().getCurrentTheme();
            // Rounded background using 36 dp for the rounding, with a faint white fill in night
            // playback mode and a faint black one otherwise.
            ViewUtils.setBackground(itemView, DrawableUtils.createRoundDrawable(DensityUtils.dp2px(itemView.getContext(), 36),
                    PlayerPrefs.getInstance().isPlayingNightMode() ? 0x1AFFFFFF : 0x1A000000));
            nameView.setTextColor(theme.getSecondaryTextColor());
            ImageViewCompat.setImageTintList(removeIcon, ColorStateList.valueOf(theme.getSecondaryTextColor()));
        }

        public void bind(Language language) {
            this.language = language;
            nameView.setText(language.getName());
        }

        @Override
        public void onClick(View v) {
            // Removes the bound language and rebinds both lists, so the full list clears its mark
            // as well.
            selectedLanguages.remove(language);
            selectedAdapter.notifyDataSetChanged();
            allAdapter.notifyDataSetChanged();
        }
    }
}
