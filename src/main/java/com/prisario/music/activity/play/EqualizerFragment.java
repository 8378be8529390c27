/*
 * Drives the equalizer page of the player: an on/off toggle, an effect selector with its icon, and
 * a horizontal row of band seek bars. User input flows one way: the toggle and seek bars write
 * into the shared Equalizer2 instance and its config, and the screen is redrawn from
 * EqualizerUpdateEvent posts received by the Otto subscriber. onResume replays that subscriber
 * with a locally built event so the views catch up with anything changed while the fragment was
 * paused. updateState greys out or re-enables the controls from the enabled flag.
 */
package com.prisario.music.activity.play;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.equalizer.Equalizer2;
import com.prisario.mediaplayer.equalizer.EqualizerConfig;
import com.prisario.mediaplayer.equalizer.EqualizerController;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.view.EqualizerToggleButton2;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;
import com.prisario.music.view.recycle.SmoothLinearLayoutManager;
import com.lb.library.ViewUtils;

import app.popup.ListPopup;
import app.theme.Theme;
import app.theme.ThemeManager2;
import app.ui.adapter.EqualizerSeekBarAdapter;
import app.equalizer.ui.EffectPopup;
import app.equalizer.ui.EqualizerDialogs;
import com.squareup.otto.Subscribe;

import video.player.mediaplayer.hdvideoplayer.R;

public class EqualizerFragment extends BaseFragment implements View.OnClickListener, SeekBar.SeekBarListener, SelectBox.OnSelectChangedListener {
    private SelectBox selectBox;
    private TextView typeText;
    private ImageView typeImage;
    private ImageView typeArrow;
    private View typeLayout;
    private RecyclerView presetRecycler;

    /**
     * Holds one seek bar per equalizer band; kept as a field because the update subscriber and
     * updateState both reach it after creation.
     */
    private EqualizerSeekBarAdapter presetAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_equalizer;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        selectBox = view.findViewById(R.id.equalizer_toggle);
        selectBox.setOnSelectChangedListener(this);
        typeText = view.findViewById(R.id.equalizer_type_text);
        typeImage = view.findViewById(R.id.equalizer_type_image);
        typeImage.setOnClickListener(this);
        typeArrow = view.findViewById(R.id.equalizer_type_arrow);
        typeLayout = view.findViewById(R.id.equalizer_type_layout);
        typeLayout.setOnClickListener(this);

        presetRecycler = view.findViewById(R.id.equalizer_recycler);
        presetAdapter = new EqualizerSeekBarAdapter(getLayoutInflater());
        // The row has as many seek bars as the controller reports presets for, and their enabled
        // state is seeded from the current equalizer flag so the bars are right from creation.
        presetAdapter.setCount(EqualizerController.getPresetCount());
        presetAdapter.setListener(this);
        presetAdapter.setSeekBarsEnabled(Equalizer2.getInstance().isEnabled());
        SmoothLinearLayoutManager layoutManager = new SmoothLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        presetRecycler.setLayoutManager(layoutManager);
        presetRecycler.setAdapter(presetAdapter);
    }

    public void updateState() {
        boolean equalizerEnabled = Equalizer2.getInstance().isEnabled();
        presetAdapter.setSeekBarsEnabled(equalizerEnabled);
        selectBox.setSelected(equalizerEnabled);
        // The icon tint has three cases: grey when the equalizer is off, the theme colour when
        // effect index 0 is selected, and white (-1 as an ARGB int) for any other effect.
        if (!equalizerEnabled) {
            typeImage.setColorFilter(0xff808080);
        } else if (Equalizer2.getInstance().getConfig().getEffectIndex() == 0) {
            typeImage.setColorFilter(ThemeManager2.getInstance().getCurrentTheme().getThemeColor());
        } else {
            typeImage.setColorFilter(-1);
        }
        typeArrow.setColorFilter(equalizerEnabled ? -1 : 0xff808080);
        rootView.findViewById(R.id.equalizer_view).setBackgroundColor(equalizerEnabled ? -1 : 0xff808080);

        // Disabling the containers as well as tinting them keeps the effect selector and band bars
        // from taking input while the equalizer is off.
        ViewUtils.setViewEnabled(typeLayout, equalizerEnabled);
        ViewUtils.setViewEnabled(rootView.findViewById(R.id.equalizer_seek_parent), equalizerEnabled);
    }

    @Override
    public boolean applyTheme(Theme viewStyle, Object obj, View view) {
        // Only the view tagged equalizerSelectBox is themed here, by giving the toggle the theme
        // colour; every other tag goes to the base handling.
        if ("equalizerSelectBox".equals(obj)) {
            ((EqualizerToggleButton2) view).setSelectColor(viewStyle.getThemeColor());
            return true;
        }
        return super.applyTheme(viewStyle, obj, view);
    }

    @Override
    public void onClick(View v) {
        ListPopup<BaseActivity> popup;
        switch (v.getId()) {
            case R.id.equalizer_type_layout:
                popup = new EffectPopup(activity);
                break;
            case R.id.equalizer_type_image:
                // Index 0 shows the save icon, so tapping the image then offers to save the
                // current bands instead of opening the effect list; the surrounding row always
                // opens the list.
                if (Equalizer2.getInstance().getConfig().getEffectIndex() == 0) {
                    EqualizerDialogs.showSaveDialog(activity);
                    return;
                }
                popup = new EffectPopup(activity);
                break;
            default:
                return;
        }
        // Both popup cases are anchored to the type row, not to the view that was tapped.
        popup.show(typeLayout);
    }

    @Subscribe
    public void onEqualizerChanged(EqualizerConfig.EqualizerUpdateEvent event) {
        EqualizerConfig config = Equalizer2.getInstance().getConfig();
        if (event.isEffectChanged()) {
            typeText.setText(config.getCurrentEffect().getName());
            typeImage.setColorFilter(-1);
            // The effect index is shifted by one to index the icon table: index 0 gives -1 and the
            // save icon in theme colour, index 1 gives effectIcons[0], and an index past the
            // table, such as table length plus one, falls to the user-defined icon.
            int type = config.getEffectIndex() - 1;
            if (type >= 0 && type < EffectPopup.effectIcons.length) {
                typeImage.setImageResource(EffectPopup.effectIcons[type]);
            } else if (type == -1) {
                typeImage.setImageResource(R.drawable.vector_equalizer_save);
                typeImage.setColorFilter(ThemeManager2.getInstance().getCurrentTheme().getThemeColor());
            } else {
                typeImage.setImageResource(R.drawable.vector_effect_defined);
            }
        }
        if (event.isEnabledChanged()) {
            updateState();
        }
        if (event.isBandChanged() && presetAdapter != null) {
            presetAdapter.resetAnimation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onEqualizerChanged(new EqualizerConfig.EqualizerUpdateEvent(true, true, false, true));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Progress becomes a fraction of the bar before conversion to a band level, e.g.
            // progress 30 on a bar with max 60 gives 0.5; only user drags are written, so
            // programmatic updates of a bar do not feed back into the config.
            float value = (float) progress / seekBar.getMax();
            int position = (Integer) seekBar.getTag(R.id.seek_bar_index);
            Equalizer2.getInstance().getConfig().setBandLevel(position, EqualizerController.fractionToLevel(value));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the horizontal list from intercepting the drag while a band is being adjusted;
        // released again in onStopTrackingTouch.
        presetRecycler.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        presetRecycler.requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void onSelectChanged(SelectBox toggleButton, boolean byUser, boolean selected) {
        // Only a change made by the user is acted upon; changes made in code are ignored here.
        if (byUser) {
            Equalizer2.getInstance().setEnabled(selected, true);
        }
    }
}
