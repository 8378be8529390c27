/*
 * Shows one SeekBar per equalizer band, count items long (5 until setCount is called). Each bar is
 * set from the current effect's band level in Equalizer2 and labelled with its frequency. Payloads
 * decide how much work a rebind does: "updateState" only reapplies the enabled flag, while
 * "updateAnimation" and any other payload run a full bind. The animated flags make the first full
 * bind of each band, after construction or resetAnimation, move the thumb with an animation; later
 * binds set the value directly.
 */
package app.ui.adapter;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.equalizer.Equalizer2;
import com.prisario.mediaplayer.equalizer.EqualizerController;
import com.prisario.music.view.SeekBar;
import com.lb.library.DrawableUtils;
import com.lb.library.SelectorUtils;

import java.util.Arrays;
import java.util.List;

import app.theme.ThemeManager2;
import video.player.mediaplayer.hdvideoplayer.R;

public class EqualizerSeekBarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * One flag per band position, covering positions 0 to 9.
     */
    private final boolean[] animated = new boolean[10];
    private int count = 5;
    /**
     * False by default, so the bars stay disabled until setSeekBarsEnabled(true) is called.
     */
    private boolean enabled;
    private LayoutInflater inflater;
    private SeekBar.SeekBarListener listener;

    private class SeekBarViewHolder extends RecyclerView.ViewHolder {
        private SeekBar seekBar;
        private TextView label;

        public SeekBarViewHolder(View itemView) {
            super(itemView);
            seekBar = itemView.findViewById(R.id.equalizer_item_seek);
            label = itemView.findViewById(R.id.equalizer_item_text);
            // The listener is read here, so setListener must be called before the first holder is
            // created; every bar shares that one listener.
            seekBar.setOnSeekBarChangeListener(listener);
            seekBar.setRange(-15, 15);
            // Like the listener, the theme color is captured only when the holder is created.
            int accentColor = ThemeManager2.getInstance().getCurrentTheme().getThemeColor();
            seekBar.setThumbOverlayColor(SelectorUtils.createEnabledStateList(accentColor, -9474193));
            Drawable progressDrawable = createProgressDrawable(-16052202, accentColor, -9474193, 50);
            seekBar.setProgressDrawable(progressDrawable);
        }

        private Drawable createProgressDrawable(int backgroundColor, int progressColor, int disabledColor, int cornerRadius) {
            StateListDrawable stateListDrawable = new StateListDrawable();
            float radius = cornerRadius;
            stateListDrawable.addState(SelectorUtils.STATE_DISABLED, DrawableUtils.createRoundDrawable(radius, disabledColor));
            stateListDrawable.addState(SelectorUtils.STATE_ENABLED, DrawableUtils.createRoundDrawable(radius, progressColor));
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{DrawableUtils.createRoundDrawable(radius, backgroundColor), stateListDrawable});
            // The layers are tagged with the standard background and progress ids so they can be
            // looked up by id.
            layerDrawable.setId(0, android.R.id.background);
            layerDrawable.setId(1, android.R.id.progress);
            return layerDrawable;
        }

        public void updateEnabled() {
            seekBar.setEnabled(enabled);
            label.setEnabled(enabled);
        }

        public void bind() {
            // The holder's adapter position serves as the band index for the level, the animation
            // flag, the tag and the label.
            int position = getAdapterPosition();
            // The fraction is scaled by the bar's max and then truncated; for example, 0.3 times a
            // max of 35 gives 10.5, which becomes 10.
            int progress = (int) (EqualizerController.levelToFraction(Equalizer2.getInstance().getConfig().getCurrentEffect().getBand(position)) * seekBar.getMax());
            // animate only the first bind after a reset
            if (animated[position]) {
                seekBar.setProgressAnimated(progress, true);
                animated[position] = false;
            } else {
                seekBar.setProgress(progress);
            }
            // Stores the band index on the bar so a listener shared by all bars can tell which
            // band moved.
            seekBar.setTag(R.id.seek_bar_index, position);
            label.setText(EqualizerController.formatFrequency(position));
            updateEnabled();
        }
    }

    public EqualizerSeekBarAdapter(LayoutInflater layoutInflater) {
        this.inflater = layoutInflater;
        Arrays.fill(animated, true);
    }

    public void setCount(int count) {
        this.count = count;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return count;
    }

    public void setSeekBarsEnabled(boolean z) {
        enabled = z;
        // This payload leaves each bar's progress untouched and only reapplies the enabled state.
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    public void setListener(SeekBar.SeekBarListener seekBarListener) {
        listener = seekBarListener;
    }

    public void resetAnimation() {
        // Resets every flag and forces a full bind of each item so all bars animate again.
        Arrays.fill(animated, true);
        notifyItemRangeChanged(0, getItemCount(), "updateAnimation");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SeekBarViewHolder) holder).bind();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (!payloads.isEmpty()) {
            Object payload = payloads.get(0);
            if ("updateAnimation".equals(payload)) {
                onBindViewHolder(holder, position);
                return;
            }
            if ("updateState".equals(payload)) {
                ((SeekBarViewHolder) holder).updateEnabled();
                return;
            }
        }
        onBindViewHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SeekBarViewHolder(inflater.inflate(R.layout.include_equalizer_seekbar, parent, false));
    }
}
