/*
 * Shows a four-page walkthrough in a ViewPager, each page an image with its caption in a shared
 * text view, plus arrow buttons and a row of dot indicators. The tip list is built in onCreateView
 * and copied into the pager adapter. onPageSelected then drives the caption, the dot selection and
 * the arrows' enabled state, and it is called once by hand for page 0. The root frame's aspect
 * ratio is set on creation and on each configuration change to suit the orientation.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prisario.music.activity.base.BaseDialog;
import com.prisario.music.view.square.SquareFrameLayout;
import com.prisario.music.view.square.SquareFactory;
import com.lb.library.ScreenUtils;
import com.lb.library.DensityUtils;
import com.lb.library.SelectorUtils;
import com.lb.library.dialog.DialogUtils;

import app.theme.Theme;
import app.theme.ThemeManager2;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class WidgetTipsDialog extends BaseDialog
        implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private SquareFrameLayout squareLayout;
    private ViewPager pager;
    private TextView tipText;
    private ImageView prevButton;
    private ImageView nextButton;
    private LinearLayout indicatorLayout;
    private List<TipItem> tips;

    /**
     * The null check covers a configuration change that arrives before the view exists; landscape
     * passes 0.5625 and portrait 1.56.
     */
    private void updateSquare(Configuration newConfig) {
        if (squareLayout != null) {
            SquareFactory.SizeFactory square = SquareFactory.create(0,
                    ScreenUtils.isLandscape(newConfig) ? 0.5625f : 1.56f);
            squareLayout.setSquare(square);
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object skinTag, View view) {
        if ("dialogArrow".equals(skinTag)) {
            int disable = theme.getItemTextExtraColor();
            int normal = theme.getAccentIconColor();
            // Arrows are tinted by enabled state, with the accent colour when enabled and the item
            // extra colour when disabled, which makes the setEnabled calls in onPageSelected
            // visible at the first and last pages.
            ColorStateList colorStateList = SelectorUtils.createEnabledStateList(normal, disable);
            // The cast assumes any view tagged "dialogArrow" is an ImageView.
            ImageViewCompat.setImageTintList((ImageView) view, colorStateList);
            return true;
        }
        return super.applyTheme(theme, skinTag, view);
    }

    @Override
    public void onClick(View v) {
        // The target index is bounds-checked so taps at either end do nothing; on page 3 of 4,
        // right gives 4, which equals tips.size() and returns.
        int index = -1;
        switch (v.getId()) {
            case R.id.dialog_widget_left:
                index = pager.getCurrentItem() - 1;
                if (index < 0) {
                    return;
                }
                break;
            case R.id.dialog_widget_right:
                index = pager.getCurrentItem() + 1;
                if (index >= tips.size()) {
                    return;
                }
                break;
            default:
                // Any other view returns without touching the pager.
                return;
        }
        // Changing the current item makes ViewPager call onPageSelected, which updates the
        // caption, dots and arrows.
        pager.setCurrentItem(index);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateSquare(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_widget, container, false);
        squareLayout = (SquareFrameLayout) view;
        // Uses the activity's current configuration, since no change has been reported yet.
        updateSquare(activity.getResources().getConfiguration());
        tipText = view.findViewById(R.id.tips);
        prevButton = view.findViewById(R.id.dialog_widget_left);
        prevButton.setOnClickListener(this);
        nextButton = view.findViewById(R.id.dialog_widget_right);
        nextButton.setOnClickListener(this);
        pager = view.findViewById(R.id.dialog_widget_pager);
        pager.addOnPageChangeListener(this);
        TipPagerAdapter adapter = new TipPagerAdapter();
        pager.setAdapter(adapter);

        // The list must be filled before onPageSelected(0) runs, because that method indexes it.
        // The adapter keeps its own copy, so later edits here reach the pager only through
        // setTips.
        tips = new ArrayList<>();
        tips.add(new TipItem(R.string.dlg_add_widget_tips_1, R.drawable.widget_tips_01));
        tips.add(new TipItem(R.string.dlg_add_widget_tips_2, R.drawable.widget_tips_02));
        tips.add(new TipItem(R.string.dlg_add_widget_tips_3, R.drawable.widget_tips_03));
        tips.add(new TipItem(R.string.dlg_add_widget_tips_4, R.drawable.widget_tips_04));
        adapter.setTips(tips);

        indicatorLayout = view.findViewById(R.id.dialog_widget_indicator);
        int size = DensityUtils.dp2px(activity, 6);
        int margin = DensityUtils.dp2px(activity, 10);
        // One 6 dp dot per tip, 10 dp apart; the first has no left margin, so the row has no
        // leading gap. The dots use a state tint, so setSelected in onPageSelected changes their
        // colour.
        for (int i = 0; i < tips.size(); i++) {
            AppCompatImageView imageView = new AppCompatImageView(activity);
            imageView.setImageResource(R.drawable.shape_indicator_circle);
            ImageViewCompat.setImageTintList(imageView, SelectorUtils.createColorStateList(
                    ThemeManager2.getInstance().getCurrentTheme().getItemTextExtraColor(),
                    ThemeManager2.getInstance().getCurrentTheme().getThemeColor()));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            if (i > 0) {
                params.leftMargin = margin;
            }
            indicatorLayout.addView(imageView, params);
        }
        // Called directly so the caption, dots and arrows match the first page before any swipe or
        // arrow tap.
        onPageSelected(0);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Dismisses through DialogUtils with the activity before the base teardown runs.
        DialogUtils.dismiss(activity);
        super.onDestroyView();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only the dot at position is selected: position 2 selects the third dot and enables both
        // arrows, while position 3 disables next.
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            indicatorLayout.getChildAt(i).setSelected(i == position);
        }
        tipText.setText(tips.get(position).titleRes);
        prevButton.setEnabled(position > 0);
        nextButton.setEnabled(position < tips.size() - 1);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private class TipPagerAdapter extends PagerAdapter {

        /**
         * The adapter's own copy, filled by setTips; getCount and instantiateItem read this list,
         * not the dialog's.
         */
        private final List<TipItem> tips = new ArrayList<>();

        @Override
        public int getCount() {
            return tips.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TipItem item = tips.get(position);
            View view;
            // Each page is inflated from its layout and cast to ImageView, so that layout's root
            // must be an ImageView.
            view = getLayoutInflater().inflate(R.layout.dialog_widget_item, container, false);
            ((ImageView) view).setImageResource(item.imageRes);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public void setTips(List<TipItem> items) {
            tips.clear();
            tips.addAll(items);
            // Tells the pager its count changed, here from 0 to the new size.
            notifyDataSetChanged();
        }
    }

    /**
     * Pairs a caption string resource with the page image resource.
     */
    private class TipItem {
        private int imageRes;
        private int titleRes;

        public TipItem(int titleRes, int imageRes) {
            this.titleRes = titleRes;
            this.imageRes = imageRes;
        }
    }
}
