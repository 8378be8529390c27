/*
 * A horizontal strip of round color swatches with single selection. After inflation it takes a
 * RecyclerView from its direct children and attaches a ColorAdapter holding the fixed palette; the
 * adapter's view holders bind each swatch and handle clicks. A click on a new color rebinds all
 * items and reports it through OnColorChangedListener, while setColor only changes the shown
 * selection. The shown selection lives in the adapter, and 0 means nothing is selected.
 */
package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.view.square.SquareFrameLayout;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class ScrollColorSelectView extends RelativeLayout {

    /**
     * Fixed ARGB palette; bind gives the black entry an extra tag view.
     */
    private static final int[] COLORS = {
            0xffffffff,
            0xff000000,
            0xfff82929,
            0xffff7000,
            0xffffd500,
            0xff00bf3b,
            0xff00c5aa,
            0xff1092f5,
            0xff00d2f3,
            0xffb82aec,
            0xfffc59a5,
            0xffaf007b};
    private RecyclerView recyclerView;
    private ColorAdapter adapter;
    /**
     * Boxed copy of the palette, used by setColor to check membership.
     */
    private List<Integer> colors = new ArrayList<>();
    private OnColorChangedListener listener;
    /**
     * 0 stands for no selection; it is not the value of any palette entry.
     */
    private int selectedColor = 0;

    public ScrollColorSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollColorSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Scans only direct children, not nested groups, and stores the match in the recyclerView
     * field as well as returning it.
     */
    private RecyclerView findRecyclerView(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childAt = viewGroup.getChildAt(i);
            // Only RecyclerView children are taken; the last one wins.
            if (childAt instanceof RecyclerView) {
                recyclerView = (RecyclerView) childAt;
            }
        }
        return recyclerView;
    }

    /**
     * Needs recyclerView set by findRecyclerView first; the palette array itself is handed to the
     * adapter.
     */
    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        adapter = new ColorAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setColors(COLORS);
    }

    /**
     * Two equal gradient colors give a solid fill; the radius is in pixels.
     */
    public Drawable createRoundDrawable(int radius, int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setOrientation(GradientDrawable.Orientation.BL_TR);
        gradientDrawable.setColors(new int[]{color, color});
        gradientDrawable.setCornerRadius(radius);
        return gradientDrawable;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Clearing keeps the list equal to the palette even if this runs again.
        colors.clear();
        for (int i = 0; i < COLORS.length; i++) {
            colors.add(COLORS[i]);
        }
        findRecyclerView(this);
        initRecyclerView();
    }

    /**
     * Colors outside the palette become 0, which matches no swatch, so nothing shows as selected;
     * the listener is not called, and before inflation only the field changes.
     */
    public void setColor(int color) {
        if (!colors.contains(color)) {
            color = 0;
        }
        this.selectedColor = color;
        if (adapter != null) {
            adapter.setSelectedColor(color);
        }
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }


    /**
     * Holds the palette array and the selected color; any change to either rebinds every item
     * through notifyDataSetChanged.
     */
    public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

        private int[] colors;
        private int selectedColor;

        @Override
        public void onBindViewHolder(ColorViewHolder holder, int position) {
            holder.bind(colors[position]);
        }

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Tablets get a separate item layout; both layouts must provide the fl_color,
            // color_select and black_tag frames.
            boolean isPad = ScreenUtils.isTablet(parent.getContext());
            int layoutId = isPad ?
                    R.layout.layout_ipad_color_select_item : R.layout.layout_color_select_item;
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            return new ColorViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return colors == null ? 0 : colors.length;
        }

        public void setColors(int[] colors) {
            this.colors = colors;
            notifyDataSetChanged();
        }

        public void setSelectedColor(int selectedColor) {
            this.selectedColor = selectedColor;
            notifyDataSetChanged();
        }

        public class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private SquareFrameLayout colorFrame, selectFrame;
            private SquareFrameLayout blackTagFrame;
            private int color;

            public ColorViewHolder(View itemView) {
                super(itemView);
                colorFrame = (SquareFrameLayout) itemView.findViewById(R.id.fl_color);
                selectFrame = (SquareFrameLayout) itemView.findViewById(R.id.color_select);
                blackTagFrame = (SquareFrameLayout) itemView.findViewById(R.id.black_tag);
                itemView.setOnClickListener(this);
            }

            public void bind(int color) {
                this.color = color;
                blackTagFrame.setVisibility(color == 0xff000000 ? View.VISIBLE : View.INVISIBLE);
                // The selection frame appears only on the item equal to the adapter's
                // selectedColor.
                selectFrame.setVisibility(selectedColor == color ? View.VISIBLE : View.INVISIBLE);
                colorFrame.setBackground(createRoundDrawable(DensityUtils.dp2px(colorFrame.getContext(), 20.0f),
                        color));
            }

            @Override
            public void onClick(View v) {
                // Clicking the color already selected does nothing; otherwise the adapter's
                // selection changes, every item rebinds and the listener gets the color.
                if (selectedColor != color) {
                    selectedColor = color;
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onColorChanged(color);
                    }
                }
            }
        }
    }
}
