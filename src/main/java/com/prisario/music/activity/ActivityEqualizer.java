/*
 * Shows the shared Equalizer2 and AudioHelper state as controls and writes each user change back
 * to those singletons. initView reads the current bass, virtualizer, boost, balance, reverb and
 * volume values into the views, then registers for volume changes, which onDestroy unregisters.
 * Seek bars and rotate bars turn progress into a fraction of their max before passing it on;
 * rotate bars do this inside a delayed task. Changes made elsewhere arrive through the @Subscribe
 * handler onEqualizerChanged and the onChanged volume callback, and each updates only the affected
 * views. Views tagged with the three equalizer theme keys are colored by applyTheme.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.equalizer.EqualizerConfig;
import com.prisario.mediaplayer.equalizer.EqualizerController;
import com.prisario.mediaplayer.equalizer.Equalizer2;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.player.module.AudioHelper;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.EqualizerToggleButton;
import com.prisario.music.view.RotateStepBar;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;
import com.prisario.music.view.recycle.SmoothLinearLayoutManager;
import com.lb.library.DrawableUtils;
import com.lb.library.MainHandler;
import com.lb.library.SelectorUtils;
import com.lb.library.StatusBarUtil;
import com.lb.library.ViewUtils;
import com.lb.library.thread.DelayExecutor;

import app.player.bass.SurfaceOutput;
import app.ui.adapter.EqualizerSeekBarAdapter;
import app.equalizer.ui.EffectPopup;
import app.equalizer.ui.EqualizerDialogs;
import app.theme.Theme;
import app.theme.ThemeManager2;
import com.squareup.otto.Subscribe;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * One instance receives rotate, select-box, seek-bar, click and volume callbacks; each handler
 * tells sources apart by comparing the view against the fields below.
 */
public class ActivityEqualizer extends BaseActivity
        implements RotateStepBar.OnRotateChangedListener, SelectBox.OnSelectChangedListener, SeekBar.SeekBarListener,
        View.OnClickListener, AudioHelper.VolumeChangeListener {

    private ImageView arrowImage;
    private View textLayout;
    private RecyclerView recyclerView;
    private TextView reverbText;
    /**
     * In order, these boxes toggle Equalizer2's enabled, boost-enabled and balance-enabled flags
     * in onSelectChanged.
     */
    private SelectBox presetBox, volumeBoostBox, balanceBox;
    private SeekBar volumeSeekBar;
    private NestedScrollView scrollView;

    /**
     * Builds a two-layer progress drawable: layer 0 is a rounded startColor track with the
     * background id, and layer 1 is a state list with the progress id that draws mColor when
     * disabled and endColor when enabled; cValue is passed to every rounded shape.
     */
    private Drawable createSeekBarDrawable(int startColor, int endColor, int mColor, int cValue) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable matches entries in insertion order, so the disabled entry is checked
        // before the enabled one.
        stateListDrawable.addState(SelectorUtils.STATE_DISABLED, DrawableUtils.createRoundDrawable(cValue, mColor));
        stateListDrawable.addState(SelectorUtils.STATE_ENABLED, DrawableUtils.createRoundDrawable(cValue, endColor));

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{DrawableUtils.createRoundDrawable(cValue, startColor), stateListDrawable});
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);
        return layerDrawable;
    }

    /**
     * The indicator draws the plug image with a theme-tinted overlay in the enabled state and the
     * plain plug image otherwise; it starts in the default state until the bar applies its own
     * state.
     */
    private void createRotateSrc(RotateStepBar rotateStepBar, Theme theme) {
        Drawable drawable = getResources().getDrawable(R.drawable.equalizer_rotate_plug_on);
        Drawable drawable2 = getResources().getDrawable(R.drawable.equalizer_rotate_plug_on_overlay);
        // Only the overlay is tinted, so the base plug image keeps its own colors beneath it.
        DrawableCompat.setTintList(drawable2, ColorStateList.valueOf(theme.getThemeColor()));
        Drawable layerDrawable = new LayerDrawable(new Drawable[]{drawable, drawable2});
        Drawable plugDrawable = getResources().getDrawable(R.drawable.equalizer_rotate_plug);
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(SelectorUtils.STATE_ENABLED, layerDrawable);
        stateListDrawable.addState(SelectorUtils.STATE_DEFAULT, plugDrawable);
        stateListDrawable.setState(SelectorUtils.STATE_DEFAULT);
        rotateStepBar.setIndicatorDrawable(stateListDrawable);
        rotateStepBar.setCircleProgressColor(theme.getThemeColor());
    }

    @Override
    public boolean applyTheme(Theme theme, Object obj, View view) {
        // A matching tag returns true even when the view is of another type, so the base class
        // never styles these tags; any other tag falls through to super.
        if ("equalizerSelectBox".equals(obj)) {
            if (view instanceof EqualizerToggleButton) {
                ((EqualizerToggleButton) view).setSelectColor(theme.getThemeColor());
            }
            return true;
        }
        if ("equalizerSeekBar".equals(obj)) {
            if (view instanceof SeekBar) {
                ((SeekBar) view).setThumbOverlayColor(SelectorUtils.createEnabledStateList(theme.getThemeColor(), -9474193));
                ((SeekBar) view).setProgressDrawable(createSeekBarDrawable(-16052202, theme.getThemeColor(), -9474193, 50));
            }
            return true;
        }
        if ("equalizerRotateStepBar".equals(obj)) {
            if (view instanceof RotateStepBar) {
                createRotateSrc((RotateStepBar) view, theme);
            }
            return true;
        }
        return super.applyTheme(theme, obj, view);
    }

    private ColorStateList createUnselectedColorList() {
        // Tint for the arrow image, which onEqualizerChanged enables and disables with the
        // equalizer.
        return SelectorUtils.createEnabledStateList(-1, -2130706433);
    }

    private ColorStateList createSelectedColorList() {
        // The theme color is read once per call, so the preset image tint follows the theme that
        // is current when initView runs.
        return SelectorUtils.createColorStateList(-1, ThemeManager2.getInstance().getCurrentTheme().getThemeColor(), -2130706433);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_equalizer;
    }

    private EqualizerSeekBarAdapter presetAdapter;
    private RotateStepBar bassRotateBar, virtualRotateBar, leftRotateBar, rightRotateBar;
    private SeekBar volumeBoostSeekBar;
    private ImageView presetImage;
    private TextView presetText;

    public static void start(Activity activity, boolean b) {
        Intent intent = new Intent(activity, ActivityEqualizer.class);
        // Only show_volume is set here; initView then finds no player_state or video_player extras
        // and uses their defaults of true and false, so the playback branch is skipped for this
        // path.
        intent.putExtra("show_volume", b);
        activity.startActivity(intent);
    }

    /**
     * 是否禁止拦截
     */
    private void requestInterceptDisallowed(boolean b) {
        // Called with true at the start of a drag and with false at its end, so the scroll view
        // can scroll again only after the touch ends.
        scrollView.requestDisallowInterceptTouchEvent(b);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Both the horizontal band list and the outer scroll view are told not to intercept, so a
        // drag on a bar is not taken over by either of them; onStopTrackingTouch clears both.
        recyclerView.requestDisallowInterceptTouchEvent(true);
        requestInterceptDisallowed(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        recyclerView.requestDisallowInterceptTouchEvent(false);
        requestInterceptDisallowed(false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are written back; setProgress calls from initView, refreshEqualizerState
        // and onChanged do not feed back into the audio state.
        if (fromUser) {
            // The same fraction feeds every target; for example, progress 30 on a bar with max 100
            // gives 0.3.
            float f = (1.0f * progress) / seekBar.getMax();
            if (seekBar == volumeSeekBar) {
                AudioHelper.getInstance().setVolumeRatio(f);
            } else if (seekBar == volumeBoostSeekBar) {
                Equalizer2.getInstance().setBoost(f, true);
            } else {
                // Any other bar is a band bar, and its index is read from the seek_bar_index tag,
                // which must hold an Integer or the cast throws; fractionToLevel converts the
                // fraction into a band level.
                Equalizer2.getInstance().getConfig().setBandLevel(((Integer) seekBar.getTag(R.id.seek_bar_index)).intValue(),
                        EqualizerController.fractionToLevel(f));
            }
        }
    }

    @Override
    public void onChanged() {
        // Skipped while the user holds the bar, so an outside volume change does not move the
        // thumb mid-drag; for example, a ratio of 0.5 on max 100 sets progress 50, and the cast
        // truncates any fraction.
        if (!volumeSeekBar.isPressed()) {
            volumeSeekBar.setProgress((int) (AudioHelper.getInstance().getVolumeRatio() * volumeSeekBar.getMax()));
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // Runs after the base theme handling so that this screen always ends with a non-light
        // status bar.
        StatusBarUtil.setLightStatusBar(this, false);
    }

    /**
     * 设置混响文本
     */
    public void setReverbText(int i) {
        String[] stringArray = getResources().getStringArray(R.array.equalizer_free_verb);
        // i indexes the equalizer_free_verb array directly, so a reverb index outside that array
        // throws.
        reverbText.setText(stringArray[i]);
    }

    /**
     * 刷新均衡器状态
     */
    public void refreshEqualizerState() {
        // Re-reads every Equalizer2 value shown on screen; the volume bar and the preset label and
        // icon are left alone, since onChanged and onEqualizerChanged keep them in step.
        presetAdapter.notifyDataSetChanged();
        bassRotateBar.setProgress((int) (Equalizer2.getInstance().getBass() * bassRotateBar.getMax()));
        virtualRotateBar.setProgress((int) (Equalizer2.getInstance().getVirtualizer() * virtualRotateBar.getMax()));
        volumeBoostBox.setSelected(Equalizer2.getInstance().isBoostEnabled());
        volumeBoostSeekBar.setProgress((int) (Equalizer2.getInstance().getBoost() * volumeBoostSeekBar.getMax()));
        balanceBox.setSelected(Equalizer2.getInstance().isBalanceEnabled());
        leftRotateBar.setProgress((int) (Equalizer2.getInstance().getLeftVolume() * leftRotateBar.getMax()));
        rightRotateBar.setProgress((int) (Equalizer2.getInstance().getRightVolume() * rightRotateBar.getMax()));
        setReverbText(Equalizer2.getInstance().getReverb());
    }

    @Override
    protected void initView(View view, Bundle savedState) {
        // These defaults apply when the activity is started without an intent.
        boolean showVolume = false;
        boolean playState = true;
        boolean playVideo = false;
        if (getIntent() != null) {
            showVolume = getIntent().getBooleanExtra("show_volume", false);
            playState = getIntent().getBooleanExtra("player_state", true);
            playVideo = getIntent().getBooleanExtra("video_player", false);
        }
        // Playback is restarted only when both extras ask for it; below API 23 a playing state
        // built from a surface output created with null is applied first.
        if (playState && playVideo) {
            if (Build.VERSION.SDK_INT < 23) {
                AudioController.getInstance().applyPlayingState(SurfaceOutput.createSurface(null));
            }
            AudioController.getInstance().startPlayback();
        }
        StatusBarUtil.fitStatusBarSpace(findViewById(R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.equalizer);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_equalizer);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                EqualizerDialogs.showResetDialog(ActivityEqualizer.this);
                return true;
            }
        });
        scrollView = (NestedScrollView) findViewById(R.id.equalizer_scroll_view);
        presetBox = (SelectBox) findViewById(R.id.equalizer_box);
        presetBox.setOnSelectChangedListener(this);
        presetText = (TextView) findViewById(R.id.equalizer_text);
        presetImage = (ImageView) findViewById(R.id.equalizer_text_image);
        presetImage.setOnClickListener(this);
        ImageViewCompat.setImageTintList(presetImage, createSelectedColorList());
        arrowImage = (ImageView) findViewById(R.id.equalizer_text_arrow);
        ImageViewCompat.setImageTintList(arrowImage, createUnselectedColorList());
        textLayout = view.findViewById(R.id.equalizer_text_layout);
        textLayout.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.equalizer_recycler);
        presetAdapter = new EqualizerSeekBarAdapter(getLayoutInflater());
        presetAdapter.setCount(EqualizerController.getPresetCount());
        presetAdapter.setListener(this);
        presetAdapter.setSeekBarsEnabled(Equalizer2.getInstance().isEnabled());
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, so the band bars scroll sideways inside
        // the vertical scroll view.
        SmoothLinearLayoutManager smoothLinearLayoutManager = new SmoothLinearLayoutManager(this, 0, false);
        recyclerView.setLayoutManager(smoothLinearLayoutManager);
        recyclerView.setAdapter(presetAdapter);
        reverbText = (TextView) findViewById(R.id.equalizer_reverb);
        View reverbLayout = findViewById(R.id.equalizer_reverb_layout);
        ViewUtils.setBackground(reverbLayout, DrawableUtils.createSelector(-15196634, 452984831));
        reverbLayout.setOnClickListener(this);

        // Reverb text must be set before any reverb dialog can run, because the dialog callback
        // only replaces this text.
        setReverbText(Equalizer2.getInstance().getReverb());
        bassRotateBar = (RotateStepBar) findViewById(R.id.equalizer_bass_rotate);
        bassRotateBar.setOnRotateChangedListener(this);
        virtualRotateBar = (RotateStepBar) findViewById(R.id.equalizer_virtual_rotate);
        virtualRotateBar.setOnRotateChangedListener(this);
        // Starting positions are fraction times max, truncated by the int cast.
        bassRotateBar.setProgress((int) (Equalizer2.getInstance().getBass() * bassRotateBar.getMax()));
        virtualRotateBar.setProgress((int) (Equalizer2.getInstance().getVirtualizer() * virtualRotateBar.getMax()));
        volumeBoostBox = (SelectBox) findViewById(R.id.equalizer_volume_boost_box);
        volumeBoostBox.setOnSelectChangedListener(this);
        volumeSeekBar = (SeekBar) findViewById(R.id.equalizer_volume_progress);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        volumeBoostSeekBar = (SeekBar) findViewById(R.id.equalizer_volume_boost_progress);
        volumeBoostSeekBar.setOnSeekBarChangeListener(this);
        // Listeners are attached before setSelected, so if the box reports this change,
        // onSelectChanged can enable the dependent controls without writing back to Equalizer2,
        // because fromUser is false.
        volumeBoostBox.setSelected(Equalizer2.getInstance().isBoostEnabled());
        volumeSeekBar.setProgress((int) (AudioHelper.getInstance().getVolumeRatio() * volumeSeekBar.getMax()));
        volumeBoostSeekBar.setProgress((int) (Equalizer2.getInstance().getBoost() * volumeBoostSeekBar.getMax()));
        balanceBox = (SelectBox) findViewById(R.id.equalizer_balance_box);
        balanceBox.setOnSelectChangedListener(this);
        leftRotateBar = (RotateStepBar) findViewById(R.id.equalizer_left_rotate);
        leftRotateBar.setOnRotateChangedListener(this);
        rightRotateBar = (RotateStepBar) findViewById(R.id.equalizer_right_rotate);
        rightRotateBar.setOnRotateChangedListener(this);
        balanceBox.setSelected(Equalizer2.getInstance().isBalanceEnabled());
        leftRotateBar.setProgress((int) (Equalizer2.getInstance().getLeftVolume() * leftRotateBar.getMax()));
        rightRotateBar.setProgress((int) (Equalizer2.getInstance().getRightVolume() * rightRotateBar.getMax()));
        // The volume section is visible only when the show_volume extra is true.
        findViewById(R.id.equalizer_volume_parent).setVisibility(showVolume ? View.VISIBLE : View.GONE);
        // A built event runs the same view-sync code used for outside changes, so the preset
        // label, icon and enabled state start out correct.
        onEqualizerChanged(new EqualizerConfig.EqualizerUpdateEvent(true, true, false, true));
        // Registered last, once volumeSeekBar exists for onChanged to use; onDestroy removes it.
        AudioHelper.getInstance().addListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.equalizer_text_image:
                // Effect index 0 turns the preset image into a save action, while any other index
                // opens the effect popup, the same thing a tap on the text layout does.
                if (Equalizer2.getInstance().getConfig().getEffectIndex() == 0) {
                    EqualizerDialogs.showSaveDialog(this);
                } else {
                    new EffectPopup(this).show(textLayout);
                }
                return;
            case R.id.equalizer_text_layout:
                new EffectPopup(this).show(textLayout);
                return;
            case R.id.equalizer_reverb_layout:
                // The dialog reports only the chosen index, and this callback shows the matching
                // reverb name.
                EqualizerDialogs.showReverbDialog(this, new EqualizerDialogs.OnReverbSelectListener() {
                    @Override
                    public void onReverbSelected(int index) {
                        setReverbText(index);
                    }
                });
                return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this removal the singleton would keep calling onChanged on a destroyed activity.
        AudioHelper.getInstance().removeListener(this);
    }

    @Subscribe
    public void onEqualizerChanged(EqualizerConfig.EqualizerUpdateEvent equalizerUpdateEvent) {
        EqualizerConfig config = Equalizer2.getInstance().getConfig();
        if (equalizerUpdateEvent.isEffectChanged()) {
            presetText.setText(config.getCurrentEffect().getName());
            // The effect index is shifted by one to index the icon table; for example, index 0
            // gives -1, which shows the save icon and selects the image, index 3 gives
            // effectIcons[2], and any index past the table shows the custom-effect icon.
            int index = config.getEffectIndex() - 1;
            if (index < 0 || index >= EffectPopup.effectIcons.length) {
                presetImage.setImageResource(
                        index == -1 ? R.drawable.vector_equalizer_save : R.drawable.vector_effect_defined);
            } else {
                presetImage.setImageResource(EffectPopup.effectIcons[index]);
            }
            presetImage.setSelected(index == -1);
        }
        if (equalizerUpdateEvent.isEnabledChanged()) {
            // Every equalizer-dependent group, the band bars and the enabled background color are
            // switched together from one read of isEnabled.
            boolean equalizerEnable = Equalizer2.getInstance().isEnabled();
            presetAdapter.setSeekBarsEnabled(equalizerEnable);
            presetBox.setSelected(equalizerEnable);
            presetImage.setEnabled(equalizerEnable);
            arrowImage.setEnabled(equalizerEnable);
            findViewById(R.id.equalizer_view).setBackgroundColor(equalizerEnable ? -1 : -8355712);
            ViewUtils.setViewEnabled(textLayout, equalizerEnable);
            ViewUtils.setViewEnabled(findViewById(R.id.equalizer_seek_parent), equalizerEnable);
            ViewUtils.setViewEnabled(findViewById(R.id.equalizer_bass_parent), equalizerEnable);
            ViewUtils.setViewEnabled(findViewById(R.id.equalizer_reverb_layout), equalizerEnable);
        }
        if (equalizerUpdateEvent.isBandChanged() && presetAdapter != null) {
            // The band animation reset is posted 200 ms later on the main handler rather than run
            // at once.
            MainHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    presetAdapter.resetAnimation();
                }
            }, 200);
        }
    }

    @Override
    public void onRotateTouchChanged(RotateStepBar rotateStepBar, boolean touch) {
        // Unlike a seek-bar drag, a rotate drag blocks interception only on the scroll view and
        // leaves the band list alone.
        requestInterceptDisallowed(touch);
    }

    @Override
    public void onRotateChanged(final RotateStepBar bar, final int progress) {
        // The write runs 100 ms later under the key onRotateChange, shared by all four bars; the
        // fraction is computed when the task runs, from the captured progress and the bar's max at
        // that time.
        DelayExecutor.schedule("onRotateChange", new Runnable() {
            @Override
            public void run() {
                float f = (1.0f * progress) / bar.getMax();
                if (bar == bassRotateBar) {
                    Equalizer2.getInstance().setBass(f, true);
                } else if (bar == virtualRotateBar) {
                    Equalizer2.getInstance().setVirtualizer(f, true);
                } else if (bar == leftRotateBar) {
                    Equalizer2.getInstance().setLeftVolume(f, true);
                } else if (bar == rightRotateBar) {
                    Equalizer2.getInstance().setRightVolume(f, true);
                }
            }
        }, 100);
    }

    @Override
    public void onSelectChanged(SelectBox selectChangeView, boolean fromUser, boolean extra) {
        // The dependent controls follow the box every time, but Equalizer2 is written only for
        // user changes, so setSelected calls from initView and refreshEqualizerState do not write
        // back.
        if (presetBox == selectChangeView) {
            if (fromUser) {
                Equalizer2.getInstance().setEnabled(extra, true);
            }
        } else if (volumeBoostBox == selectChangeView) {
            volumeBoostSeekBar.setEnabled(extra);
            if (fromUser) {
                Equalizer2.getInstance().setBoostEnabled(extra, true);
            }
        } else if (balanceBox == selectChangeView) {
            leftRotateBar.setEnabled(extra);
            rightRotateBar.setEnabled(extra);
            findViewById(R.id.equalizer_left_text).setEnabled(extra);
            findViewById(R.id.equalizer_right_text).setEnabled(extra);
            if (fromUser) {
                Equalizer2.getInstance().setBalanceEnabled(extra, true);
            }
        }
    }
}
