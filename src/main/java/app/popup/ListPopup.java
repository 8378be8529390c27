/*
 * Popup that shows a list of PopupItem rows, sized to fit its longest title. onContentViewCreated
 * finds the ListView, stores loadItems() in items and attaches an adapter and click listeners. The
 * adapter's getView uses the bind methods to style each row from the current theme. getWidth and
 * getHeight are derived from items, so the content view must be created before the first show.
 * Clicks on disabled items are ignored, and the others go to onItemSelected or onItemLongSelected.
 */
package app.popup;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ViewUtils;

import java.util.List;

import app.ResId;
import app.ResLayout;
import app.theme.Theme;
import app.theme.ThemeManager2;
import androidx.core.graphics.ColorUtils;

public abstract class ListPopup<T extends BaseActivity> extends BasePopup<T> implements AdapterView.OnItemClickListener, PopupWindow.OnDismissListener, AdapterView.OnItemLongClickListener {
    /**
     * Records the last view passed to show; it is not read here.
     */
    protected View anchorView;
    protected List<PopupItem> items;
    protected ListView listView;

    public ListPopup(T activity, boolean initContent) {
        super(activity, initContent);
    }

    protected void bindArrow(ImageView imageView, PopupItem popupItem, Theme theme) {
        // Checkable rows show the arrow, tinted with the primary text color at alpha 128 of 255,
        // which is about half opacity.
        if (popupItem.isCheckable()) {
            imageView.setVisibility(View.VISIBLE);
            ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(ColorUtils.setAlphaComponent(theme.getPrimaryTextColor(), 128)));
            return;
        }
        imageView.setVisibility(View.GONE);
    }

    protected void bindLeftIcon(ImageView imageView, PopupItem popupItem, Theme theme) {
        // An icon resource of 0 means no icon, and the view is hidden.
        if (popupItem.getIconRes() != 0) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(popupItem.getIconRes());
            ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(theme.getPrimaryTextColor()));
            return;
        }
        imageView.setVisibility(View.GONE);
    }

    protected void bindRightIcon(ImageView imageView, PopupItem popupItem, Theme theme) {
        // Only checked items show the right icon, tinted with the theme color.
        if (popupItem.isChecked()) {
            imageView.setVisibility(View.VISIBLE);
            ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(theme.getThemeColor()));
            return;
        }
        imageView.setVisibility(View.GONE);
    }

    protected void bindText(TextView textView, PopupItem popupItem, Theme theme) {
        float textSize = 14.0f;
        textView.setText(popupItem.getTitle(this.activity));
        // Disabled items, such as dividers, get 60% alpha (153/255) and stay at 14sp. Enabled
        // items use the full color and 16sp.
        if (popupItem.isDisabled()) {
            textView.setTextColor(ColorUtils.setAlphaComponent(theme.getPrimaryTextColor(), 153));
        } else {
            textView.setTextColor(theme.getPrimaryTextColor());
            textSize = 16.0f;
        }
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP.
        textView.setTextSize(2, textSize);
    }

    protected int computeHeight(List<PopupItem> list) {
        // The default is WRAP_CONTENT; subclasses can return a fixed height computed from the
        // list.
        return -2;
    }

    @Override
    protected Drawable getBackground() {
        return ThemeManager2.getInstance().getCurrentTheme().getPopupBackgroundDrawable();
    }

    @Override
    protected int getGravity() {
        // 53 is Gravity.TOP | Gravity.RIGHT, so x is an offset from the right edge.
        return 53;
    }

    @Override
    protected int getHeight() {
        return computeHeight(this.items);
    }

    protected int getItemMinHeight(Context context) {
        // -1 is a sentinel meaning getView leaves the row's height alone.
        return -1;
    }

    @Override
    protected int getLayoutId() {
        return ResLayout.b_popupwindow_list;
    }

    @Override
    protected int[] getLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // An x of 0 under top-right gravity puts the popup flush against the right edge.
        location[0] = 0;
        if (!ScreenUtils.isLandscape(this.activity)) {
            // Portrait overlaps the anchor's bottom by a fixed 8px, while landscape overlaps by
            // 5dp.
            location[1] = (location[1] + view.getHeight()) - 8;
        } else {
            location[1] = (location[1] + view.getHeight()) - DensityUtils.dp2px(this.activity, 5.0f);
        }
        return location;
    }

    @Override
    protected final int getWidth() {
        return measureWidth(this.items);
    }

    protected int measureWidth(List<PopupItem> list) {
        // Flag 1 is Paint.ANTI_ALIAS_FLAG. Titles are measured at 16sp, the larger of the two
        // sizes bindText uses.
        Paint paint = new Paint(1);
        paint.setTextSize(DensityUtils.sp2px(this.activity, 16.0f));
        boolean hasIcon = false;
        boolean hasSelectable = false;
        float maxTextWidth = 0.0f;
        for (PopupItem popupItem : list) {
            if (!hasSelectable && popupItem.isSelectable()) {
                hasSelectable = true;
            }
            if (!hasIcon && popupItem.hasIcon()) {
                hasIcon = true;
            }
            maxTextWidth = Math.max(maxTextWidth, paint.measureText(popupItem.getTitle(this.activity)));
        }
        // Example at density 2: a longest title of 200px gives 200+128=328; with an icon that is
        // +80=408, and with a selectable item +64=472. The 168dp minimum is 336, so the result is
        // 472, while a plain list would be raised from 328 to 336.
        float width = maxTextWidth + ((float) DensityUtils.dp2px(this.activity, 64.0f));
        if (hasIcon) {
            width += (float) DensityUtils.dp2px(this.activity, 40.0f);
        }
        if (hasSelectable) {
            width += (float) DensityUtils.dp2px(this.activity, 32.0f);
        }
        return Math.max(DensityUtils.dp2px(this.activity, 168.0f), (int) width);
    }

    @Override
    protected void onContentViewCreated(View view) {
        ListView list = (ListView) this.container.findViewById(ResId.listView);
        this.listView = list;
        // The same list is stored for sizing and handed to the adapter, so any later change to it
        // affects both.
        List<PopupItem> loadedItems = loadItems();
        this.items = loadedItems;
        list.setAdapter(new ItemAdapter(loadedItems, this.activity.getLayoutInflater()));
        this.listView.setOnItemClickListener(this);
        this.listView.setOnItemLongClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        PopupItem item = ((ItemAdapter) adapterView.getAdapter()).getItem(i);
        // Disabled rows swallow the click without calling onItemSelected.
        if (!item.isDisabled()) {
            onItemSelected(item);
        }
    }

    protected boolean onItemLongSelected(PopupItem popupItem) {
        // The default returns false, so the long click is reported as not consumed.
        return false;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long id) {
        PopupItem item = ((ItemAdapter) adapterView.getAdapter()).getItem(i);
        if (item.isDisabled()) {
            return false;
        }
        // A false result lets the ListView treat the long press as unhandled.
        return onItemLongSelected(item);
    }

    protected abstract void onItemSelected(PopupItem popupItem);

    @Override
    public final void show(View view) {
        this.anchorView = view;
        super.show(view);
    }

    /**
     * Plain alias of show.
     */
    public final void show3(View view) {
        show(view);
    }

    protected abstract List<PopupItem> loadItems();

    /**
     * Caches the four child views of one row, so recycled rows skip findViewById.
     */
    protected class ItemViewHolder {
        private ImageView arrow;
        private View itemView;
        private ImageView leftIcon;
        private ImageView rightIcon;
        private TextView text;

        ItemViewHolder(View view) {
            this.itemView = view;
            this.leftIcon = (ImageView) view.findViewById(ResId.b_popup_left_icon);
            this.rightIcon = (ImageView) view.findViewById(ResId.b_popup_right_icon);
            this.text = (TextView) view.findViewById(ResId.b_popup_text);
            this.arrow = (ImageView) view.findViewById(ResId.b_popup_arrow);
        }

        public ImageView getArrowView() {
            return this.arrow;
        }

        public View getItemView() {
            return this.itemView;
        }

        public ImageView getLeftIcon() {
            return this.leftIcon;
        }

        public ImageView getRightIcon() {
            return this.rightIcon;
        }

        public TextView getText() {
            return this.text;
        }
    }

    private class ItemAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<PopupItem> items;

        ItemAdapter(List<PopupItem> list, LayoutInflater layoutInflater) {
            this.items = list;
            this.inflater = layoutInflater;
        }

        @Override
        public int getCount() {
            List<PopupItem> list = this.items;
            // A null item list is shown as an empty list instead of failing.
            if (list == null) {
                return 0;
            }
            return list.size();
        }

        @Override
        public PopupItem getItem(int i) {
            return this.items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are just positions.
            return (long) i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ItemViewHolder itemViewHolder;
            if (view == null) {
                // New rows are inflated, get a fixed height when getItemMinHeight gives one, and
                // store their holder as a tag keyed by ResId.b_popup_text. Recycled rows read the
                // holder back from that same key.
                view = this.inflater.inflate(ResLayout.b_popupwindow_list_item, viewGroup, false);
                int minHeight = ListPopup.this.getItemMinHeight(view.getContext());
                if (minHeight != -1) {
                    view.setMinimumHeight(minHeight);
                    // The width is MATCH_PARENT (-1) and the height is exactly minHeight.
                    view.setLayoutParams(new LinearLayout.LayoutParams(-1, minHeight));
                }
                itemViewHolder = new ItemViewHolder(view);
                view.setTag(ResId.b_popup_text, itemViewHolder);
            } else {
                itemViewHolder = (ItemViewHolder) view.getTag(ResId.b_popup_text);
            }
            // The theme is fetched on each bind, so rows redrawn after a theme change pick up the
            // new colors.
            Theme theme = ThemeManager2.getInstance().getCurrentTheme();
            PopupItem item = getItem(i);
            ListPopup.this.bindLeftIcon(itemViewHolder.getLeftIcon(), item, theme);
            ListPopup.this.bindText(itemViewHolder.getText(), item, theme);
            ListPopup.this.bindRightIcon(itemViewHolder.getRightIcon(), item, theme);
            ListPopup.this.bindArrow(itemViewHolder.getArrowView(), item, theme);
            // A selector that is transparent normally and uses the theme's overlay color in its
            // other states is rebuilt for every bound row.
            ViewUtils.setBackground(itemViewHolder.getItemView(), DrawableUtils.createSelector(0, theme.getOverlayColor()));
            return view;
        }
    }
}
