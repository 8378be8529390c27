/*
 * Adjusts how an AppCompat Toolbar looks. It reaches the toolbar's private title view by
 * reflection so a long title can wrap onto two lines and shrink to fit. It also recolours the
 * toolbar and everything inside it from a Theme. applyTheme sets the title and subtitle colours at
 * once and defers the tinting of descendants through ViewUtils.post. That tinting walks the view
 * tree and delegates tagged views to ThemeManager2.
 */
package app.overlay;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.TextViewCompat;

import com.lb.library.DrawableUtils;
import com.lb.library.DensityUtils;
import com.lb.library.Logger;
import com.lb.library.SelectorUtils;
import com.lb.library.ViewUtils;

import app.theme.Theme;
import app.theme.ThemeManager2;

import java.lang.reflect.Field;
import java.util.LinkedList;

public class ToolbarUtils {

    /**
     * Reads the private field mTitleTextView that Toolbar declares. The result is null when the
     * field is missing, still unset, or not an AppCompatTextView, because the failed cast is
     * caught, and any exception is logged.
     */
    public static AppCompatTextView getTitleTextView(Toolbar toolbar) {
        try {
            Field field = Toolbar.class.getDeclaredField("mTitleTextView");
            field.setAccessible(true);
            Object titleTextView = field.get(toolbar);
            if (titleTextView != null) {
                return (AppCompatTextView) titleTextView;
            }
        } catch (Exception e) {
            Logger.error("ToolbarUtils", e);
        }
        return null;
    }

    public static void autoSizeTitle(Toolbar toolbar) {
        final Toolbar finalToolbar = toolbar;
        // Waits for the next pre-draw so the title view exists and has a text size. The listener
        // removes itself first so the setup runs only once.
        toolbar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                finalToolbar.getViewTreeObserver().removeOnPreDrawListener(this);
                TextView titleTextView = getTitleTextView(finalToolbar);
                if (titleTextView != null) {
                    titleTextView.setSingleLine(false);
                    titleTextView.setMaxLines(2);
                    int maxTextSizePixels = TextViewCompat.getAutoSizeMaxTextSize(titleTextView);
                    // getAutoSizeMaxTextSize gives -1 when auto-size is off, so the current text
                    // size becomes the upper bound instead.
                    if (maxTextSizePixels <= 0) {
                        maxTextSizePixels = (int) titleTextView.getTextSize();
                    }
                    int textSizeStepGranularityPixels = DensityUtils.dp2px(finalToolbar.getContext(), 2.0F);
                    // For example, if the maximum is 60 px and dp2px yields 6 px, sizes range from
                    // 54 to 60 px in steps of 3 px.
                    int minTextSizePixels = maxTextSizePixels - textSizeStepGranularityPixels;
                    try {
                        // Type 1 is uniform auto-size. The explicit configuration that follows
                        // replaces its default range, and the line height is pinned to the text
                        // size so the two lines stay tight.
                        TextViewCompat.setAutoSizeTextTypeWithDefaults(titleTextView, 1);
                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(titleTextView, minTextSizePixels, maxTextSizePixels, textSizeStepGranularityPixels / 2, TypedValue.COMPLEX_UNIT_PX);
                        TextViewCompat.setLineHeight(titleTextView, (int) titleTextView.getTextSize());
                    } catch (Exception e) {
                        Logger.error("ToolbarUtils", e);
                    }
                }
                // Returning false cancels this frame's draw, so the toolbar is drawn again with
                // the new title sizing.
                return false;
            }
        });
    }

    public static void applyTheme(Toolbar toolbar, final Theme t) {
        final Toolbar finalToolbar = toolbar;

        toolbar.setTitleTextColor(t.getTitleColor());
        toolbar.setSubtitleTextColor(t.getSecondaryTextColor());

        ViewUtils.post(toolbar, new Runnable() {
            @Override
            public void run() {
                tintChildren(finalToolbar, t);
            }
        });
    }

    /**
     * Walks every descendant breadth-first using a queue. A child tagged "ignore" is skipped along
     * with its whole subtree, because the skip happens before the child is queued. An untagged
     * ImageView, or an untagged TextView with a nonzero id, gets a selector background and the
     * title colour. Other untagged views keep their look, though their children are still visited.
     */
    public static void tintChildren(Toolbar toolbar, Theme t) {
        tintMenuIcons(toolbar);
        LinkedList<ViewGroup> viewGroups = new LinkedList<>();
        viewGroups.add(toolbar);
        while (!viewGroups.isEmpty()) {
            ViewGroup contentView = viewGroups.removeFirst();
            int count = contentView.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = contentView.getChildAt(i);
                Object tag = child.getTag();
                if ("ignore".equals(tag)) {
                    continue;
                }
                if (tag != null) {
                    // A tagged view is handed to ThemeManager2 along with its tag and gets none of
                    // the default styling below.
                    ThemeManager2.getInstance().applyTheme(child, t, null, tag);
                } else if (child instanceof ImageView) {
                    ViewUtils.setBackground(child, DrawableUtils.createSelector(Color.TRANSPARENT, t.getOverlayColor()));
                    ImageViewCompat.setImageTintList(((ImageView) child), ColorStateList.valueOf(t.getTitleColor()));
                } else if (child instanceof TextView && child.getId() != 0) {
                    TextView textView = (TextView) child;
                    ViewUtils.setBackground(child, DrawableUtils.createSelector(Color.TRANSPARENT, t.getOverlayColor()));
                    textView.setTextColor(t.getTitleColor());
                    Drawable[] drawables = textView.getCompoundDrawables();
                    boolean updateDrawables = false;
                    for (Drawable drawable : drawables) {
                        if (drawable != null) {
                            // Mutating the drawable keeps the tint from spreading to other views
                            // that share this drawable's state.
                            drawable = DrawableCompat.wrap(drawable).mutate();
                            DrawableCompat.setTint(drawable, t.getTitleColor());
                            updateDrawables = true;
                        }
                    }
                    // Setting the four compound drawables again makes the TextView pick up the
                    // tinted state.
                    if (updateDrawables && drawables.length == 4) {
                        textView.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
                    }
                }
                if (child instanceof ViewGroup) {
                    viewGroups.add((ViewGroup) child);
                }
            }
        }
    }

    /**
     * Makes each menu icon mutable and swaps in the mutated instance when mutate returns a
     * different object. This keeps later changes to one item's icon from affecting other users of
     * the same drawable.
     */
    private static void tintMenuIcons(Toolbar toolbar) {
        Menu menu = toolbar.getMenu();
        if (menu != null) {
            int size = menu.size();
            for (int i = 0; i < size; i++) {
                MenuItem item = menu.getItem(i);
                Drawable itemDrawable = item.getIcon();
                if (itemDrawable != null) {
                    Drawable mutableItemDrawable = itemDrawable.mutate();
                    if (itemDrawable != mutableItemDrawable) {
                        item.setIcon(mutableItemDrawable);
                    }
                }
            }
        }
    }
}
