/*
 * Shows one row per equalizer band, each a seek bar with a frequency label, filled from the
 * current effect held by Equalizer2. Each row takes its band index from its adapter position,
 * turns the stored level into seek-bar progress, and tags the bar with that index so the one
 * shared seek listener can tell bands apart. Every holder shares the enabled flag and the per-row
 * animation flags, and setEnabled and resetAnimation push them out through item-range payloads
 * instead of full rebuilds. Call setSeekListener before any holders are created, because each
 * holder copies the listener once in its constructor.
 */
package app.ui.adapter;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeManager2;

import com.prisario.mediaplayer.equalizer.Equalizer2;
import com.prisario.mediaplayer.equalizer.EqualizerController;
import com.prisario.mediaplayer.view.commen.SeekBar2;
import com.lb.library.DrawableUtils;
import com.lb.library.SelectorUtils;

import java.util.Arrays;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class EqualizerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Number of band rows. It starts at five and changes only through setCount, which rebinds
     * every row.
     */
    private int count = 5;
    private LayoutInflater inflater;
    private SeekBar2.SeekBarChangeListener seekListener;
    /**
     * One flag per band position; true means the next bind moves the bar with animation. All flags
     * start true so the first display animates, and bind clears each flag once it has used it.
     */
    private final boolean[] animated = new boolean[10];
    /**
     * Every holder's updateEnabled reads this. It starts false, so rows show as disabled until
     * setEnabled(true) is called.
     */
    private boolean enabled;

    public void setCount(int count) {
        this.count = count;
        notifyDataSetChanged();
    }

    public EqualizerAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
        Arrays.fill(animated, true);
    }

    @Override
    public int getItemCount() {
        return count;
    }


    public void setEnabled(boolean enable) {
        this.enabled = enable;
        // The "updateState" payload makes onBindViewHolder refresh only the enabled state, leaving
        // progress and the animation flags untouched.
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    public void setSeekListener(SeekBar2.SeekBarChangeListener seekListener) {
        this.seekListener = seekListener;
    }

    public void resetAnimation() {
        Arrays.fill(animated, true);
        // All flags go back to true, then a rebind with "updateAnimation" takes the full bind
        // path, which replays the animation on each visible row.
        notifyItemRangeChanged(0, getItemCount(), "updateAnimation");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((EqualizerHolder) holder).bind();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Only the first payload is checked, and any payload other than "updateState" gets a
            // full bind.
            Object payload = payloads.get(0);
            if ("updateAnimation".equals(payload)) {
                onBindViewHolder(holder, position);
            } else if ("updateState".equals(payload)) {
                ((EqualizerHolder) holder).updateEnabled();
            } else {
                onBindViewHolder(holder, position);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EqualizerHolder(inflater.inflate(R.layout.include_equalizer_seekbar_outside_video,
                parent, false));
    }

    private class EqualizerHolder extends RecyclerView.ViewHolder {
        private SeekBar2 seekBar;
        private TextView titleView;

        public EqualizerHolder(View itemView) {
            super(itemView);
            seekBar = itemView.findViewById(R.id.equalizer_item_seek);
            seekBar.setClickDirectly(false);
            titleView = itemView.findViewById(R.id.equalizer_item_text);
            // The listener is captured here, so a later setSeekListener call reaches only holders
            // created after it.
            seekBar.setOnSeekBarChangeListener(seekListener);
            seekBar.setRange(-15, 15);
            int accent = ThemeManager2.getInstance().getCurrentTheme().getThemeColor();
            // The thumb uses the theme accent when enabled and grey when disabled.
            ColorStateList checked = SelectorUtils.createEnabledStateList(accent, 0xFF6F6F6F);
            seekBar.setThumbOverlayColor(checked);
            Drawable progressDrawable = createProgressDrawable(0x4DFFFFFF, accent, 0xFF6F6F6F, 50);
            seekBar.setProgressDrawable(progressDrawable);
        }

        /**
         * Builds a two-layer bar: layer 0 is a round track in bgColor, and layer 1 is a state list
         * showing primaryColor normally and secondaryColor when disabled. The alpha argument is
         * passed unchanged to all three round drawables.
         */
        private Drawable createProgressDrawable(int bgColor, int primaryColor, int secondaryColor, int alpha) {
            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(SelectorUtils.STATE_DISABLED, DrawableUtils.createRoundDrawable(alpha, secondaryColor));
            drawable.addState(SelectorUtils.STATE_DEFAULT, DrawableUtils.createRoundDrawable(alpha, primaryColor));
            LayerDrawable progDrawable = new LayerDrawable(
                    new Drawable[]{DrawableUtils.createRoundDrawable(alpha, bgColor), drawable});
            // Tags the layers with the platform background and progress ids so code that looks
            // layers up by id can tell the track from the fill.
            progDrawable.setId(0, android.R.id.background);
            progDrawable.setId(1, android.R.id.progress);
            return progDrawable;
        }

        public void updateEnabled() {
            seekBar.setEnabled(enabled);
            titleView.setEnabled(enabled);
        }

        public void bind() {
            // The band index is the adapter position, so rows appear in band order.
            int position = getAdapterPosition();
            int level = Equalizer2.getInstance().getConfig().getCurrentEffect().getBand(position);
            float fraction = EqualizerController.levelToFraction(level);
            // Scales the fraction by the bar's max and truncates toward zero; for example, a
            // fraction of 0.5 with a max of 30 gives progress 15.
            int progress = (int) (fraction * seekBar.getMax());
            if (animated[position]) {
                seekBar.setProgressAnimated(progress, true);
                animated[position] = false;
            } else {
                seekBar.setProgress(progress);
            }
            // Lets the shared listener map a bar back to its band.
            seekBar.setTag(R.id.seek_bar_index, position);
            titleView.setText(EqualizerController.formatFrequency(position));
            // Reapplies the shared enabled flag, because a recycled holder may still show the
            // state from an earlier bind.
            updateEnabled();
        }
    }
}
