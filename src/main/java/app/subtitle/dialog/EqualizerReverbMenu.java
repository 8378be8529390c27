/*
 * Shows a popup list of reverb presets read from a string array, with the entry whose index equals
 * the equalizer's current reverb marked as checked. Each item's id is its array index, so a
 * selection passes that index straight to Equalizer2.setReverb and then to the optional listener.
 * The popup width is fitted to the widest title, rows get position-dependent padding and heights,
 * and the window opens offset from its anchor with immersive full-screen system UI flags set on
 * its content view.
 */
package app.subtitle.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.mediaplayer.equalizer.Equalizer2;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.DensityUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.popup.EndAlignedPopup;
import app.popup.PopupItem;
import app.theme.Theme;
import app.equalizer.ui.EqualizerDialogs;
import video.player.mediaplayer.hdvideoplayer.R;

public class EqualizerReverbMenu extends EndAlignedPopup<BaseActivity> {
    private EqualizerDialogs.OnReverbSelectListener listener;

    public EqualizerReverbMenu(BaseActivity activity, EqualizerDialogs.OnReverbSelectListener listener) {
        super(activity, false);
        this.listener = listener;
        initContentView();
    }

    @Override
    protected int measureWidth(List<PopupItem> items) {
        // Measures every title with a 14sp paint, the same size bindText applies, so the width
        // fits the widest rendered title. Worked example at density 2: a widest title of 200px
        // plus 96px (48dp) gives 296px, which is below the 304px (152dp) floor, so 304 is
        // returned.
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(DensityUtils.sp2px(activity, 14));
        float mx = 0;
        boolean hasSelected = false;
        boolean hasIcon = false;
        for (PopupItem item : items) {
            if (!hasSelected && item.isCheckable()) {
                hasSelected = true;
            }
            if (!hasIcon && item.hasIcon()) {
                hasIcon = true;
            }
            mx = Math.max(mx, mPaint.measureText(item.getTitle(activity)));
        }
        // Adds a fixed 48dp allowance beyond the text width for the row's padding and margin.
        mx = mx + DensityUtils.dp2px(activity, 16 + 32);
        return Math.max(DensityUtils.dp2px(activity, 152), (int) mx);

    }

    @Override
    protected void onItemSelected(PopupItem item) {
        // The item id is the index into the reverb name array built by loadItems, so it is passed
        // unchanged as the reverb value. The listener is optional and is skipped when null.
        dismiss();
        Equalizer2.getInstance().setReverb(item.getId(), true);
        if (listener != null) {
            listener.onReverbSelected(item.getId());
        }

    }

    @Override
    protected Drawable getBackground() {
        return activity.getResources().getDrawable(R.drawable.equalizer_reverb_dialog_bg);
    }

    @Override
    protected void showAtLocation(View anchor) {
        // The x position is shifted 32dp to the left in both orientations, while the y position is
        // shifted up by 32dp only in portrait. In landscape the anchor's y is used as is.
        int[] location = getLocation(anchor);
        popupWindow.getContentView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        int paddingLeftRight = DensityUtils.dp2px(activity, 32);
        boolean horizontal = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        popupWindow.showAtLocation(anchor, getGravity(), location[0] - paddingLeftRight, horizontal ? location[1] : location[1] - paddingLeftRight);

    }

    @Override
    protected void bindArrow(ImageView arrowView, PopupItem item, Theme theme) {
        // Reverb rows never show a trailing arrow.
        arrowView.setVisibility(View.GONE);
    }

    @Override
    protected void bindText(TextView view, PopupItem item, Theme theme) {
        super.bindText(view, item, theme);
        // Only the checked preset takes the theme colour; every other row is opaque white.
        view.setTextColor(item.isChecked() ? theme.getThemeColor() : 0xffffffff);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout linearLayout = (LinearLayout) view.getParent();
        int paddingLeft = DensityUtils.dp2px(activity, 16);
        int paddingVertical = DensityUtils.dp2px(activity, 6);
        // The first row (id 0) gets 6dp of top padding and the last row gets 6dp of bottom
        // padding, and both are 46dp tall, which is the 40dp row height plus that padding. Every
        // other row is 40dp tall. loadItems() is rebuilt here only to find the last index: with 8
        // names, ids run 0 to 7 and id 7 gets the bottom padding.
        if (item.getId() == 0) {
            linearLayout.setPadding(paddingLeft, paddingVertical, paddingLeft, 0);
            linearLayout.getLayoutParams().height = DensityUtils.dp2px(activity, 46);
        } else if (item.getId() == loadItems().size() - 1) {
            linearLayout.setPadding(paddingLeft, 0, paddingLeft, paddingVertical);
            linearLayout.getLayoutParams().height = DensityUtils.dp2px(activity, 46);
        } else {
            linearLayout.setPadding(paddingLeft, 0, paddingLeft, 0);
            linearLayout.getLayoutParams().height = getItemMinHeight(activity);
        }

        // The text view's layout params must be LinearLayout params for this cast to succeed; the
        // view is given a 10dp left margin.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
        lp.leftMargin = DensityUtils.dp2px(activity, 10);
        view.setLayoutParams(lp);
    }

    @Override
    protected List<PopupItem> loadItems() {
        // Ids equal array positions. If the current reverb value lies outside 0 to size-1, no
        // entry is checked.
        List<String> names = Arrays.asList(activity.getResources().getStringArray(R.array.equalizer_free_verb));
        int currentReverb = Equalizer2.getInstance().getReverb();
        List<PopupItem> items = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            PopupItem item = PopupItem.createChecked(i, i == currentReverb);
            item.setTitle(names.get(i));
            items.add(item);
        }
        return items;
    }

    @Override
    protected int getItemMinHeight(Context context) {
        // Besides acting as the minimum, this 40dp value sets the height of the middle rows in
        // bindText.
        return DensityUtils.dp2px(activity, 40);
    }
}
