/*
 * Builds and drives the video player's equalizer overlay, which has band sliders, an effect list,
 * a reverb picker, and bass, virtualizer and left/right balance controls. Every control reads its
 * starting value from the Equalizer2 singleton and writes user changes back to it. Slider moves
 * are applied after a 100 ms delay. While the panel is shown it listens on the event bus for
 * EqualizerUpdateEvent and resyncs the views from Equalizer2. Theme tints depend on each view's
 * enabled and selected state, so they are applied again whenever those states change.
 */
package com.prisario.mediaplayer.model.video;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.equalizer.Effect;
import com.prisario.mediaplayer.equalizer.Equalizer2;
import com.prisario.mediaplayer.equalizer.EqualizerConfig;
import com.prisario.mediaplayer.equalizer.EqualizerController;
import com.prisario.mediaplayer.view.commen.SeekBar2;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.prisario.music.view.RotateStepBar;
import com.prisario.music.view.SelectBox;
import com.prisario.music.view.recycle.SmoothLinearLayoutManager;
import com.lb.library.SelectorUtils;
import com.lb.library.ViewUtils;
import com.lb.library.dialog.DialogUtils;
import com.lb.library.thread.DelayExecutor;
import app.ui.adapter.EffectListAdapter;
import app.ui.adapter.EqualizerAdapter;
import app.equalizer.ui.EqualizerDialogs;
import app.subtitle.dialog.EqualizerReverbMenu;
import app.overlay.DialogBuilder;
import app.wrap.value.IntHolder;
import app.theme.ActionHandler;
import app.theme.Theme;
import app.theme.ThemeManager2;
import app.event.EventBus;
import com.squareup.otto.Subscribe;

import video.player.mediaplayer.hdvideoplayer.R;

public class EqualizerPanel extends BaseOverlay
        implements SelectBox.OnSelectChangedListener, SeekBar2.SeekBarChangeListener, View.OnClickListener, ActionHandler, EffectListAdapter.EffectListener {

    /**
     * Root of the inflated layout; it stays null until createView runs, and onEqualizerChanged
     * uses that to skip events that arrive before the panel is built.
     */
    private View rootView;
    private NestedScrollView scrollView;
    private View menuView;
    private RecyclerView bandRecycler;
    private SelectBox equalizerBox;
    private TextView reverbText;
    private View reverbLayout;

    /**
     * Bass and virtualizer sliders work on a 0..1000 scale that maps to a 0..1 fraction in
     * Equalizer2.
     */
    private SeekBar2 bassSeekBar;
    private SeekBar2 virtualSeekBar;
    /**
     * Groups enabled and disabled as a unit when the equalizer is switched on or off.
     */
    private View seekParent;
    private View bassParent;

    private SelectBox balanceBox;
    private SeekBar2 leftSeekBar;
    private SeekBar2 rightSeekBar;
    /**
     * Group enabled from the stored balance flag in onSelectChanged.
     */
    private View balanceParent;

    private EqualizerAdapter bandAdapter;
    private EffectListAdapter effectAdapter;
    private RecyclerView effectRecycler;
    private SmoothLinearLayoutManager effectLayoutManager;

    public EqualizerPanel(VideoPlayActivity videoPlayActivity) {
        super(videoPlayActivity);
    }

    /**
     * Builds a two-layer progress drawable: a rounded track in bgColor under a fill whose colour
     * follows the enabled state (progressColor when enabled, thumbColor when disabled). The layers
     * get the platform background and progress ids so a seek bar can find each one.
     */
    private Drawable createSeekBarDrawable(int bgColor, int progressColor, int thumbColor, int thumbOverlayColor) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(SelectorUtils.STATE_DISABLED, com.lb.library.DrawableUtils.createRoundDrawable(thumbOverlayColor, thumbColor));
        stateListDrawable.addState(SelectorUtils.STATE_ENABLED, com.lb.library.DrawableUtils.createRoundDrawable(thumbOverlayColor, progressColor));
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{com.lb.library.DrawableUtils.createRoundDrawable(thumbOverlayColor, bgColor),
                stateListDrawable});
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);
        return layerDrawable;
    }

    /**
     * Stops or restores the outer scroll view's claim on touch events, so a slider drag is not
     * taken over as a vertical scroll.
     */
    private void setScrollInterceptDisallowed(boolean isDisallowed) {
        scrollView.requestDisallowInterceptTouchEvent(isDisallowed);
    }

    /**
     * index must be a valid position in the reverb name array, or the array lookup throws.
     */
    public void showReverbName(int index) {
        String[] verbArray = activity.getResources().getStringArray(R.array.equalizer_free_verb);
        reverbText.setText(verbArray[index]);
    }

    /**
     * Pushes every stored Equalizer2 value back into the controls. Fractions become progress by
     * multiplying by the slider max, so a bass of 0.35 shows as 350 of 1000.
     */
    public void refreshEqualizerState() {
        bandAdapter.notifyDataSetChanged();
        bassSeekBar.setProgress((int) (Equalizer2.getInstance().getBass() * bassSeekBar.getMax()));
        virtualSeekBar.setProgress((int) (Equalizer2.getInstance().getVirtualizer() * virtualSeekBar.getMax()));
        balanceBox.setSelected(Equalizer2.getInstance().isBalanceEnabled());
        leftSeekBar.setProgress((int) (Equalizer2.getInstance().getLeftVolume() * leftSeekBar.getMax()));
        rightSeekBar.setProgress((int) (Equalizer2.getInstance().getRightVolume() * rightSeekBar.getMax()));
        showReverbName(Equalizer2.getInstance().getReverb());
    }

    /**
     * Only the positive button has a listener. It closes all dialogs, resets Equalizer2, and then
     * refreshes the controls so they show the reset values.
     */
    public void showResetDialog() {
        DialogUtils.Params alertDialogBuilder = DialogBuilder.createAlertBuilder(activity);
        alertDialogBuilder.title = activity.getString(R.string.equalizer_reset);
        alertDialogBuilder.message = activity.getString(R.string.equalizer_reset_message);
        alertDialogBuilder.positiveText = activity.getString(R.string.ok);
        alertDialogBuilder.negativeText = activity.getString(R.string.cancel);
        alertDialogBuilder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogUtils.dismissAll();
                Equalizer2.getInstance().reset();
                refreshEqualizerState();
            }
        };
        DialogUtils.show(activity, alertDialogBuilder);
    }

    @Override
    public void onStartTrackingTouch(SeekBar2 seekBar) {
        // Both the band list and the scroll view are told not to intercept while a slider is
        // tracked. onStopTrackingTouch releases both.
        bandRecycler.requestDisallowInterceptTouchEvent(true);
        setScrollInterceptDisallowed(true);
    }

    @Override
    public void onEffectClick(Effect effect) {
        // A tap on any effect opens the save dialog, and a long press opens the options menu for
        // that effect.
        EqualizerDialogs.showSaveDialog(activity);
    }

    @Override
    public void onEffectLongClick(Effect effect) {
        EqualizerDialogs.showEffectOptionsNoSave(activity, effect);
    }

    @Override
    protected View createView() {
        // Runs each time the view is built. Every control is wired to this panel and seeded from
        // Equalizer2 before the theme is applied at the end.
        rootView = activity.getLayoutInflater().inflate(R.layout.layout_equalizer_view, null);
        scrollView = (NestedScrollView) rootView.findViewById(R.id.equalizer_scroll_view);
        menuView = rootView.findViewById(R.id.equlizer_menu);
        equalizerBox = (SelectBox) rootView.findViewById(R.id.equalizer_box);
        equalizerBox.setOnSelectChangedListener(this);
        balanceBox = (SelectBox) rootView.findViewById(R.id.equalizer_balance_box);
        balanceBox.setOnSelectChangedListener(this);
        effectRecycler = (RecyclerView) rootView.findViewById(R.id.effect_recycler);
        effectLayoutManager = new SmoothLinearLayoutManager(activity);
        effectLayoutManager.setCenterScroll(true);
        effectLayoutManager.setOrientation(SmoothLinearLayoutManager.HORIZONTAL);
        effectRecycler.setLayoutManager(effectLayoutManager);
        // The effect list shares Equalizer2's config, and it can be edited only while the
        // equalizer is enabled.
        effectAdapter = new EffectListAdapter(activity.getLayoutInflater(), Equalizer2.getInstance().getConfig());
        effectRecycler.setAdapter(effectAdapter);
        effectAdapter.setListener(this);
        effectAdapter.setEditable(Equalizer2.getInstance().isEnabled());
        effectAdapter.notifyDataSetChanged();
        bandRecycler = (RecyclerView) rootView.findViewById(R.id.equalizer_recycler);
        bandAdapter = new EqualizerAdapter(activity.getLayoutInflater());
        // One band row is created per count from EqualizerController, and the rows report drags
        // back through this panel's seek listener.
        bandAdapter.setCount(EqualizerController.getPresetCount());
        bandAdapter.setSeekListener(this);
        bandAdapter.setEnabled(Equalizer2.getInstance().isEnabled());
        SmoothLinearLayoutManager smoothLinearLayoutManager = new SmoothLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        bandRecycler.setLayoutManager(smoothLinearLayoutManager);
        bandRecycler.setAdapter(bandAdapter);
        smoothLinearLayoutManager.setCenterScroll(true);

        reverbText = (TextView) rootView.findViewById(R.id.equalizer_reverb);
        reverbLayout = rootView.findViewById(R.id.equalizer_reverb_layout);
        reverbLayout.setOnClickListener(this);
        showReverbName(Equalizer2.getInstance().getReverb());

        seekParent = rootView.findViewById(R.id.equalizer_seek_parent);
        bassParent = rootView.findViewById(R.id.equalizer_bass_parent);
        balanceParent = rootView.findViewById(R.id.equalizer_balance_parent);

        bassSeekBar = (SeekBar2) rootView.findViewById(R.id.equalizer_bass_rotate);
        // The max is set before the initial progress, so the stored fraction scales onto 0..1000.
        bassSeekBar.setMax(1000);
        bassSeekBar.setOnSeekBarChangeListener(this);

        virtualSeekBar = (SeekBar2) rootView.findViewById(R.id.equalizer_virtual_rotate);
        virtualSeekBar.setMax(1000);
        virtualSeekBar.setOnSeekBarChangeListener(this);

        bassSeekBar.setProgress((int) (Equalizer2.getInstance().getBass() * bassSeekBar.getMax()));
        virtualSeekBar.setProgress((int) (Equalizer2.getInstance().getVirtualizer() * virtualSeekBar.getMax()));

        leftSeekBar = (SeekBar2) rootView.findViewById(R.id.equalizer_left_rotate);
        leftSeekBar.setMax(1000);
        leftSeekBar.setOnSeekBarChangeListener(this);

        rightSeekBar = (SeekBar2) rootView.findViewById(R.id.equalizer_right_rotate);
        rightSeekBar.setMax(1000);
        rightSeekBar.setOnSeekBarChangeListener(this);

        leftSeekBar.setProgress((int) (Equalizer2.getInstance().getLeftVolume() * leftSeekBar.getMax()));
        rightSeekBar.setProgress((int) (Equalizer2.getInstance().getRightVolume() * rightSeekBar.getMax()));

        balanceBox.setSelected(Equalizer2.getInstance().isBalanceEnabled());

        // The reset button is made visible explicitly, and the reset, back and outside-area views
        // all route to onClick.
        rootView.findViewById(R.id.eq_reset).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.eq_reset).setOnClickListener(this);
        rootView.findViewById(R.id.eq_back).setOnClickListener(this);
        rootView.findViewById(R.id.eq_outside).setOnClickListener(this);

        // Calls the bus handler directly with a built event, so the same code that handles later
        // updates also syncs the enabled state and the effect list of the new view. rootView is
        // already assigned here, so the null guard passes.
        onEqualizerChanged(new EqualizerConfig.EqualizerUpdateEvent(true, true, false, true));

        // Runs last so that tints are chosen from the enabled and selected states set above.
        ThemeManager2.getInstance().applyTheme(rootView, this);
        return rootView;
    }

    @Override
    protected Drawable createBackground() {
        // Transparent, so the overlay adds no dimming of its own behind the panel.
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(Color.TRANSPARENT);
        return colorDrawable;
    }

    @Override
    public void onProgressChanged(final SeekBar2 seekBar, final int progress, final boolean fromUser) {
        // Rapid changes are coalesced under one key and applied after a short delay.
        DelayExecutor.schedule("onRotateChange", new Runnable() {
            @Override
            public void run() {
                // Converts the slider position into a fraction, for example 250 of 1000 gives
                // 0.25.
                float value = (float) progress / seekBar.getMax();
                if (seekBar == bassSeekBar) {
                    Equalizer2.getInstance().setBass(value, true);
                } else if (seekBar == virtualSeekBar) {
                    Equalizer2.getInstance().setVirtualizer(value, true);
                } else if (seekBar == leftSeekBar) {
                    // When balance is on, a change to either channel volume also posts an
                    // IntHolder event on the bus.
                    Equalizer2.getInstance().setLeftVolume(value, !AudioController.getInstance().isEqualizerActive());
                    if (Equalizer2.getInstance().isBalanceEnabled()) {
                        EventBus.getInstance().post(new IntHolder(0));
                    }
                } else if (seekBar == rightSeekBar) {
                    Equalizer2.getInstance().setRightVolume(value, !AudioController.getInstance().isEqualizerActive());
                    if (Equalizer2.getInstance().isBalanceEnabled()) {
                        EventBus.getInstance().post(new IntHolder(0));
                    }
                } else {
                    // Any slider other than the four named ones is taken to be a band row, and its
                    // band index is read from the view tag.
                    int index = (Integer) seekBar.getTag(R.id.seek_bar_index);
                    EqualizerConfig config = Equalizer2.getInstance().getConfig();
                    // fromUser is captured when the task is scheduled. Programmatic progress
                    // updates, such as a refresh, therefore never write band levels back into the
                    // config.
                    if (fromUser) {
                        config.setBandLevel(index, EqualizerController.fractionToLevel(value));
                    }
                }
            }
        }, 100L);
    }

    @Override
    public boolean applyTheme(Theme theme, Object obj, View view) {
        // Handles tags by string key. The tags that return true are claimed, and false is returned
        // for any tag not recognised here.
        if ("theme_arrow".equals(obj)) {
            androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) view, SelectorUtils.createEnabledStateList(theme.getThemeColor(), 0x66FFFFFF));
            return true;
        }
        if ("video_equalizer_commen".equals(obj) && (view instanceof ImageView)) {
            androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) view, SelectorUtils.createEnabledStateList(Color.WHITE, 0x66FFFFFF));
        }
        if ("equalizerSelectBox".equals(obj)) {
            if (view instanceof SelectBox) {
                // The tint depends on selection: theme colour when selected, white otherwise. For
                // this reason applyTheme is called again after a select box changes.
                androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) view, SelectorUtils.createEnabledStateList(view.isSelected() ? theme.getThemeColor() :
                        Color.WHITE, 0x66FFFFFF));
            }
            return true;
        }
        if ("equalizerSeekBar".equals(obj)) {
            if (view instanceof SeekBar2) {
                ColorStateList colorStateList = SelectorUtils.createEnabledStateList(theme.getThemeColor(), -9474193);
                SeekBar2 seekBar = (SeekBar2) view;
                seekBar.setThumbOverlayColor(colorStateList);
                seekBar.setProgressDrawable(createSeekBarDrawable(0x4DFFFFFF, theme.getThemeColor(), -9474193, 50));
            }
            return true;
        }
        if ("equalizerRotateStepBar".equals(obj)) {
            // The rotating knob indicator has two states. Enabled shows a base plug with a
            // theme-tinted overlay layered on top, and the default state shows the plain plug.
            if (view instanceof RotateStepBar) {
                Drawable drawable = activity.getResources().getDrawable(R.drawable.equalizer_rotate_plug_on);
                Drawable drawable2 = activity.getResources().getDrawable(R.drawable.equalizer_rotate_plug_on_overlay);
                androidx.core.graphics.drawable.DrawableCompat.setTintList(drawable2, ColorStateList.valueOf(theme.getThemeColor()));
                LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{drawable, drawable2});

                Drawable drawable3 = activity.getResources().getDrawable(R.drawable.equalizer_rotate_plug);

                StateListDrawable stateListDrawable = new StateListDrawable();
                stateListDrawable.addState(SelectorUtils.STATE_ENABLED, layerDrawable);
                stateListDrawable.addState(SelectorUtils.STATE_DEFAULT, drawable3);
                stateListDrawable.setState(SelectorUtils.STATE_DEFAULT);

                RotateStepBar rotateStepBar = (RotateStepBar) view;
                rotateStepBar.setIndicatorDrawable(stateListDrawable);
                rotateStepBar.setCircleProgressColor(theme.getThemeColor());
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.equalizer_reverb_layout:
                // The reverb menu reports the chosen position, and only the displayed name is
                // updated here.
                EqualizerReverbMenu subtitleMenu = new EqualizerReverbMenu(activity, new EqualizerDialogs.OnReverbSelectListener() {
                    @Override
                    public void onReverbSelected(int position) {
                        showReverbName(position);
                    }
                });
                subtitleMenu.show(reverbLayout);
                break;
            case R.id.eq_reset:
                showResetDialog();
                break;
            case R.id.eq_back:
            // The back button and a tap outside the panel both close the overlay.
            case R.id.eq_outside:
                remove();
                break;
        }
    }

    @Subscribe
    public void onEqualizerChanged(EqualizerConfig.EqualizerUpdateEvent event) {
        // Listening from the player's start, the panel has nothing to show until it is first opened.
        if (rootView == null) {
            return;
        }
        // Each flag on the event is handled on its own, so a single event can trigger several of
        // these refreshes.
        EqualizerConfig config = Equalizer2.getInstance().getConfig();
        if (event.isEffectChanged()) {
            // The scroll target is the config's effect index: the value minus one, then plus one
            // again.
            int selectIndex = config.getEffectIndex() - 1;
            effectAdapter.notifyDataSetChanged();
            effectLayoutManager.smoothScrollToPosition(effectRecycler, selectIndex + 1);
        }
        if (event.isEnabledChanged()) {
            // The enabled state is read from Equalizer2 rather than from the event. The band
            // sliders, bass, virtualizer and reverb controls follow it, and the theme is reapplied
            // so the disabled tints take effect.
            final boolean enable = Equalizer2.getInstance().isEnabled();
            bandAdapter.setEnabled(enable);
            equalizerBox.setSelected(enable);
            ViewUtils.setViewEnabled(seekParent, enable);
            ViewUtils.setViewEnabled(bassParent, enable);
            ViewUtils.setViewEnabled(reverbLayout, enable);
            ThemeManager2.getInstance().applyTheme(rootView, this);
        }
        if (event.isEffectListChanged()) {
            if (effectAdapter != null) {
                effectAdapter.notifyDataSetChanged();
            }
        }
        if (event.isBandChanged()) {
            if (bandAdapter != null) {
                bandAdapter.resetAnimation();
            }
        }
    }

    @Override
    protected boolean shouldRecreateView() {
        // Returning true asks the base overlay to rebuild the view whenever the panel is shown.
        return true;
    }

    @Override
    public void onShow() {
        super.onShow();
        // Bus registration is paired with onHide, so the panel receives equalizer updates only
        // while it is shown.
        EventBus.getInstance().register(this);
    }

    @Override
    public void onHide() {
        super.onHide();
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On a switch to portrait or landscape, a panel that is already attached is removed and
        // shown again, so it is rebuilt for the new layout. A detached panel is left alone.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT || newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (isAttached()) {
                remove();
                show2();
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar2 seekBar) {
        bandRecycler.requestDisallowInterceptTouchEvent(false);
        setScrollInterceptDisallowed(false);
    }

    @Override
    public void onSelectChanged(SelectBox selectBox, boolean byUser, boolean selected) {
        // Equalizer2 is written only for a change made by the user. On the balance path the UI
        // enablement still follows selected either way.
        if (equalizerBox == selectBox) {
            if (byUser) {
                // Enabling or disabling the equalizer also toggles whether effects can be edited,
                // and the list is redrawn to match.
                Equalizer2.getInstance().setEnabled(selected, true);
                effectAdapter.setEditable(Equalizer2.getInstance().isEnabled());
                effectAdapter.notifyDataSetChanged();
            }
        } else if (balanceBox == selectBox) {
            // The balance sliders follow the box immediately, and the box is themed again so its
            // tint matches its new selection.
            leftSeekBar.setEnabled(selected);
            rightSeekBar.setEnabled(selected);
            ThemeManager2.getInstance().applyTheme(balanceBox, this);
            if (byUser) {
                Equalizer2.getInstance().setBalanceEnabled(selected, true);
            }
            // The group's enabled state follows the stored balance flag. The box is then
            // re-enabled so that it stays usable whatever state the group is in.
            ViewUtils.setViewEnabled(balanceParent, Equalizer2.getInstance().isBalanceEnabled());
            balanceBox.setEnabled(true);
        }
    }

}
