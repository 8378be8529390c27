/*
 * Builds its children in code from the piv_* XML attributes, then syncs the selected state with
 * the stored value. The selected state drives the display: the setSelected override recomputes the
 * summary, and the toggle image duplicates the row's state so its selector follows.
 * setDefaultValue, refreshValue and onClick all go through setSelected.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lb.library.DensityUtils;

import app.overlay.MusicPreferences;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Settings row: a title over a summary, a tips text on the right and then a toggle or an arrow.
 * A toggle row keeps its value under piv_key in MusicPreferences (a row without a key keeps it
 * only in its selected state); a click flips the value, stores it and reports it to the
 * PreferenceChangedListener. A click listener set from outside replaces that behaviour.
 */
public class PreferenceItemView extends LinearLayout implements View.OnClickListener {

    public interface PreferenceChangedListener {
        void onPreferenceChanged(PreferenceItemView p, boolean newState);
    }

    /**
     * These are the piv_widget values; any other value adds no widget.
     */
    private static final int WIDGET_TOGGLE = 1;
    private static final int WIDGET_ARROW = 2;

    private final TextView titleView;
    private final TextView summaryView;
    private final TextView tipsView;
    private final String key;
    /**
     * The fallback used when the key has no stored value.
     */
    private boolean defaultValue;
    /**
     * summaryOn is shown when selected, and also when unselected if summaryOff is null.
     */
    private String summaryOn;
    private String summaryOff;
    private PreferenceChangedListener listener;

    public PreferenceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PreferenceItemView);
        String title = a.getString(R.styleable.PreferenceItemView_piv_title);
        summaryOn = a.getString(R.styleable.PreferenceItemView_piv_summaryOn);
        summaryOff = a.getString(R.styleable.PreferenceItemView_piv_summaryOff);
        key = a.getString(R.styleable.PreferenceItemView_piv_key);
        defaultValue = a.getBoolean(R.styleable.PreferenceItemView_piv_defaultValue, false);
        int widget = a.getInt(R.styleable.PreferenceItemView_piv_widget, 0);
        a.recycle();

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(DensityUtils.dp2px(context, 56f));
        int padding = DensityUtils.dp2px(context, 16f);
        setPadding(padding, DensityUtils.dp2px(context, 8f), padding, DensityUtils.dp2px(context, 8f));
        setTag("itemBackground");

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTag("itemTextColor");
        titleView.setText(title);
        textLayout.addView(titleView);
        summaryView = new TextView(context);
        summaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        summaryView.setTag("itemTextExtraColor");
        textLayout.addView(summaryView);
        // A zero width with weight 1 lets the text column take the leftover space, while tips and
        // widget keep their natural size.
        addView(textLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        tipsView = new TextView(context);
        tipsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tipsView.setTag("itemTextExtraColor");
        tipsView.setVisibility(GONE);
        LayoutParams tipsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipsParams.leftMargin = padding / 2;
        addView(tipsView, tipsParams);

        if (widget == WIDGET_TOGGLE || widget == WIDGET_ARROW) {
            ImageView widgetView = new ImageView(context);
            // The image takes the row's drawable state, so the selector reflects the row's
            // selected and pressed states.
            widgetView.setDuplicateParentStateEnabled(true);
            if (widget == WIDGET_TOGGLE) {
                widgetView.setImageResource(R.drawable.vector_toggle_selector);
                widgetView.setTag("selectBox");
            } else {
                widgetView.setImageResource(R.drawable.vector_preference_arrow);
                widgetView.setTag("itemTextExtraColor");
            }
            LayoutParams widgetParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            widgetParams.leftMargin = padding / 2;
            addView(widgetView, widgetParams);
        }

        setOnClickListener(this);
        // In the layout editor no preferences are read and the summary is never set, so the
        // preview shows only the title.
        if (!isInEditMode()) {
            setDefaultValue(defaultValue);
        }
    }

    public void setOnPreferenceChangedListener(PreferenceChangedListener listener) {
        this.listener = listener;
    }

    /**
     * The value the row takes while its key holds nothing stored; a row without a key takes it
     * at once.
     */
    public void setDefaultValue(boolean defaultValue) {
        this.defaultValue = defaultValue;
        // A row without a key has nothing to read, so the default becomes its state directly.
        if (key == null) {
            setSelected(defaultValue);
        } else {
            refreshValue(false);
        }
    }

    /**
     * Reads the stored value again; with notify set, a value that differs from the shown one is
     * reported to the listener. A row without a key keeps its state.
     */
    public void refreshValue(boolean notify) {
        if (key == null) {
            return;
        }
        boolean value = MusicPreferences.getInstance().getBoolean(key, defaultValue);
        // The change is measured against the shown state before setSelected overwrites it.
        boolean changed = value != isSelected();
        setSelected(value);
        if (notify && changed && listener != null) {
            listener.onPreferenceChanged(this, value);
        }
    }

    /**
     * The new text shows at once according to the current state.
     */
    public void setSummeryOn(String summary) {
        summaryOn = summary;
        updateSummary();
    }

    public void setTips(int resId) {
        setTips(getResources().getString(resId));
    }

    public void setTips(String tips) {
        tipsView.setText(tips);
        // A null or empty text hides the tips view.
        tipsView.setVisibility(TextUtils.isEmpty(tips) ? GONE : VISIBLE);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateSummary();
    }

    private void updateSummary() {
        // Unselected with a summaryOff shows summaryOff; otherwise summaryOn. If summaryOff is
        // null, summaryOn is shown in both states.
        String summary = !isSelected() && summaryOff != null ? summaryOff : summaryOn;
        summaryView.setText(summary);
        // An empty summary is hidden, so the title centres alone in the row.
        summaryView.setVisibility(TextUtils.isEmpty(summary) ? GONE : VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The new value is stored before the state and the listener are updated, so a listener
        // reading MusicPreferences sees it.
        boolean newState = !isSelected();
        if (key != null) {
            MusicPreferences.getInstance().putBoolean(key, newState);
        }
        setSelected(newState);
        if (listener != null) {
            listener.onPreferenceChanged(this, newState);
        }
    }
}
