/*
 * Shows and edits the shared equalizer state: five band sliders, the effect preset name and icon,
 * reverb, bass and virtualizer dials, system volume, volume boost and left/right balance.
 * initViews binds every view, then copies current values from the EqualizerManager and
 * VolumeController singletons into the controls. The listener callbacks write user changes back to
 * those singletons. The three toggle boxes enable or disable their control groups. The effect menu
 * and reverb panel popups call back into this activity to push presets onto the band sliders and
 * refresh the labels, and any seek bar being dragged stops the surrounding scroll view from taking
 * the touch.
 */
package com.prisario.music.activity.music;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.NestedScrollView;

import com.prisario.mediaplayer.equalizer.Effect;
import com.prisario.mediaplayer.equalizer.EqualizerManager;
import com.prisario.mediaplayer.equalizer.EqualizerUtil;
import com.prisario.mediaplayer.player.module.MediaPlayerManager;
import com.prisario.mediaplayer.player.module.VolumeController;
import com.prisario.music.activity.base.BaseMediaActivity;
import com.prisario.music.view.EqualizerToggleButton;
import com.prisario.music.view.RotateCircleView;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;
import com.lb.library.SelectorUtils;
import com.lb.library.DensityUtils;
import com.lb.library.StatusBarUtil;
import com.lb.library.ViewUtils;

import com.squareup.otto.Subscribe;
import common.media.music.module.equalizer.ReverbPanel;
import app.theme.Theme;
import common.media.music.popup.EffectMenu;
import common.media.music.util.ActivityHelper;
import common.media.player.volume.event.VolumeChangedEvent;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class ActivityEqualizer extends BaseMediaActivity implements SelectBox.SelectBoxListener,
        RotateCircleView.RotateListener, SeekBar.SeekBarListener, EffectMenu.EffectSelectListener, ReverbPanel.ThemeTagInterpreter, View.OnClickListener {

    private NestedScrollView scrollView;

    private View typeLayout;
    private ImageView typeImage;
    private TextView typeText;
    private EqualizerToggleButton toggleButton;

    private List<SeekBar> seekBars;

    private TextView reverbText;
    private RotateCircleView bassRotate, virtualRotate;

    private SeekBar volumeSeek, volumeBoostSeek;
    private EqualizerToggleButton volumeBoostBox;
    private RotateCircleView leftRotate, rightRotate;
    private View leftText, rightText;
    private EqualizerToggleButton balanceBox;

    private EffectMenu effectMenu;
    private ReverbPanel reverbPanel;


    /**
     * Starts the equalizer. Both flags travel as intent extras and are read back in initViews,
     * where they decide whether a playing video gets paused.
     */
    public static void start(Activity activity, boolean isVideoPlayer, boolean isPlaying) {
        Intent intent = new Intent(activity, ActivityEqualizer.class);
        intent.putExtra("player_state", isPlaying);
        intent.putExtra("video_player", isVideoPlayer);
        activity.startActivity(intent);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(findViewById(R.id.status_bar_space));

        // When the extras are absent, isPlaying defaults to true and isVideoPlayer to false, so
        // nothing is paused unless the video flag was passed explicitly.
        boolean isPlaying = getIntent().getBooleanExtra("player_state", true);
        boolean isVideoPlayer = getIntent().getBooleanExtra("video_player", false);
        if (isPlaying && isVideoPlayer) {
            MediaPlayerManager.getInstance().pauseVideo();
        }

        findViewById(R.id.equalizer_back).setOnClickListener(this);

        toggleButton = rootView.findViewById(R.id.equalizer_toggle);
        toggleButton.setOnSelectChangedListener(this);
        typeLayout = rootView.findViewById(R.id.equalizer_type_layout);
        typeImage = rootView.findViewById(R.id.equalizer_type_image);
        typeText = rootView.findViewById(R.id.equalizer_type_text);
        typeLayout.setOnClickListener(this);
        typeImage.setOnClickListener(this);

        ViewGroup seekBarParent = rootView.findViewById(R.id.equalizer_seek_parent);
        seekBars = new ArrayList<>();
        // 频段项位于奇数位置
        for (int i = 0; i < 5; i++) {
            // For example, band 2 reads child (2<<1)+1 = 5. The parent must have at least ten
            // children, or getChildAt returns null and the following findViewById throws.
            View group = seekBarParent.getChildAt((i << 1) + 1);
            SeekBar seekBar = group.findViewById(R.id.equalizer_item_seek);
            seekBar.setRange(-15, 15);
            seekBar.setOnSeekBarChangeListener(this);
            // The tag holds the band index; onProgressChanged reads it back to tell which band a
            // dragged slider belongs to.
            seekBar.setTag(R.id.selected_view, i);
            seekBars.add(seekBar);
            TextView text = group.findViewById(R.id.equalizer_item_text);
            text.setText(EqualizerUtil.getBandName(i));
        }

        // Shows the manager's current effect on the name, icon and band sliders before the popups
        // are created, because those calls only touch views bound above.
        Effect effect = EqualizerManager.getInstance().getEffect();
        updateEffectName(effect.getName(), effect.getIndex());
        applyEffectToBands(effect);
        toggleButton.setSelected(EqualizerManager.getInstance().isEnabled());

        effectMenu = new EffectMenu(this);
        effectMenu.setListener(this);
        reverbPanel = new ReverbPanel(this);
        reverbPanel.setListener(this);

        scrollView = rootView.findViewById(R.id.equalizer_scroll_view);
        reverbText = rootView.findViewById(R.id.equalizer_reverb);
        rootView.findViewById(R.id.equalizer_reverb_layout).setOnClickListener(this);
        bassRotate = rootView.findViewById(R.id.equalizer_bass_rotate);
        virtualRotate = rootView.findViewById(R.id.equalizer_virtual_rotate);
        bassRotate.setOnRotateChangedListener(this);
        virtualRotate.setOnRotateChangedListener(this);

        volumeSeek = rootView.findViewById(R.id.equalizer_volume_progress);
        volumeSeek.setMax(VolumeController.getInstance().getMaxVolume());
        volumeBoostSeek = rootView.findViewById(R.id.equalizer_volume_boost_progress);
        volumeBoostBox = rootView.findViewById(R.id.equalizer_volume_boost_box);
        volumeSeek.setOnSeekBarChangeListener(this);
        volumeBoostSeek.setOnSeekBarChangeListener(this);
        volumeBoostBox.setOnSelectChangedListener(this);

        leftText = rootView.findViewById(R.id.equalizer_left_text);
        rightText = rootView.findViewById(R.id.equalizer_right_text);
        leftRotate = rootView.findViewById(R.id.equalizer_left_rotate);
        rightRotate = rootView.findViewById(R.id.equalizer_right_rotate);
        balanceBox = rootView.findViewById(R.id.equalizer_balance_box);
        leftRotate.setOnRotateChangedListener(this);
        rightRotate.setOnRotateChangedListener(this);
        balanceBox.setOnSelectChangedListener(this);

        // The manager stores bass, virtualizer, boost and balance as fractions, scaled here to
        // each control's max and truncated by the int cast. For example, 0.5 with a max of 100
        // gives progress 50.
        bassRotate.setProgress((int) (EqualizerManager.getInstance().getBass() * bassRotate.getMax()));
        virtualRotate.setProgress((int) (EqualizerManager.getInstance().getVirtualizer() * virtualRotate.getMax()));
        // Reuses the bus handler to set the initial volume. volumeSeek's max was set to the
        // controller's max volume, so the raw volume value is used directly as progress.
        onVolumeProgressChanged(VolumeChangedEvent.create(VolumeController.getInstance().getVolume()));
        volumeBoostSeek.setProgress((int) (EqualizerManager.getInstance().getVolumeBoost() * volumeBoostSeek.getMax()));
        leftRotate.setProgress((int) (EqualizerManager.getInstance().getLeftBalance() * leftRotate.getMax()));
        rightRotate.setProgress((int) (EqualizerManager.getInstance().getRightBalance() * rightRotate.getMax()));
        volumeBoostBox.setSelected(EqualizerManager.getInstance().isVolumeBoostEnabled());
        balanceBox.setSelected(EqualizerManager.getInstance().isBalanceEnabled());

        // Runs after reverbPanel is assigned, so the null check inside refreshReverb passes and
        // the reverb label is filled in.
        refreshReverb();

        // 只在首次创建时设置
        if (savedInstanceState == null) {
            ActivityHelper.setStatusBarTheme(this, false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_equalizer;
    }

    @Override
    public void onClick(View v) {
        // The three click targets share one switch. The effect image falls through into the shared
        // case unless it is selected, and inside that case the id decides between the effect menu
        // and the reverb panel.
        switch (v.getId()) {
            case R.id.equalizer_back:
                onBackPressed();
                break;
            case R.id.equalizer_type_image:
                // The image is selected only when updateEffectName got an index below 2. In that
                // case a tap resets the reverb panel and stops. Otherwise it falls through and
                // opens the effect menu.
                if (typeImage.isSelected()) {
                    reverbPanel.reset();
                    break;
                }
            case R.id.equalizer_reverb_layout:
            case R.id.equalizer_type_layout:
                // The effect image and the type layout both open the effect menu anchored on
                // typeLayout; only the reverb layout opens the reverb panel.
                if (v.getId() == R.id.equalizer_type_image || v.getId() == R.id.equalizer_type_layout) {
                    effectMenu.show(typeLayout);
                } else {
                    reverbPanel.show();
                }
                break;
        }
    }

    /**
     * 主题改变事件
     */
    @Subscribe
    @Override
    public void onThemeChanged(Theme config) {
        super.onThemeChanged(config);

        // Runs after the base theme handling so that this screen always ends up with a non-light
        // status bar, whatever the base class set.
        StatusBarUtil.setLightStatusBar(this, false);
    }


    /**
     * VolumeChangedEvent
     * 音量改变事件
     */
    @Subscribe
    public void onVolumeProgressChanged(VolumeChangedEvent event) {
        volumeSeek.setProgress(event.getVolume());
    }

    @Override
    public void updateEffectName(String name, int index) {
        typeText.setText(name);
        if (index < 2) {
            typeImage.setSelected(true);
            typeImage.setImageResource(R.drawable.vector_equalizer_save);
        } else {
            typeImage.setSelected(false);
            // Indexes above ICONS.length+1 fall back to the custom-effect icon. For example, with
            // 10 icons, index 11 reads ICONS[9] and index 12 gets the custom icon.
            typeImage.setImageResource(index > EffectMenu.ICONS.length + 1 ? R.drawable.vector_effect_defined : EffectMenu.ICONS[index - 2]);
        }
    }

    @Override
    public void onEffectSelectionChanged(EffectMenu menu, Effect ef, boolean userInteraction) {
        reverbPanel.applyEffect(ef, userInteraction);
    }

    @Override
    public void updateReverbText(int preset) {
        String[] strings = getResources().getStringArray(R.array.equize_reverb);
        // The preset is used directly as an index into the string array, so a value outside the
        // array throws.
        reverbText.setText(strings[preset]);
    }

    public void refreshReverb() {
        if (reverbPanel != null) {
            updateReverbText(EqualizerManager.getInstance().getReverb());
        }
    }

    @Override
    public void onEffectApplied(EffectMenu m, Effect ef) {
        // Setting the static flag makes the next applyEffectToBands animate the sliders. That
        // method clears the flag after one pass, so only effects applied from the menu animate.
        SeekBar.animateNext = true;
        updateEffectName(ef.getName(), ef.getIndex());
        applyEffectToBands(ef);
    }


    @Override
    public void interpretTag(Theme config, Object tag, View view) {
        // Styles themed views by their tag string, using the current theme color. Tags that match
        // no branch are ignored.
        if ("equalizerToggleButton".equals(tag)) {
            ((EqualizerToggleButton) view).setSelectColor(config.getThemeColor());
        } else if ("equalizerSeekBar".equals(tag)) {
            int radius = DensityUtils.dp2px(this, 4);
            SeekBar seekBar = (SeekBar) view;
            // The thumb overlay uses the theme color when enabled and dark gray when disabled. The
            // "equalizerSeekBar1" branch below keeps the theme color in both states.
            seekBar.setThumbOverlayColor(SelectorUtils.createEnabledStateList(config.getThemeColor(), 0xff4d4d4d));
            seekBar.setProgressDrawable(createSeekBarDrawable(0x61686868, config.getThemeColor(), radius));
        } else if ("equalizerSeekBar1".equals(tag)) {
            int radius = DensityUtils.dp2px(this, 4);
            SeekBar seekBar = (SeekBar) view;
            seekBar.setThumbOverlayKeepEnabledColor(SelectorUtils.createEnabledStateList(config.getThemeColor(), config.getThemeColor()));
            seekBar.setProgressDrawable(createSeekBarDrawable(0x61686868, config.getThemeColor(), radius));
        } else if ("equalizerSaveImage".equals(tag)) {
            if (view instanceof ImageView)
                ImageViewCompat.setImageTintList((ImageView) view, SelectorUtils.createColorStateList(0xffffffff, config.getThemeColor(), 0xff808080));
            else if (view instanceof TextView) {
                ((TextView) view).setTextColor(SelectorUtils.createColorStateList(0xffffffff, config.getThemeColor(), 0xff808080));
            }
        } else if ("equalizerRotateView".equals(tag)) {
            RotateCircleView rotateCircleView = (RotateCircleView) view;
            rotateCircleView.setProgressColor(config.getThemeColor());
        }
    }

    @Override
    public void onSelectChanged(SelectBox box, boolean change, boolean selected) {
        // The box identity picks the group, and any other box is treated as the main equalizer
        // toggle. Views always follow the selected state, but the manager is written only when
        // change is true.
        if (volumeBoostBox == box) {
            setVolumeBoostEnabled(selected);
            if (change) EqualizerManager.getInstance().setVolumeBoostEnabled(selected, true);
        } else if (balanceBox == box) {
            setBalanceEnabled(selected);
            if (change) EqualizerManager.getInstance().setBalanceEnabled(selected, true);
        } else {
            setEffectVisible(selected);
            if (change) EqualizerManager.getInstance().setEqualizerEnabled(selected, true);
        }
    }

    @Override
    public void applyEffectToBands(Effect effect) {
        for (int i = 0; i < seekBars.size(); i++) {
            SeekBar seekBar = seekBars.get(i);
            // Maps a band level to a slider position: level*0.5/1500+0.5 gives a fraction, with
            // 1500→1.0, 0→0.5 and -1500→0.0. For example, level 600 gives 0.2+0.5 = 0.7, which is
            // 21 on a max of 30.
            int progress = (int) ((effect.getBandLevel(i) * 0.5f / 1500 + 0.5f) * seekBar.getMax());
            if (SeekBar.animateNext) {
                seekBar.setProgressAnimation(progress);
            } else {
                seekBar.setProgress(progress);
            }
        }
        // Clears the one-shot animation flag, so later programmatic updates jump straight to their
        // value.
        SeekBar.animateNext = false;
    }

    @Override
    public void onRotateChanged(RotateCircleView view, int progress) {
        // Converts dial progress to a fraction of its max; for example, 25 of 100 gives 0.25. Bass
        // and virtualizer pass an extra true flag, while the balance setters take only the
        // fraction.
        float degree = (float) progress / view.getMax();
        if (view == bassRotate) {
            EqualizerManager.getInstance().setBass(degree, true);
        } else if (view == virtualRotate) {
            EqualizerManager.getInstance().setVirtualizer(degree, true);
        } else if (view == leftRotate) {
            EqualizerManager.getInstance().setLeftBalance(degree);
        } else if (view == rightRotate) {
            EqualizerManager.getInstance().setRightBalance(degree);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The scroll view may not intercept the touch while a drag runs, and may again once it
        // stops.
        setScrollDisallow(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        setScrollDisallow(false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags write back. Programmatic setProgress calls from initViews, the volume
        // event and applyEffectToBands are ignored here, so they do not feed back into the
        // manager.
        if (fromUser) {
            float degree = (float) progress / seekBar.getMax();
            if (seekBar == volumeSeek) {
                VolumeController.getInstance().setVolume(degree);
            } else if (seekBar == volumeBoostSeek) {
                EqualizerManager.getInstance().setVolumeBoost(degree, true);
            } else {
                // Any slider that is neither volume nor boost is taken to be a band slider and
                // must carry an int tag. After the level is set, the name is refreshed with index
                // -1, which switches the image to its save state.
                int index = (int) seekBar.getTag(R.id.selected_view);
                EqualizerManager.getInstance().setBandLevel(index, degree);
                updateEffectName(EqualizerManager.getInstance().getEffect().getName(), -1);
            }
        }
    }

    /**
     * Builds a two-layer drawable: a rounded background, and a state-list progress layer that is
     * gray when disabled and progressColor when enabled.
     */
    public Drawable createSeekBarDrawable(int backgroundColor, int progressColor, int cornerRadius) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setCornerRadius(cornerRadius);
        GradientDrawable disabledProgress = new GradientDrawable();
        disabledProgress.setCornerRadius(cornerRadius);
        disabledProgress.setColor(0xff808080);
        GradientDrawable progress = new GradientDrawable();
        progress.setCornerRadius(cornerRadius);
        progress.setColor(progressColor);
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(SelectorUtils.STATE_DISABLED, disabledProgress);
        stateListDrawable.addState(SelectorUtils.STATE_ENABLED, progress);
        LayerDrawable seekBarDrawable = new LayerDrawable(new Drawable[]{background, stateListDrawable});
        // The layers are tagged with the platform background and progress ids, so code that looks
        // layers up by id finds them.
        seekBarDrawable.setId(0, android.R.id.background);
        seekBarDrawable.setId(1, android.R.id.progress);
        return seekBarDrawable;
    }

    private void setEffectVisible(boolean visible) {
        ViewUtils.setViewEnabled(typeLayout, visible);
        // Disables the effect selector and the whole band-slider parent together when the
        // equalizer is off.
        ViewUtils.setViewEnabled(getContentView().findViewById(R.id.equalizer_seek_parent), visible);
    }

    private void setBalanceEnabled(boolean enabled) {
        leftRotate.setEnabled(enabled);
        rightRotate.setEnabled(enabled);
        leftText.setEnabled(enabled);
        rightText.setEnabled(enabled);
    }

    private void setVolumeBoostEnabled(boolean volumeBoostEnabled) {
        volumeBoostSeek.setEnabled(volumeBoostEnabled);
    }

    private void setScrollDisallow(boolean stop) {
        scrollView.requestDisallowInterceptTouchEvent(stop);
    }
}
