/*
 * Lists the equalizer presets held by an EqualizerConfig, highlights the one the config reports as
 * current, and lets the user switch to, open or long-press an effect. Selection is never cached:
 * each bind and each long press asks effectManager for its current effect and compares ids. Colors
 * and backgrounds are set through the ActionHandler callback. bind first marks the views selected,
 * then ThemeManager2.applyTheme calls back applyTheme with a key object for each view, and
 * applyTheme reads the selected and editable state to pick colors. When editable is false, taps
 * and long presses are ignored and items are drawn in the disabled colors.
 */
package app.ui.adapter;

import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.equalizer.Effect;
import com.prisario.mediaplayer.equalizer.EqualizerConfig;
import com.lb.library.ListUtil;
import com.lb.library.SelectorUtils;

import java.util.Arrays;
import java.util.List;

import app.theme.ActionHandler;
import app.theme.Theme;
import app.theme.ThemeManager2;
import video.player.mediaplayer.hdvideoplayer.R;

public class EffectListAdapter extends RecyclerView.Adapter<EffectListAdapter.EffectViewHolder> {
    private LayoutInflater inflater;
    private EffectListener listener;
    /**
     * onClick and onLongClick read this at event time, but setEditable does not rebind, so drawn
     * colors change only on the next bind.
     */
    private boolean editable = false;
    private EqualizerConfig effectManager;
    private List<Effect> effects;

    public EffectListAdapter(LayoutInflater inflater, EqualizerConfig effectManager) {
        this.inflater = inflater;
        this.effectManager = effectManager;
        if (effectManager != null) {
            effects = effectManager.getEffects();
        }
    }

    /**
     * Read live from the config on each call, so a selection made elsewhere shows up at the next
     * bind.
     */
    private Effect getSelectedEffect() {
        return effectManager.getCurrentEffect();
    }

    @Override
    public int getItemCount() {
        return ListUtil.getSize(effects);
    }

    @Override
    public void onBindViewHolder(EffectViewHolder holder, int position) {
        if (ListUtil.getSize(effects) == 0) {
            return;
        }
        holder.bind(position, effects.get(position));
    }

    @Override
    public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EffectViewHolder(inflater.inflate(R.layout.item_equlizer_effect_layout, parent, false));
    }

    public void setEditable(boolean z) {
        editable = z;
    }

    public void setListener(EffectListener effectListener) {
        listener = effectListener;
    }

    public class EffectViewHolder extends RecyclerView.ViewHolder implements ActionHandler, View.OnClickListener, View.OnLongClickListener {
        private Effect effect;
        private AppCompatImageView addIcon;
        private TextView nameView;
        private LinearLayout container;

        public EffectViewHolder(View view) {
            super(view);
            this.addIcon = view.findViewById(R.id.effect_add);
            this.nameView = view.findViewById(R.id.effect_name);
            this.container = (LinearLayout) view.findViewById(R.id.ll_equlizer_bg);
            container.setOnClickListener(this);
            container.setOnLongClickListener(this);
        }

        public void bind(int position, Effect effect) {
            this.effect = effect;
            // Only the first item shows the add icon.
            addIcon.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            // When not editable the icon is disabled, so its state list falls to the disabled
            // entry built in applyTheme.
            addIcon.setEnabled(editable);
            // Selection has to be set before applyTheme runs, because applyTheme picks colors from
            // view.isSelected().
            boolean isSelected = effect.getId() == getSelectedEffect().getId();
            container.setSelected(isSelected);
            nameView.setSelected(isSelected);
            addIcon.setSelected(isSelected);
            nameView.setText(effect.getName());
            ThemeManager2.getInstance().applyTheme(container, this);
        }

        @Override
        public boolean applyTheme(Theme theme, Object obj, View view) {
            boolean isSelected = view.isSelected();
            if ("equlizer_text".equals(obj)) {
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(editable ? isSelected ? -1 : -855638017 : -8355712);
                } else if (view instanceof ImageView) {
                    ImageView imageView = (ImageView) view;
                    // Three separate instances are loaded so that tinting one does not tint the
                    // others; mutate detaches each tinted copy from the state it shares with the
                    // resource.
                    Drawable addDrawable = AppCompatResources.getDrawable(view.getContext(), R.drawable.vector_equalizer_add);
                    Drawable addDrawable2 = AppCompatResources.getDrawable(view.getContext(), R.drawable.vector_equalizer_add);
                    Drawable addDrawable3 = AppCompatResources.getDrawable(view.getContext(), R.drawable.vector_equalizer_add);
                    if (isSelected) {
                        addDrawable2 = DrawableCompat.wrap(addDrawable2).mutate();
                        DrawableCompat.setTint(addDrawable2, -1);
                    }
                    if (!editable) {
                        addDrawable3 = DrawableCompat.wrap(addDrawable3).mutate();
                        DrawableCompat.setTint(addDrawable3, 1728053247);
                    }
                    StateListDrawable stateListDrawable = new StateListDrawable();
                    // Entries are matched in the order added, so the selected entry wins over the
                    // disabled one, and the untinted default comes last as the fallback.
                    stateListDrawable.addState(SelectorUtils.STATE_SELECTED, addDrawable2);
                    stateListDrawable.addState(SelectorUtils.STATE_DISABLED, addDrawable3);
                    stateListDrawable.addState(SelectorUtils.STATE_DEFAULT, addDrawable);
                    imageView.setImageDrawable(stateListDrawable);
                }
                return true;
            }
            if ("equalizer_bg".equals(obj)) {
                if (view instanceof ViewGroup) {
                    float[] radii = new float[8];
                    // The eight values are the x and y radii of the four corners.
                    Arrays.fill(radii, 40.0f);
                    // Insets of 2 on every side, with inner radii equal to the outer ones, turn
                    // the shape into a rounded outline 2 px wide.
                    RectF rectF = new RectF(2.0f, 2.0f, 2.0f, 2.0f);
                    ShapeDrawable shapeDrawable = new ShapeDrawable();
                    RoundRectShape background = new RoundRectShape(radii, null, null);
                    // outlined shape for unselected or disabled items
                    RoundRectShape roundRectShape = new RoundRectShape(radii, rectF, new float[]{radii[0], radii[1], radii[2], radii[3], radii[4], radii[5], radii[6], radii[7]});
                    // Only an item that is both editable and selected gets the filled shape; every
                    // other item gets the outline.
                    shapeDrawable.setShape(editable && isSelected ? background : roundRectShape);
                    Paint paint = shapeDrawable.getPaint();
                    // Editable and selected uses the theme color, editable and unselected uses one
                    // fixed color, and not editable uses another, matching the text colors above.
                    paint.setColor(editable ? isSelected ? ThemeManager2.getInstance().getCurrentTheme().getThemeColor() : -855638017 : -8355712);
                    view.setBackground(shapeDrawable);
                }
                return true;
            }
            // Keys other than the two handled here are reported as not handled.
            return false;
        }

        @Override
        public void onClick(View view) {
            if (!editable) {
                return;
            }
            if (effect != null) {
                // Tapping a different effect, or the current one while the config mode is not 0,
                // selects that effect and redraws the list. Tapping the current effect, matched by
                // name, while the mode is 0 goes to the listener instead. For example, with Rock
                // current and mode 0, tapping Pop selects Pop, while tapping Rock calls
                // onEffectClick.
                if (!(TextUtils.equals(effect.getName(), effectManager.getCurrentEffect().getName()) && effectManager.getMode() == 0)) {
                    effectManager.selectEffect(effect);
                    // Rebinds all items, because both the old and the new current effect change
                    // their look.
                    EffectListAdapter.this.notifyDataSetChanged();
                } else if (listener != null) {
                    listener.onEffectClick(effect);
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (!editable) {
                return false;
            }
            // Long press is offered only on the current effect; returning false for other items
            // leaves the press unconsumed.
            if (effect.getId() != EffectListAdapter.this.getSelectedEffect().getId()) {
                return false;
            }
            if (listener != null) {
                listener.onEffectLongClick(effect);
            }
            // The press counts as handled even when no listener is set.
            return true;
        }
    }

    public interface EffectListener {
        void onEffectClick(Effect effect);

        void onEffectLongClick(Effect effect);
    }
}
