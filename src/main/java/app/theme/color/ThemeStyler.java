/*
 * Applies theme colours to particular views chosen by a string tag, through one shared
 * ActionHandler instance. applyTheme compares the tag with a fixed set of strings. For a known tag
 * it styles the view only if the view has the expected type, and returns true either way, so a
 * known tag on a view of another type still counts as handled. Unknown tags return false. Colours
 * come from the Theme's theme, tab, overlay, divider and primary text colour getters.
 */
package app.theme.color;

import android.graphics.LightingColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.mediaplayer.view.recycle.HorizontalDividerDecoration;
import com.prisario.mediaplayer.view.viewpager.SpacingItemDecoration;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.lb.library.DrawableUtils;
import com.lb.library.DensityUtils;
import com.lb.library.EditTextUtil;
import com.lb.library.SelectorUtils;
import com.lb.library.ViewUtils;

import app.theme.ActionHandler;
import app.theme.Theme;

import video.player.mediaplayer.hdvideoplayer.R;

public class ThemeStyler implements ActionHandler {
    /**
     * Holds no fields, so this single shared instance serves every call.
     */
    public static final ThemeStyler INSTANCE = new ThemeStyler();

    @Override
    public boolean applyTheme(Theme theme, Object o, View view) {
        if ("TAG_FLOATING_BUTTON".equals(o)) {
            if (view instanceof CustomFloatingActionButton) {
                // The floating button gets no styling.
            }
            return true;
        }
        if ("TAG_RECYCLER_LOCATION".equals(o)) {
            // Tints the location view by multiplying its colours with the theme colour through a
            // LightingColorFilter.
            if (view instanceof RecyclerLocationView) {
                ((RecyclerLocationView) view).setColorFilter(new LightingColorFilter(theme.getThemeColor(), 1));
            }
            return true;
        }
        if ("TAG_TAB_LAYOUT".equals(o)) {
            if (view instanceof TabLayout) {
                TabLayout tabLayout = (TabLayout) view;
                // Unselected tab text uses the tab colour. Selected tab text and the indicator use
                // the theme colour.
                tabLayout.setTabTextColors(theme.getTabColor(), theme.getThemeColor());
                tabLayout.setSelectedTabIndicatorColor(theme.getThemeColor());
                // The tab views are read as children of the TabLayout's first child. Each tab's
                // background is replaced with a selector built from the overlay colour.
                View container = tabLayout.getChildAt(0);
                if (container instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) container;
                    for (int i = 0; i < viewGroup.getChildCount(); i++) {
                        View tab = viewGroup.getChildAt(i);
                        ViewUtils.setBackground(tab, DrawableUtils.createSelector(0, theme.getOverlayColor()));
                    }
                }
            }
            return true;
        }
        if ("TAG_RECYCLER_DIVIDER".equals(o)) {
            if (view instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) view;
                // The previous decoration is kept under a view tag, so applying the theme again
                // replaces it instead of stacking a second divider.
                RecyclerView.ItemDecoration itemDecoration = (RecyclerView.ItemDecoration) recyclerView.getTag(R.id.id_recycler_divider);
                if (itemDecoration != null) {
                    recyclerView.removeItemDecoration(itemDecoration);
                }
                // Grid layouts get 2dp spacing instead of a coloured line. Other layouts get a
                // divider of size 1 in the theme's divider colour.
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    itemDecoration = new SpacingItemDecoration(DensityUtils.dp2px(recyclerView.getContext(), 2.0F));
                } else {
                    itemDecoration = new HorizontalDividerDecoration.Builder(recyclerView.getContext())
                            .color(theme.getDividerColor())
                            .size(1)
                            .build();
                }
                recyclerView.addItemDecoration(itemDecoration);
                // Stores the new decoration so the next call can find and remove it.
                recyclerView.setTag(R.id.id_recycler_divider, itemDecoration);
            }
            return true;
        }
        if ("TAG_DIALOG_EDIT_TEXT".equals(o)) {
            if (view instanceof EditText) {
                EditTextUtil.applyColors((EditText) view, theme.getPrimaryTextColor(), theme.getThemeColor());
            }
            return true;
        }
        if ("TAG_EDIT_TEXT".equals(o)) {
            if (view instanceof EditText) {
                EditText editText = (EditText) view;
                editText.setTextColor(theme.getPrimaryTextColor());
                // The hint uses alpha 128 of 255, about half opacity. The selection highlight uses
                // alpha 77, about 30% of the theme colour.
                editText.setHintTextColor(ColorUtils.setAlphaComponent(theme.getPrimaryTextColor(), 128));
                editText.setHighlightColor(ColorUtils.setAlphaComponent(theme.getThemeColor(), 77));
            }
            return true;
        }
        return false;
    }
}
