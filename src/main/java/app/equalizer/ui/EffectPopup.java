/*
 * Dropdown list of equalizer effects, built from the EqualizerConfig of the Equalizer2 singleton.
 * loadItems turns each effect after the first into an item whose id is the effect's list position.
 * A tap makes that position the current effect, and a long press opens
 * EqualizerDialogs.showEffectOptions for that effect. The bind hooks give the theme color to the
 * item whose id equals the config's effect index and the secondary text color to every other item.
 */
package app.equalizer.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import app.popup.ListPopup;
import app.popup.PopupItem;
import app.theme.Theme;
import app.theme.ThemeManager2;

import com.prisario.mediaplayer.equalizer.Effect;
import com.prisario.mediaplayer.equalizer.EqualizerConfig;
import com.prisario.mediaplayer.equalizer.Equalizer2;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.ListUtil;
import com.lb.library.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class EffectPopup extends ListPopup<BaseActivity> implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    // Icons of the built-in effects, indexed by effect id minus 2
    public static int[] effectIcons = {
            R.drawable.vector_effect_normal,
            R.drawable.vector_effect_classical,
            R.drawable.vector_effect_dance,
            R.drawable.vector_effect_straightness,
            R.drawable.vector_effect_folk,
            R.drawable.vector_effect_heavymetal,
            R.drawable.vector_effect_hiphop,
            R.drawable.vector_effect_jazz,
            R.drawable.vector_effect_pop,
            R.drawable.vector_effect_rock,
            R.drawable.vector_effect_acoustic,
            R.drawable.vector_effect_bassboost,
            R.drawable.vector_effect_trebleboost,
            R.drawable.vector_effect_vocalboost,
            R.drawable.vector_effect_headphone,
            R.drawable.vector_effect_deep,
            R.drawable.vector_effect_electronic,
            R.drawable.vector_effect_latin,
            R.drawable.vector_effect_loud,
            R.drawable.vector_effect_lounge,
            R.drawable.vector_effect_piano,
            R.drawable.vector_effect_rb,
    };
    /**
     * Shared config that is read again on every bind and click, so the highlight and the actions
     * follow its state at that moment.
     */
    private final EqualizerConfig effectManager;

    /**
     * Looks the effect up in effectIcons and falls back to the defined icon outside the table.
     * E.g. id 2 gives index 0, the normal icon, and id 23 gives index 21, the last entry. Id 24
     * gives 22, which equals the length 22, and id 1 gives -1, so both get the fallback.
     */
    public static int getEffectIcon(Effect effect) {
        int index = effect.getId() - 2;
        if (index < 0 || index >= effectIcons.length) {
            return R.drawable.vector_effect_defined;
        }
        return effectIcons[index];
    }

    public EffectPopup(BaseActivity activity) {
        super(activity, false);
        // The config is stored before initContentView is called, so any overridden hook it
        // reaches, such as loadItems, finds the field set.
        this.effectManager = Equalizer2.getInstance().getConfig();
        initContentView();
    }

    private int getSelectedIndex() {
        return effectManager.getEffectIndex();
    }

    @Override
    protected int measureWidth(List<PopupItem> items) {
        // Caps the width at two thirds of the screen, multiplying before dividing: a screen 1080
        // px wide allows at most 720.
        return Math.min(super.measureWidth(items), ScreenUtils.getScreenWidth(activity) * 2 / 3);
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        // The popup closes before the effect changes. The item id is the effect's position in
        // getEffects.
        dismiss();
        effectManager.setCurrentEffect(item.getId());
    }

    @Override
    protected boolean onItemLongSelected(PopupItem item) {
        List<Effect> effectList = effectManager.getEffects();
        int position = item.getId();
        // The position is checked against the effect list as it is now; when it is out of range
        // nothing opens, but true is still returned, so the long press counts as handled.
        if (!ListUtil.isInvalidIndex(effectList, position)) {
            dismiss();
            EqualizerDialogs.showEffectOptions(activity, effectList.get(position));
        }
        return true;
    }

    @Override
    protected Drawable getBackground() {
        // White for a light theme, otherwise a fixed opaque color (alpha 0xFF).
        return new ColorDrawable(ThemeManager2.getInstance().getCurrentTheme().isLightTheme() ?
                Color.WHITE : 0xFF28292D);
    }

    @Override
    protected void showAtLocation(View v) {
        // Anchors the popup just below the given view instead of placing it at an absolute screen
        // position.
        popupWindow.showAsDropDown(v);
    }

    @Override
    protected void bindRightIcon(ImageView imageView, PopupItem item, Theme theme) {
        super.bindRightIcon(imageView, item, theme);
        // super runs first so this tint replaces whatever it set; only the item whose id equals
        // the current effect index gets the theme color.
        ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(item.getId() == getSelectedIndex() ?
                theme.getThemeColor() : theme.getSecondaryTextColor()));
    }

    @Override
    protected void bindText(TextView textView, PopupItem item, Theme theme) {
        super.bindText(textView, item, theme);
        // Uses the same selection rule as the icon tint, so the icon and title of one row share a
        // color.
        textView.setTextColor(item.getId() == getSelectedIndex() ?
                theme.getThemeColor() : theme.getSecondaryTextColor());

    }

    @Override
    protected List<PopupItem> loadItems() {
        List<PopupItem> items = new ArrayList<>();
        List<Effect> effectList = effectManager.getEffects();
        PopupItem popupItem;
        // The loop starts at 1, so the effect at position 0 never gets an item and an effect index
        // of 0 highlights nothing. A list of zero or one effect yields an empty popup.
        for (int i = 1, size = effectList.size(); i < size; i++) {
            Effect effect = effectList.get(i);
            int icon = getEffectIcon(effect);
            // The id is the list position, which onItemSelected and onItemLongSelected use
            // directly as an index.
            popupItem = PopupItem.create(i);
            popupItem.setTitle(effect.getName());
            popupItem.setIcon(icon);
            items.add(popupItem);
        }
        return items;
    }

}
