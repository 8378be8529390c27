/*
 * Applies a color theme to Android views according to a tag. applyTheme forwards to applyStyle,
 * which compares the tag against a fixed set of string keys and sets the matching colors,
 * drawables or tints on the view. Each key takes its colors from the ColorThemeData getters,
 * mostly branching on isWhiteTheme or isDarkStyle. Many keys check the view's class first, so a
 * view of another class is left unchanged. Toolbars go through applyToolbarGroup, which walks
 * child views recursively, styles buttons, images, menu items and text, and passes tagged children
 * back to applyStyle.
 */
package app.theme.color;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.prisario.appwall.AppWallAnimLayout;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.mediaplayer.view.commen.SeekBar2;
import com.prisario.mediaplayer.view.commen.VolumeSeekBar;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.SelectorUtils;
import com.lb.library.ViewUtils;

import app.theme.ActionHandler;
import app.theme.Theme;
import app.overlay.PlayerPrefs;
import app.overlay.ToolbarUtils;
import app.overlay.VideoTransformer;

import video.player.mediaplayer.hdvideoplayer.R;

public class ViewThemeApplier implements ActionHandler {
    /**
     * The theme must be a ColorThemeData, since it is cast before any key is checked. Keys are
     * matched with equals, so a null tag, a non-string tag or an unknown string matches no branch
     * and leaves the view unchanged.
     */
    public static void applyStyle(View view, Theme theme, Object obj) {
        int h;
        int i;
        ColorThemeData colorThemeData = (ColorThemeData) theme;
        if ("activityBackgroundColor".equals(obj)) {
            Drawable createBackgroundDrawable = colorThemeData.createBackgroundDrawable();
            ViewUtils.setBackground(view, createBackgroundDrawable);
            // A SwipeRefreshLayout used as the background also gets its spinner colored here, the
            // same as the separate swipeRefreshLayout key does.
            if (view instanceof SwipeRefreshLayout) {
                ((SwipeRefreshLayout) view).setColorSchemeColors(colorThemeData.getThemeColor());
            }
        } else if ("toolbar".equals(obj)) {
            // The lower-case key delegates to ToolbarUtils, while the capitalised Toolbar key
            // below walks the view tree. The view must be a Toolbar for this cast and a ViewGroup
            // for the next one.
            ToolbarUtils.applyTheme((Toolbar) view, colorThemeData);
        } else if ("Toolbar".equals(obj)) {
            applyToolbarGroup((ViewGroup) view, colorThemeData);
        } else if ("CustomToolbarLayout".equals(obj)) {
            if (view instanceof CustomToolbarLayout) {
                CustomToolbarLayout customToolbarLayout = (CustomToolbarLayout) view;
                View statusSpace = customToolbarLayout.getStatusSpace();
                Toolbar toolbar = customToolbarLayout.getToolbar();
                // The status spacer gets the title background so it matches the toolbar beneath
                // it. The inner toolbar then gets the full recursive styling.
                if (statusSpace != null) {
                    statusSpace.setBackgroundColor(colorThemeData.getTitleBackgroundColor());
                }
                applyToolbarGroup(toolbar, colorThemeData);
            }
        } else if ("tabLayout".equals(obj)) {
            if (view instanceof TabLayout) {
                applyTabLayout((TabLayout) view, colorThemeData);
            }
        } else if ("themeColor".equals(obj)) {
            int themeColor = colorThemeData.getThemeColor();
            // The two custom types are tested before TextView and ImageView. If either type
            // extends one of those classes, its own color setter still wins.
            if (view instanceof CustomFloatingActionButton) {
                ((CustomFloatingActionButton) view).setNormalColor(themeColor);
            } else if (view instanceof PlayStateView) {
                ((PlayStateView) view).setColor(themeColor);
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(themeColor);
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(themeColor);
            }
        } else if ("titleBackgroundColor".equals(obj)) {
            view.setBackgroundColor(colorThemeData.getTitleBackgroundColor());
        } else if ("titleColor".equals(obj)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(colorThemeData.getTitleColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(colorThemeData.getTitleColor());
                // Clickable icons also get a press selector in the overlay color, while icons
                // without a click listener keep their background.
                if (view.hasOnClickListeners()) {
                    ViewUtils.setBackground(view, DrawableUtils.createSelector(0, colorThemeData.getOverlayColor()));
                }
            }
        } else if ("itemTextColor".equals(obj)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(colorThemeData.getSecondaryTextColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(colorThemeData.getSecondaryTextColor());
                if (view.hasOnClickListeners()) {
                    ViewUtils.setBackground(view, DrawableUtils.createSelector(0, colorThemeData.getOverlayColor()));
                }
            } else {
                // Views that are neither text nor image get the color as their background.
                view.setBackgroundColor(colorThemeData.getSecondaryTextColor());
            }
        } else if ("itemTextExtraColor".equals(obj)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(colorThemeData.getItemTextExtraColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(colorThemeData.getItemTextExtraColor());
            } else {
                view.setBackgroundColor(colorThemeData.getItemTextExtraColor());
            }
        } else if ("dividerColor".equals(obj)) {
            // Lists get a divider of height 1 in place of a background color. The return below
            // keeps the list's background untouched.
            if (view instanceof ListView) {
                ListView listView = (ListView) view;
                listView.setDivider(new ColorDrawable(colorThemeData.getDividerColor()));
                listView.setDividerHeight(1);
                return;
            }
            view.setBackgroundColor(colorThemeData.getDividerColor());
        } else if ("itemImageBackgroundColor".equals(obj)) {
            view.setBackgroundColor(colorThemeData.getImageBackgroundColor());
        } else if ("itemBackground".equals(obj)) {
            ViewUtils.setBackground(view, DrawableUtils.createSelector(0, colorThemeData.getOverlayColor()));
        } else if ("selectBox".equals(obj)) {
            if (view instanceof ImageView) {
                // The tint list takes three colors: the plain icon color, the theme color and a
                // half-alpha copy of the icon color. For example, alpha 255 gives 255 * 0.5 =
                // 127.5, which is truncated to 127.
                int accentIconColor = colorThemeData.getAccentIconColor();
                // Third state uses the icon color at half its alpha
                ImageViewCompat.setImageTintList((ImageView) view, SelectorUtils.createColorStateList(accentIconColor, colorThemeData.getThemeColor(), ColorUtils.setAlphaComponent(accentIconColor, (int) (Color.alpha(accentIconColor) * 0.5f))));
            }
        } else if ("seekBar".equals(obj)) {
            // SeekBar2 is tested first, so it keeps a fixed track color, while other progress bars
            // pick their track color by isWhiteTheme. Both use the theme color for progress and
            // pass 4 as the last argument.
            if (view instanceof SeekBar2) {
                ((SeekBar2) view).setProgressDrawable(DrawableUtils.createProgressDrawable(-2130706433, colorThemeData.getThemeColor(), 4));
            } else if (view instanceof ProgressBar) {
                ((ProgressBar) view).setProgressDrawable(DrawableUtils.createProgressDrawable(colorThemeData.isWhiteTheme() ? 436207616 : 1308622847, colorThemeData.getThemeColor(), 4));
            }
        } else if ("custom_seekbar".equals(obj)) {
            // Same pattern as the seekBar key, but the track uses the values getOverlayColor
            // returns and the last argument is 10.
            if (view instanceof ProgressBar) {
                ((ProgressBar) view).setProgressDrawable(DrawableUtils.createProgressDrawable(colorThemeData.isWhiteTheme() ? 855638016 : 872415231, colorThemeData.getThemeColor(), 10));
            }
        } else if ("listImageIcon".equals(obj)) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                // This key branches on isDarkStyle, which DarkColorTheme sets to true, rather than
                // on isWhiteTheme.
                if (colorThemeData.isDarkStyle()) {
                    i = -1;
                } else {
                    i = -10066330;
                }
                textView.setTextColor(i);
            } else if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                if (colorThemeData.isDarkStyle()) {
                    i = -1;
                } else {
                    i = -10066330;
                }
                // The lighting filter multiplies each color channel by i and adds 1.
                imageView.setColorFilter(new LightingColorFilter(i, 1));
            }
        } else if ("CardView".equals(obj)) {
            if (view instanceof CardView) {
                // White themes get an opaque card with elevation 2. Other themes get 234881023,
                // the value the non-white getDividerColor returns, with no elevation.
                if (colorThemeData.isWhiteTheme()) {
                    ((CardView) view).setCardBackgroundColor(-1);
                    ((CardView) view).setCardElevation(2.0f);
                } else {
                    ((CardView) view).setCardBackgroundColor(234881023);
                    ((CardView) view).setCardElevation(0.0f);
                }
                ((CardView) view).setUseCompatPadding(true);
                ((CardView) view).setPreventCornerOverlap(false);
            }
        } else if ("recyclerIndexBar".equals(obj)) {
            if (view instanceof RecyclerIndexBar) {
                ((RecyclerIndexBar) view).setColors(colorThemeData.getThemeColor(), colorThemeData.isWhiteTheme() ? 1711276032 : -1);
            }
        } else if ("playSeekBar".equals(obj)) {
            // This key and volumeSeekBar cast without a type check, so the tagged view must be a
            // SeekBar2 or a VolumeSeekBar respectively. Here the size is 4 dp converted to pixels
            // for the screen density, unlike the fixed 4 used by the seekBar key.
            int themeColor2 = colorThemeData.getThemeColor();
            int a = DensityUtils.dp2px(view.getContext(), 4.0f);
            ColorStateList valueOf = ColorStateList.valueOf(themeColor2);
            ((SeekBar2) view).setProgressDrawable(DrawableUtils.createProgressDrawable(1308622847, themeColor2, a));
            ((SeekBar2) view).setThumbOverlayColor(valueOf);
        } else if ("volumeSeekBar".equals(obj)) {
            int themeColor3 = colorThemeData.getThemeColor();
            int a2 = DensityUtils.dp2px(view.getContext(), 4.0f);
            // The volume bar passes an extra fixed color, -42183, to VideoTransformer alongside
            // the track and theme colors.
            ColorStateList valueOf2 = ColorStateList.valueOf(themeColor3);
            ((VolumeSeekBar) view).setProgressDrawable(VideoTransformer.createProgressDrawable(1308622847, themeColor3, -42183, a2));
            ((VolumeSeekBar) view).setThumbOverlayColor(valueOf2);
        } else if ("themeSelectItem".equals(obj)) {
            if (view instanceof ImageView) {
                // Icons and text use the same three-color list: -1, the theme color and -8355712.
                ImageViewCompat.setImageTintList((ImageView) view, SelectorUtils.createColorStateList(-1, colorThemeData.getThemeColor(), -8355712));
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(SelectorUtils.createColorStateList(-1, colorThemeData.getThemeColor(), -8355712));
            }
        } else if ("swipeRefreshLayout".equals(obj)) {
            if (view instanceof SwipeRefreshLayout) {
                ((SwipeRefreshLayout) view).setColorSchemeColors(colorThemeData.getThemeColor());
            }
        } else if ("leftMenuIconColor".equals(obj)) {
            if (view instanceof ImageView) {
                ImageView imageView2 = (ImageView) view;
                // In this nested choice, dark style gives -4210492. Otherwise white themes get
                // -10461088 and other themes get 268435455.
                imageView2.setColorFilter(new LightingColorFilter(!colorThemeData.isDarkStyle() ? colorThemeData.isWhiteTheme() ? -10461088 : 268435455 : -4210492, 1));
            }
        } else if ("AppWallIcon".equals(obj)) {
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(new LightingColorFilter(colorThemeData.isWhiteTheme() ? -12566464 : -1, 1));
            }
        } else if ("nightMode".equals(obj)) {
            if (view instanceof ImageView) {
                ImageView imageView3 = (ImageView) view;
                // Dark style shows the light-mode icon and string, and other styles show the
                // night-mode ones. The icon tint follows isWhiteTheme, not isDarkStyle.
                imageView3.setImageResource(colorThemeData.isDarkStyle() ? R.drawable.video_vector_left_light_mode : R.drawable.video_vector_left_night_mode);
                if (!colorThemeData.isWhiteTheme()) {
                    h = -4210492;
                } else {
                    h = -10066330;
                }
                imageView3.setColorFilter(new LightingColorFilter(h, 1));
            } else if (view instanceof TextView) {
                TextView textView2 = (TextView) view;
                textView2.setText(colorThemeData.isDarkStyle() ? R.string.video_left_menu_day_mode : R.string.video_left_menu_night_mode);
                textView2.setTextColor(colorThemeData.getSecondaryTextColor());
            }
        } else if ("onlineView".equals(obj)) {
            if (view instanceof TextView) {
                TextView textView3 = (TextView) view;
                if (colorThemeData.isWhiteTheme()) {
                    i = -9539986;
                } else {
                    i = -1711276033;
                }
                textView3.setTextColor(i);
            } else if (view instanceof RelativeLayout) {
                // This background follows the PlayerPrefs night flag directly rather than the
                // theme that was passed in.
                if (PlayerPrefs.getInstance().isPlayingNightMode()) {
                    view.setBackgroundResource(R.drawable.online_news_layout_night);
                } else {
                    view.setBackgroundResource(R.drawable.online_news_layout_daytime);
                }
            }
        }
    }

    /**
     * Unselected tab text gets a fixed color chosen by isWhiteTheme, and both the selected text
     * and the indicator get the theme color. Child 0 of the TabLayout is treated as the holder of
     * the tab views, and each of its children gets a press selector. If child 0 is missing or is
     * not a ViewGroup, only the colors are set.
     */
    public static void applyTabLayout(TabLayout tabLayout, Theme theme) {
        int i;
        int themeColor = theme.getThemeColor();
        if (theme.isWhiteTheme()) {
            i = -1291845632;
        } else {
            i = -1275068417;
        }
        tabLayout.setTabTextColors(i, themeColor);
        tabLayout.setSelectedTabIndicatorColor(themeColor);
        View childAt = tabLayout.getChildAt(0);
        if (childAt != null && (childAt instanceof ViewGroup)) {
            ViewGroup viewGroup = (ViewGroup) childAt;
            for (int i2 = 0; i2 < viewGroup.getChildCount(); i2++) {
                ViewUtils.setBackground(viewGroup.getChildAt(i2), DrawableUtils.createSelector(0, theme.isWhiteTheme() ? 218103808 : 452984831));
            }
        }
    }

    /**
     * Only a ViewGroup that is itself a Toolbar gets the background and title style, whether it is
     * the top-level call or a nested one. Every child is styled by its class and then descended
     * into, except AppWallAnimLayout subtrees, which are skipped. The return for a tagged child
     * ends only this level: its later siblings and its own children are not visited, while outer
     * levels continue.
     */
    public static void applyToolbarGroup(ViewGroup viewGroup, Theme theme) {
        if (viewGroup instanceof Toolbar) {
            viewGroup.setBackgroundColor(theme.getTitleBackgroundColor());
            if (theme.isWhiteTheme()) {
                ((Toolbar) viewGroup).setTitleTextAppearance(viewGroup.getContext(), R.style.White_Toolbar_Title);
            } else {
                ((Toolbar) viewGroup).setTitleTextAppearance(viewGroup.getContext(), R.style.Non_White_Toolbar_Title);
            }
        }
        int childCount = viewGroup.getChildCount();
        int i = 0;
        while (i < childCount) {
            View childAt = viewGroup.getChildAt(i);
            // A tagged child is styled by its tag and ends the walk
            if (childAt.getTag() != null) {
                applyStyle(childAt, theme, childAt.getTag());
                return;
            }
            // Each matched child gets a press selector in the overlay color, plus a lighting
            // filter or text color that is -12566464 on white themes and -1 otherwise.
            if (childAt instanceof AppCompatImageButton) {
                ViewUtils.setBackground(childAt, DrawableUtils.createSelector(0, theme.getOverlayColor()));
                AppCompatImageButton appCompatImageButton = (AppCompatImageButton) childAt;
                int i2 = -12566464;
                if (!theme.isWhiteTheme()) {
                    i2 = -1;
                }
                appCompatImageButton.setColorFilter(new LightingColorFilter(i2, 1));
            } else if (childAt instanceof AppCompatImageView) {
                ViewUtils.setBackground(childAt, DrawableUtils.createSelector(0, theme.getOverlayColor()));
                AppCompatImageView appCompatImageView = (AppCompatImageView) childAt;
                int i3 = -12566464;
                if (!theme.isWhiteTheme()) {
                    i3 = -1;
                }
                appCompatImageView.setColorFilter(new LightingColorFilter(i3, 1));
            } else if (childAt instanceof ActionMenuItemView) {
                ViewUtils.setBackground(childAt, DrawableUtils.createSelector(0, theme.getOverlayColor()));
                ActionMenuItemView actionMenuItemView = (ActionMenuItemView) childAt;
                int i4 = -12566464;
                // The menu item is cast to AppCompatTextView to set its text color. Its left
                // compound drawable, if present, gets the same color through a filter.
                AppCompatTextView appCompatTextView = (AppCompatTextView) actionMenuItemView;
                if (!theme.isWhiteTheme()) {
                    i4 = -1;
                }
                appCompatTextView.setTextColor(i4);
                Drawable drawable = actionMenuItemView.getCompoundDrawables()[0];
                if (drawable != null) {
                    int i5 = -12566464;
                    drawable.setColorFilter(new LightingColorFilter(!theme.isWhiteTheme() ? -1 : i5, 1));
                    // Setting the drawables back keeps only the left slot and clears the other
                    // three.
                    actionMenuItemView.setCompoundDrawables(drawable, null, null, null);
                }
            } else if (childAt instanceof AppCompatTextView) {
                ViewUtils.setBackground(childAt, DrawableUtils.createSelector(0, theme.getOverlayColor()));
                AppCompatTextView appCompatTextView2 = (AppCompatTextView) childAt;
                int i6 = -12566464;
                if (!theme.isWhiteTheme()) {
                    i6 = -1;
                }
                appCompatTextView2.setTextColor(i6);
            }
            // Descent happens after styling, so a nested ViewGroup can be both styled by its class
            // and walked.
            if ((childAt instanceof ViewGroup) && !(childAt instanceof AppWallAnimLayout)) {
                applyToolbarGroup((ViewGroup) childAt, theme);
            }
            i++;
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object obj, View view) {
        // Always returns true, whether or not the tag matched a key.
        applyStyle(view, theme, obj);
        return true;
    }
}
