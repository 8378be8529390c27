/*
 * A horizontal strip of selectable swatches like the color picker, but with a leading 0 entry that
 * stands for no color and is drawn as a none icon. After inflation a RecyclerView from its direct
 * children gets a DrawableAdapter holding the fixed list. A click on another entry updates the
 * adapter's selection, rebinds every item and reports the type set by setType together with the
 * chosen value. The adapter's selection starts at 0, so the none entry shows its selected icon
 * until setColor or a click changes it.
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

import video.player.mediaplayer.hdvideoplayer.R;

public class ScrollDrawableSelectView extends RelativeLayout {

    /**
     * Entry 0 is the none choice; the others are ARGB colors shown as round swatches.
     */
    private static final int[] DRAWABLES = {
            0,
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
    private DrawableAdapter adapter;
    /**
     * Opaque value passed back unchanged to the listener with every change.
     */
    private int type;
    private OnDrawableChangedListener listener;
    private int selectedColor = -1;

    public ScrollDrawableSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollDrawableSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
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

    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        adapter = new DrawableAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setDrawables(DRAWABLES);
    }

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
        findRecyclerView(this);
        initRecyclerView();
    }

    /**
     * Any value is accepted: one not in DRAWABLES leaves every entry unselected, and 0 selects the
     * none entry. The listener is not called.
     */
    public void setColor(int color) {
        this.selectedColor = color;
        if (adapter != null) {
            adapter.setSelectedColor(color);
        }
    }

    public void setOnColorChangedListener(OnDrawableChangedListener listener) {
        this.listener = listener;
    }

    public void setType(int type) {
        this.type = type;
    }

    public interface OnDrawableChangedListener {
        void onDrawableChanged(int type, int color);
    }

    /**
     * Holds the entry array and the selected value; any change to either rebinds every item
     * through notifyDataSetChanged.
     */
    public class DrawableAdapter extends RecyclerView.Adapter<DrawableAdapter.DrawableViewHolder> {

        private int[] drawables;
        private int selectedColor;

        @Override
        public void onBindViewHolder(DrawableViewHolder holder, int position) {
            holder.bind(drawables[position]);
        }

        @Override
        public DrawableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            boolean isPad = ScreenUtils.isTablet(parent.getContext());
            // Tablets get a separate item layout; both layouts must also provide the fl_none frame
            // used for the none entry.
            int layoutId = isPad ? R.layout.layout_ipad_color_select_item : R.layout.layout_color_select_item;
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            return new DrawableViewHolder(view);
        }

        public void setSelectedColor(int selectedColor) {
            this.selectedColor = selectedColor;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return drawables == null ? 0 : drawables.length;
        }

        public void setDrawables(int[] drawables) {
            this.drawables = drawables;
            notifyDataSetChanged();
        }

        public class DrawableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private SquareFrameLayout colorFrame, noneFrame, selectFrame;
            private SquareFrameLayout blackTagFrame;
            private int color;

            public DrawableViewHolder(View itemView) {
                super(itemView);
                colorFrame = (SquareFrameLayout) itemView.findViewById(R.id.fl_color);
                noneFrame = (SquareFrameLayout) itemView.findViewById(R.id.fl_none);
                selectFrame = (SquareFrameLayout) itemView.findViewById(R.id.color_select);
                blackTagFrame = (SquareFrameLayout) itemView.findViewById(R.id.black_tag);
                itemView.setOnClickListener(this);
            }

            public void bind(int color) {
                this.color = color;
                blackTagFrame.setVisibility(color == 0xff000000 ? View.VISIBLE : View.INVISIBLE);
                selectFrame.setVisibility(color == selectedColor ? View.VISIBLE : View.INVISIBLE);
                // The none entry never shows the selection frame; its selected state shows by
                // switching between the vector_none and vector_none_gray images, and GONE removes
                // the color frame from layout.
                if (color == 0) {
                    selectFrame.setVisibility(View.INVISIBLE);
                    colorFrame.setVisibility(View.GONE);
                    noneFrame.setVisibility(View.VISIBLE);
                    noneFrame.setBackground(getResources().getDrawable(
                            color == selectedColor ? R.drawable.vector_none : R.drawable.vector_none_gray));
                } else {
                    // Color entries hide the none frame and show a round swatch, with the frame
                    // marking the selected one.
                    selectFrame.setVisibility(color == selectedColor ? View.VISIBLE : View.INVISIBLE);
                    colorFrame.setVisibility(View.VISIBLE);
                    noneFrame.setVisibility(View.GONE);
                    colorFrame.setBackground(createRoundDrawable(DensityUtils.dp2px(colorFrame.getContext(), 20.0f),
                            color));
                }
            }

            @Override
            public void onClick(View v) {
                // Repeating the current choice does nothing; otherwise every item rebinds and the
                // listener gets the type and the new value, which is 0 for none.
                if (selectedColor != color) {
                    selectedColor = color;
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onDrawableChanged(type, selectedColor);
                    }
                }
            }
        }
    }
}
