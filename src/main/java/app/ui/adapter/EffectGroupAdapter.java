/*
 * Presents a fixed list of six sound-effect groups as cards with a use button, preceded by a
 * caller-supplied view at position 0. Each card works out its in-use state by comparing its effect
 * id with the group Equalizer2 currently holds, so the adapter keeps no selection of its own.
 * Tapping the button either applies that group or disables group effects. refreshEffects then
 * sends an "updateState" payload that makes the cards re-read Equalizer2 without rebinding their
 * icons and names. Positions are offset by one, so position n shows effects.get(n - 1).
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.equalizer.Equalizer2;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.SelectorUtils;
import com.lb.library.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import app.theme.ThemeManager2;
import video.player.mediaplayer.hdvideoplayer.R;

public class EffectGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<EffectGroupItem> effects;
    private LayoutInflater inflater;
    private View footerView;

    /**
     * Holds the icon and name resource ids plus the effect id that is passed to Equalizer2 for the
     * group.
     */
    private static class EffectGroupItem {
        int effectId;
        int iconRes;
        int nameRes;

        public EffectGroupItem(int iconRes, int nameRes, int effectId) {
            this.iconRes = iconRes;
            this.nameRes = nameRes;
            this.effectId = effectId;
        }
    }

    private class EffectGroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private EffectGroupItem effect;
        private final ImageView icon;
        private final TextView name;
        private final TextView useButton;

        public EffectGroupViewHolder(View view) {
            super(view);
            this.icon = view.findViewById(R.id.group_effect_item_icon);
            this.name = view.findViewById(R.id.group_effect_item_name);
            this.useButton = view.findViewById(R.id.group_effect_item_use);
            useButton.setOnClickListener(this);
            // The accent color is read once, when the holder is created, so cards built before a
            // theme change keep the old color.
            int accentColor = ThemeManager2.getInstance().getCurrentTheme().getThemeColor();
            int roundRadius = DensityUtils.dp2px(view.getContext(), 100.0f);
            int strokeWidth = DensityUtils.dp2px(view.getContext(), 1.5f);
            // The unselected state draws a stroke in a fixed color and the selected state a stroke
            // in the accent color; the selected flag set in refreshUseState picks between them.
            ViewUtils.setBackground(useButton, SelectorUtils.createSelectedDrawable(DrawableUtils.createStrokeDrawable(roundRadius, strokeWidth, -2130706433, 452984831), DrawableUtils.createStrokeDrawable(roundRadius, strokeWidth, accentColor, 452984831), null));
            // The text color follows the same selected flag as the background.
            useButton.setTextColor(SelectorUtils.createColorStateList(-2130706433, accentColor));
        }

        public void bind(EffectGroupItem effect) {
            this.effect = effect;
            icon.setImageResource(effect.iconRes);
            name.setText(effect.nameRes);
            refreshUseState();
        }

        public void refreshUseState() {
            // The ids in buildEffects are 0 to 5 and distinct, so at most one card matches the
            // active group.
            boolean isUsed = Equalizer2.getInstance().getEffectGroup().getId() == effect.effectId;
            useButton.setSelected(isUsed);
            useButton.setText(isUsed ? R.string.in_use : R.string.use);
        }

        @Override
        public void onClick(View view) {
            // The selected flag mirrors the in-use state, so tapping an unused card applies its
            // group, and tapping the card already in use switches group effects off.
            if (!useButton.isSelected()) {
                Equalizer2.getInstance().setGroupEffect(effect.effectId, true);
            } else {
                Equalizer2.getInstance().setGroupEffectEnabled(false, true);
            }
            // Every card must re-evaluate, because applying one group takes the in-use state away
            // from whichever card had it.
            refreshEffects();
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View view) {
            super(view);
        }
    }

    public EffectGroupAdapter(LayoutInflater inflater, View footerView) {
        this.inflater = inflater;
        this.footerView = footerView;
        this.effects = buildEffects();
    }

    /**
     * Ids follow list order, so each card's id equals its index in effects; for example, the
     * tone_low entry at index 2 has id 2 and sits at adapter position 3.
     */
    private static List<EffectGroupItem> buildEffects() {
        List<EffectGroupItem> list = new ArrayList<>();
        list.add(new EffectGroupItem(R.drawable.vector_sound_electronic_tube, R.string.equalizer_effect_electronic_tube, 0));
        list.add(new EffectGroupItem(R.drawable.vector_sound_3d_rotate, R.string.equalizer_effect_3d_rotate, 1));
        list.add(new EffectGroupItem(R.drawable.vector_sound_tone_low, R.string.equalizer_effect_tone_low, 2));
        list.add(new EffectGroupItem(R.drawable.vector_sound_surround_sound, R.string.equalizer_effect_surround_sound, 3));
        list.add(new EffectGroupItem(R.drawable.vector_sound_magic_sound, R.string.equalizer_effect_magic_sound, 4));
        list.add(new EffectGroupItem(R.drawable.vector_sound_live_treble, R.string.equalizer_effect_Live_treble, 5));
        return list;
    }

    public void refreshEffects() {
        notifyItemRangeChanged(1, getItemCount(), "updateState");
    }

    @Override
    public int getItemCount() {
        // One more than the number of effects, for the supplied view at the top.
        return effects.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // the supplied view sits at position 0
        if (position == 0) {
            return 2;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = holder.getItemViewType();
        // The supplied view has nothing to bind.
        if (itemViewType == 2) {
            return;
        }
        ((EffectGroupViewHolder) holder).bind(effects.get(position - 1));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> list) {
        // Only an "updateState" payload on a card takes the light path; every other case falls to
        // super, which runs the full bind above.
        if (holder.getItemViewType() != 2 && !list.isEmpty() && "updateState".equals(list.get(0))) {
            ((EffectGroupViewHolder) holder).refreshUseState();
        } else {
            super.onBindViewHolder(holder, position, list);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            // The same supplied View instance is returned instead of inflating a new one.
            return new FooterViewHolder(footerView);
        }
        return new EffectGroupViewHolder(inflater.inflate(R.layout.activity_effect_group_grid_item, parent, false));
    }
}
