/*
 * Shows a grid of preset accent colors followed by one extra item for a custom color, and tracks
 * which item carries the selection mark. selectedPosition indexes into colors, and a value of -1
 * means no preset is chosen, so the trailing custom item is marked instead. Tapping a preset
 * stores its adapter position, rebinds every item so the old mark disappears, then reports the
 * color. Tapping the custom item only calls onCustomColorClick and leaves the mark to a later
 * selectColor call. Both item kinds inflate the same layout and differ only in how the swatch is
 * drawn.
 */
package app.ui.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.ListUtil;
import com.lb.library.ViewUtils;

import video.player.mediaplayer.hdvideoplayer.R;

public class AccentColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int[] colors;
    private final LayoutInflater inflater;
    /**
     * Starts at -1, so the custom item is the marked one until selectColor is called or a preset
     * is tapped.
     */
    private int selectedPosition = -1;
    private AccentColorListener listener;

    private final class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView colorImage;
        private final ImageView colorSelect;
        private int color;

        public ColorViewHolder(View view) {
            super(view);
            colorImage = view.findViewById(R.id.accent_color_image);
            colorSelect = view.findViewById(R.id.accent_color_select);
            colorImage.setOnClickListener(this);
            // The ring shown behind a selected swatch is built once per holder; bind only toggles
            // its visibility.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.OVAL);
            int drawableColor = 218103808;
            gradientDrawable.setColor(drawableColor);
            ViewUtils.setBackground(colorSelect, gradientDrawable);
        }

        public void bind(int color, boolean selected) {
            this.color = color;
            // A fresh oval drawable is made on every bind because the holder is recycled for
            // different colors.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.OVAL);
            gradientDrawable.setColor(color);
            colorImage.setImageDrawable(gradientDrawable);
            ViewUtils.setInvisible(colorSelect, !selected);
        }

        @Override
        public void onClick(View view) {
            // The adapter position equals the index into colors, because presets occupy positions
            // 0 to colors.length - 1.
            selectedPosition = getAdapterPosition();
            // A full rebind is needed because the previously marked item, wherever it is, must
            // hide its ring.
            notifyDataSetChanged();
            if (listener != null) {
                listener.onColorSelected(color);
            }
        }
    }

    private final class CustomColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView colorImage;
        private final ImageView colorSelect;

        public CustomColorViewHolder(View view) {
            super(view);
            colorImage = view.findViewById(R.id.accent_color_image);
            colorSelect = view.findViewById(R.id.accent_color_select);
            colorImage.setOnClickListener(this);
            GradientDrawable gradientDrawable = new GradientDrawable();
            // A sweep gradient whose first and last stops are equal, so the color wheel closes on
            // the color it started with.
            gradientDrawable.setGradientType(GradientDrawable.SWEEP_GRADIENT);
            gradientDrawable.setShape(GradientDrawable.OVAL);
            gradientDrawable.setColors(new int[]{-324369, -76262, -14090732, -16319503, -10972674, -257560, -324369});
            colorImage.setImageDrawable(gradientDrawable);
            colorImage.setOnClickListener(this);
            GradientDrawable gradientDrawable2 = new GradientDrawable();
            gradientDrawable2.setShape(GradientDrawable.OVAL);
            gradientDrawable2.setColor(218103808);
            ViewUtils.setBackground(colorSelect, gradientDrawable2);
        }

        public void setSelected(boolean selected) {
            ViewUtils.setInvisible(colorSelect, !selected);
        }

        @Override
        public void onClick(View view) {
            // Leaves selectedPosition untouched; the mark moves only when selectColor is later
            // called with the chosen color.
            if (listener != null) {
                listener.onCustomColorClick();
            }
        }
    }

    public interface AccentColorListener {
        void onColorSelected(int color);

        void onCustomColorClick();
    }

    public AccentColorAdapter(LayoutInflater inflater, int[] colors) {
        this.inflater = inflater;
        this.colors = colors;
    }

    public void setListener(AccentColorListener listener) {
        this.listener = listener;
    }

    /**
     * Maps a color to its preset index: with colors {A, B, C} and color B the result is 1, and the
     * rebind then marks B and clears the custom item.
     */
    public void selectColor(int color) {
        // -1 when the color is not one of the presets, which selects the custom item
        selectedPosition = ListUtil.indexOf(colors, color);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra slot is appended after the presets for the custom item.
        return colors.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 8 presets the count is 9, so position 8 is the custom item and gets view type 2,
        // while positions 0 to 7 keep the default type.
        if (position == getItemCount() - 1) {
            return 2;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder builds a CustomColorViewHolder only for type 2, so each cast below
        // matches the holder's view type.
        if (holder.getItemViewType() == 2) {
            ((CustomColorViewHolder) holder).setSelected(selectedPosition == -1);
        } else {
            ((ColorViewHolder) holder).bind(colors[position], selectedPosition == position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            return new CustomColorViewHolder(inflater.inflate(R.layout.dialog_accent_color_picker_item, parent, false));
        }
        return new ColorViewHolder(inflater.inflate(R.layout.dialog_accent_color_picker_item, parent, false));
    }
}
