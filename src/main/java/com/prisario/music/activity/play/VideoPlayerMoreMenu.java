/*
 * Shows a settings panel over the video player: volume and brightness sliders, sleep-timer and
 * display-ratio choice groups, and a five-column grid of ten action tiles. setupLayout builds the
 * panel from the portrait or landscape layout, and it rebuilds only when the orientation value
 * changes. The volume slider covers twice the device maximum, and its upper half drives the
 * Equalizer2 boost; updateVolumeProgress converts back the other way. Each tile reads its title
 * and icon from the parallel titleIds and iconIds arrays by position. Taps on the backdrop, the
 * outside area of a tile or some tiles call activity.onBackPressed to close the panel.
 */
package com.prisario.music.activity.play;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.equalizer.Equalizer2;
import com.prisario.mediaplayer.model.video.BrightnessOverlay;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.player.module.AudioHelper;
import com.prisario.mediaplayer.player.module.PlayerListenerHub;
import com.prisario.mediaplayer.view.commen.SeekBar2;
import com.prisario.mediaplayer.view.commen.SingleSelectGroup;
import com.prisario.mediaplayer.view.commen.TimePickerDialog;
import com.prisario.mediaplayer.view.commen.VolumeSeekBar;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtil;
import com.lb.library.dialog.DialogUtils;

import app.theme.ThemeManager2;
import java.util.Locale;
import app.player.bass.AudioTrackInfo;
import app.player.bass.SurfaceOutput;
import app.playmode.PlayModeHelper;
import app.wrap.value.IntHolder;
import app.overlay.DialogBuilder;
import app.overlay.MusicPreferences;
import app.overlay.VideoTransformer;
import app.dialog.CommonDialog;
import app.media.dialog.action.ActionParams;
import app.intent.UiUtils;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class VideoPlayerMoreMenu extends BaseFragment implements View.OnClickListener, SeekBar2.SeekBarChangeListener, SingleSelectGroup.OnSingleSelectListener, VolumeSeekBar.OnSeekBarChangeListener {

    /**
     * Read once, when the class loads; it is the boundary between the real system volume and the
     * boost range on the volume slider.
     */
    private static final int maxVolume = AudioHelper.getInstance().getMaxVolume();

    /**
     * -1 matches no Configuration orientation, so the first setupLayout call always builds the
     * views; after that the field holds the orientation last built.
     */
    private int orientation = -1;

    private VolumeSeekBar volumeSeekBar;
    private SeekBar2 brightnessSeekBar;
    private SingleSelectGroup sleepGroup, ratioGroup;
    private ScrollView scrollView;
    private RecyclerView recyclerView;
    private MoreAdapter adapter;
    /**
     * One volume key step is a fifteenth of the maximum: for example 15 gives 1 and 30 gives 2. If
     * the maximum is below 15, integer division gives 0, and setupLayout raises it to 1.
     */
    private int seekStep = maxVolume / 15;

    /**
     * Parallel to iconIds: index i of both arrays describes grid tile i, and onClick in
     * MoreItemHolder switches on the same index.
     */
    private final int[] titleIds = new int[]{
            R.string.player_audio_text,
            R.string.subtitle,
            R.string.slidingmenu_theme_night,
            R.string.equalizer,
            R.string.player_loop_text,
            R.string.player_ab_repeat,
            R.string.player_select_audio_text,
            R.string.cl_mirror,
            R.string.video_delete,
            R.string.share
    };

    private final int[] iconIds = new int[]{
            R.drawable.video_ic_player_audio,
            R.drawable.vector_subtitle,
            R.drawable.video_ic_player_night_mode,
            R.drawable.video_vector_left_eq,
            R.drawable.video_ic_player_loop,
            R.drawable.video_ic_player_ab_repeat,
            R.drawable.video_ic_player_select_audio,
            R.drawable.video_ic_player_mirror,
            R.drawable.video_ic_player_delete,
            R.drawable.vector_editor_share
    };

    @Override
    protected int getLayoutId() {
        return R.layout.video_layout_player_menu;
    }

    @Override
    protected void initViews(View contentView, LayoutInflater inflater, Bundle savedInstanceState) {
        // The orientation is read here because setupLayout uses it to pick the landscape or
        // portrait layout.
        int orientation = activity.getResources().getConfiguration().orientation;
        setupLayout(orientation);
    }

    private void setupLayout(int orientation) {
        // Before the fragment's view exists there is nothing to fill, so the call is ignored.
        if (rootView == null) {
            return;
        }

        // A configuration change that keeps the same orientation leaves the existing views,
        // listeners and slider positions in place.
        if (this.orientation == orientation)
            return;

        // Keeps adjustVolume from stepping by zero when maxVolume is below 15.
        if (seekStep < 1)
            seekStep = 1;

        rootView.findViewById(R.id.video_player_more_fragment).setOnClickListener(this);

        // Recorded before the rebuild, so the guard above skips the next call that has the same
        // orientation.
        this.orientation = orientation;
        boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        ((ViewGroup) rootView).removeAllViews();
        // Inflating with a non-null parent attaches the layout to rootView and returns rootView,
        // so the lookups below search the whole panel.
        View contentView = activity.getLayoutInflater().inflate(isLandscape ? R.layout.layout_player_menu_landscape : R.layout.layout_player_menu_protrait, (ViewGroup) rootView);

        FrameLayout rootViewFrameLayout = contentView.findViewById(R.id.more_root_view);
        FrameLayout.LayoutParams rootViewLayoutParams = (FrameLayout.LayoutParams) rootViewFrameLayout.getLayoutParams();
        if (isLandscape) {
            rootView.setBackground(activity.getResources().getDrawable(R.drawable.video_play_more_shape_lr));
            // Landscape swaps the two screen dimensions: for example, if getScreenHeight returns
            // 1080, the panel is 648 px wide and is docked to the right with a 32 dp margin.
            rootViewLayoutParams.width = (int) (ScreenUtils.getScreenHeight(activity) * 0.6);
            rootViewLayoutParams.height = ScreenUtils.getScreenWidth(activity);
            rootViewLayoutParams.rightMargin = DensityUtils.dp2px(activity, 32f);
            rootViewLayoutParams.gravity = Gravity.RIGHT;
        } else {
            // The 0xCC alpha is about 80% opaque black behind the full-screen portrait panel.
            rootView.setBackgroundColor(0xCC000000);
            rootViewLayoutParams.width = ScreenUtils.getScreenWidth(activity);
            rootViewLayoutParams.height = ScreenUtils.getScreenHeight(activity);
        }
        rootViewFrameLayout.setLayoutParams(rootViewLayoutParams);

        scrollView = contentView.findViewById(R.id.id_scroll_view);
        contentView.findViewById(R.id.more_root_view).setOnClickListener(this);
        contentView.findViewById(R.id.more_view).setOnClickListener(this);

        recyclerView = contentView.findViewById(R.id.recycler_player_more);
        adapter = new MoreAdapter();
        // Five columns for ten tiles give two rows; grid scrolling is turned off so the
        // surrounding ScrollView handles all vertical drags.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 5, RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recyclerView.setAdapter(adapter);

        brightnessSeekBar = contentView.findViewById(R.id.brightness_seekbar);
        brightnessSeekBar.setOnSeekBarChangeListener(this);
        volumeSeekBar = contentView.findViewById(R.id.voice_seekbar);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        sleepGroup = contentView.findViewById(R.id.player_sleep_group);
        sleepGroup.setOnSingleSelectListener(this);
        ratioGroup = contentView.findViewById(R.id.player_ratio_group);
        ratioGroup.setOnSingleSelectListener(this);

        // With a maximum volume of 15 the slider runs from 0 to 30, and positions 16 to 30 mean
        // boost.
        volumeSeekBar.setMax(AudioHelper.getInstance().getMaxVolume() * 2);
        // Goes through updateVolumeProgress so that a device already at full volume shows its
        // current boost as well.
        updateVolumeProgress(IntHolder.of(AudioHelper.getInstance().getVolume()));
        // Screen brightness is a fraction from 0 to 1, scaled to the slider range: 0.5 on a slider
        // with max 100 gives 50.
        brightnessSeekBar.setProgress((int) (brightnessSeekBar.getMax() * BrightnessOverlay.getScreenBrightness(activity)));
        // Selecting an index here is not a user action, but whether it fires onItemSelected
        // depends on SingleSelectGroup.
        sleepGroup.setSelectIndex(getSleepIndex());
        // The index of each ratio option is the activity's display mode value.
        ratioGroup.setSelectIndex(getVideoActivity().getDisplayMode());
    }

    private VideoPlayActivity getVideoActivity() {
        return (VideoPlayActivity) activity;
    }

    /**
     * Maps the timer state to a sleep option: 4 if the sleep timer is on; 10, 30 and 60 minutes
     * give 1, 2 and 3; zero or negative gives 0; any other minute count gives 5, the custom
     * option.
     */
    private int getSleepIndex() {
        if (AudioController.getInstance().isSleepTimerOn())
            return 4;
        int value = PlayerListenerHub.getInstance().getTimerMinutes();
        if (value == 10)
            return 1;
        if (value == 30)
            return 2;
        if (value == 60)
            return 3;
        if (value <= 0)
            return 0;
        return 5;
    }

    /**
     * Opened only from onBeforeSelect for the custom option; the sleep group moves to that option
     * only after OK is pressed.
     */
    private void showSleepDialog() {
        DialogUtils.Params builder = DialogBuilder.createAlertBuilder(activity);
        TimePickerDialog content = new TimePickerDialog(activity);
        builder.background = activity.getResources().getDrawable(R.drawable.dialog_bg_white);
        builder.backgroundColor = Color.WHITE;
        builder.contentView = content.createView();
        builder.title = activity.getString(R.string.player_sleep_select_time_title);
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Whole minutes from now until the picked time, truncated: a time 90,500 ms ahead
                // gives 1. A time already past gives a negative count.
                int minute = (int) ((content.getTime() - System.currentTimeMillis()) / 1000 / 60);
                // Marks the custom option, which onBeforeSelect kept from being chosen directly.
                sleepGroup.setSelectIndex(5);
                // The same reset that onItemSelected does for the preset options, so only the new
                // timer stays active.
                MusicPreferences.getInstance().setAfterTimerOperation(0);
                MusicPreferences.getInstance().setTimerAfterPlay(false);
                AudioController.getInstance().cancelSleepTimer();
                PlayerListenerHub.getInstance().startTimer(activity, minute);
                dialog.dismiss();
            }
        };
        DialogUtils.show(activity, builder);
    }

    @Override
    public void onProgressChanged(VolumeSeekBar seekBar2, int progress, boolean fromUser) {
        int id = seekBar2.getId();
        if (id == R.id.voice_seekbar) {
            if (progress > maxVolume) {
                AudioHelper.getInstance().setVolume(maxVolume);
                Equalizer2.getInstance().setBoost((float) (progress - maxVolume) / maxVolume, true);
                Equalizer2.getInstance().setBoostEnabled(true, true);
            } else {
                // Unmutes only when the user drags to a non-zero level while isEqualizerActive
                // reports true; changes made in code leave the mute state as it is.
                if (progress > 0 && AudioController.getInstance().isEqualizerActive() && fromUser)
                    AudioController.getInstance().setMuted(false, true);
                AudioHelper.getInstance().setVolume(progress);
                Equalizer2.getInstance().setBoost(0, true);
                Equalizer2.getInstance().setBoostEnabled(false, true);
            }
        }
    }

    /**
     * Only moves the slider by one seekStep; applying the new volume and keeping it within range
     * are left to VolumeSeekBar and its change callback.
     */
    public void adjustVolume(boolean turnUp) {
        // Turning up always unmutes; turning down unmutes only if the current volume is not
        // already zero.
        if (AudioController.getInstance().isEqualizerActive() && (turnUp || AudioHelper.getInstance().getVolume() != 0)) {
            AudioController.getInstance().setMuted(false, true);
        }

        int volume = volumeSeekBar.getProgress();
        volume = turnUp ? volume + seekStep : volume - seekStep;
        volumeSeekBar.setProgress(volume);
    }

    @Override
    public void onStartTrackingTouch(VolumeSeekBar seekBar2) {
        // Stops the ScrollView from taking over a drag on the slider; onStopTrackingTouch gives
        // the gesture back to it.
        scrollView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onProgressChanged(SeekBar2 seekBar2, int progress, boolean fromUser) {
        // Only user drags write brightness, so the position set in setupLayout does not write its
        // own value back; 50 of max 100 sets 0.5.
        if (fromUser && seekBar2.getId() == R.id.brightness_seekbar)
            BrightnessOverlay.setScreenBrightness(activity, (float) progress / seekBar2.getMax());
    }

    @Override
    public void onStartTrackingTouch(SeekBar2 seekBar2) {
        scrollView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar2 seekBar2) {
        scrollView.requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void onStopTrackingTouch(VolumeSeekBar seekBar2) {
        scrollView.requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public boolean onBeforeSelect(ViewGroup parent, View view, int position) {
        if (sleepGroup == parent) {
            if (position == 5) {
                showSleepDialog();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onItemSelected(ViewGroup parent, View view, int position) {
        switch (parent.getId()) {
            case R.id.player_sleep_group:
                // Every sleep choice first clears the after-timer settings and cancels any running
                // sleep timer, so the options never stack.
                MusicPreferences.getInstance().setAfterTimerOperation(0);
                MusicPreferences.getInstance().setTimerAfterPlay(false);
                AudioController.getInstance().cancelSleepTimer();
                if (position == 0) {
                    // Zero minutes is the "off" option, which getSleepIndex maps back to index 0.
                    PlayerListenerHub.getInstance().startTimer(activity, 0);
                } else if (position == 1) {
                    PlayerListenerHub.getInstance().startTimer(activity, 10);
                } else if (position == 2) {
                    PlayerListenerHub.getInstance().startTimer(activity, 30);
                } else if (position == 3) {
                    PlayerListenerHub.getInstance().startTimer(activity, 60);
                } else if (position == 4) {
                    // When playback is paused, the activity's overlay progress is refreshed before
                    // the sleep is set for the end of the track.
                    if (!AudioController.getInstance().isPlaying()) {
                        getVideoActivity().updateOverlayProgress();
                    }
                    PlayerListenerHub.getInstance().setSleepAtTrackEnd();
                    ToastUtil.show(activity, R.string.player_sleep_the_end_toast_text);
                }
                break;
            case R.id.player_ratio_group:
                // Ratio option 8 closes the panel instead of setting a display mode; every other
                // index is passed as the display mode.
                if (position == 8) {
                    activity.onBackPressed();
                } else {
                    getVideoActivity().applyDisplayMode(position, true, false, false);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // All three container ids are backdrop taps, so each one closes the panel.
        switch (view.getId()) {
            case R.id.more_root_view:
            case R.id.more_view:
                activity.onBackPressed();
                break;
            case R.id.video_player_more_fragment:
                activity.onBackPressed();
                break;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape or portrait rebuild the panel, and setupLayout still skips a rebuild if
        // the orientation has not changed; the theme is applied again on every configuration
        // change.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setupLayout(newConfig.orientation);
        }
        onThemeChanged(ThemeManager2.getInstance().getCurrentTheme());
    }

    /**
     * The inverse of onProgressChanged: at full system volume, a boost of 0.4 with max 15 gives
     * progress 15 + 6 = 21; below the maximum the raw level is shown. volumeSeekBar is set only
     * after setupLayout has run.
     */
    public void updateVolumeProgress(IntHolder value) {
        if (value.getValue() == maxVolume) {
            float volumnBoost = Equalizer2.getInstance().getBoost();
            volumeSeekBar.setProgress(maxVolume + (int) (volumnBoost * maxVolume));
        } else {
            volumeSeekBar.setProgress(value.getValue());
        }
    }

    public class MoreAdapter extends RecyclerView.Adapter<MoreItemHolder> {

        @Override
        public void onBindViewHolder(MoreItemHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public MoreItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, because RecyclerView adds the item view itself.
            return new MoreItemHolder(((BaseActivity) activity).getLayoutInflater().inflate(R.layout.layout_item_player_more, parent, false));
        }

        @Override
        public int getItemCount() {
            return titleIds.length;
        }
    }

    /**
     * A holder is reused for different tiles, so the position from the last bind decides which
     * action a click runs.
     */
    public class MoreItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatImageView icon;
        TextView title;
        int position;

        public MoreItemHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.image_player_more_item);
            title = itemView.findViewById(R.id.text_player_more_item);
            // The outside area of a tile closes the panel; the inner root runs the tile's action.
            itemView.findViewById(R.id.outside).setOnClickListener(this);
            itemView.findViewById(R.id.root).setOnClickListener(this);
        }

        /**
         * Tiles 2, 5 and 7 take the theme color when their state is on and white when it is off;
         * tile 4 shows the title and icon of the current play mode instead of the array entries.
         */
        void bind(int position) {
            this.position = position;
            icon.setImageResource(iconIds[position]);
            title.setText(titleIds[position]);
            if (position == 2) {
                title.setTextColor(getVideoActivity().isNightCoverVisible() ? ThemeManager2.getInstance().getCurrentTheme().getThemeColor() : Color.WHITE);
                icon.setColorFilter(new LightingColorFilter(getVideoActivity().isNightCoverVisible() ? ThemeManager2.getInstance().getCurrentTheme().getThemeColor() : Color.WHITE, 1));
            }
            if (position == 4) {
                title.setText(PlayModeHelper.getModeTitle(AudioController.getInstance().getPlayMode()));
                icon.setImageResource(PlayModeHelper.getModeIconWhite(AudioController.getInstance().getPlayMode()));
            }

            if (position == 5) {
                title.setTextColor(AudioController.getInstance().isPrivateMode() ? ThemeManager2.getInstance().getCurrentTheme().getThemeColor() : Color.WHITE);
                icon.setColorFilter(new LightingColorFilter(AudioController.getInstance().isPrivateMode() ? ThemeManager2.getInstance().getCurrentTheme().getThemeColor() : Color.WHITE, 1));
            }

            if (position == 7) {
                title.setTextColor(getVideoActivity().isSubtitleShown() ? ThemeManager2.getInstance().getCurrentTheme().getThemeColor() : Color.WHITE);
                icon.setColorFilter(new LightingColorFilter(getVideoActivity().isSubtitleShown() ? ThemeManager2.getInstance().getCurrentTheme().getThemeColor() : Color.WHITE, 1));
            }
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.outside) {
                ((BaseActivity) activity).onBackPressed();
            } else {
                        ActionParams actionParams;
                switch (position) {
                    case 0:
                        // Tile 0 applies the SurfaceOutput.createMirror output to the controller
                        // and starts playback if it was paused.
                        AudioController.getInstance().applyPlayingState(SurfaceOutput.createMirror());
                        if (!AudioController.getInstance().isPlaying()) {
                            AudioController.getInstance().startPlayback();
                        }
                        break;
                    case 1:
                        // Tile 1 acts only when there is a current item and it is valid; otherwise
                        // it shows a toast and the panel stays open.
                        if (AudioController.getInstance().getCurrentItem() == null || !AudioController.getInstance().getCurrentItem().isValid()) {
                            ToastUtil.show(activity, R.string.unsupport_media_file);
                        } else {
                            ((BaseActivity) activity).onBackPressed();
                            getVideoActivity().stopOverlayTimer();
                        }
                        break;
                    case 2:
                        // After the night cover is toggled, the tile is rebound so bind can
                        // recolor it.
                        getVideoActivity().toggleNightCover();
                        adapter.notifyItemChanged(position);
                        break;
                    case 3:
                        ((BaseActivity) activity).onBackPressed();
                        getVideoActivity().refreshOverlay();
                        break;
                    case 4:
                        // Moves to the next play mode, shows the new mode's title in a toast, and
                        // rebinds the tile so its title and icon follow.
                        AudioController.getInstance().setPlayMode(PlayModeHelper.getNextMode());
                        ToastUtil.show(activity, PlayModeHelper.getModeTitle(AudioController.getInstance().getPlayMode()));
                        adapter.notifyItemChanged(position);
                        break;
                    case 5:
                        // If private mode is on, it is turned off and the overlay is disabled; if
                        // it is off, only the overlay is enabled here.
                        if (AudioController.getInstance().isPrivateMode()) {
                            AudioController.getInstance().setPrivateMode(false);
                            getVideoActivity().setOverlayEnabled(false);
                        } else {
                            getVideoActivity().setOverlayEnabled(true);
                        }
                        adapter.notifyItemChanged(position);
                        ((BaseActivity) activity).onBackPressed();
                        break;
                    case 6:
                        DialogUtils.Params optionBuilder = DialogBuilder.createOptionBuilder(activity);
                        optionBuilder.title = ((BaseActivity) activity).getString(R.string.player_select_audio_text);
                        final List<String> items = new ArrayList<String>();
                        final AudioTrackInfo audioTrackInfo;
                        // desc numbers the tracks from 1 in the labels; defaultSelect is replaced
                        // by the selected index before the dialog is shown.
                        int defaultSelect = 0,desc=0;
                        audioTrackInfo = AudioController.getInstance().getPlaybackSettings();
                        int length =  audioTrackInfo.getTrackCount();
                        // With no audio tracks, a toast is shown and no dialog opens.
                        if(length <= 0){
                            ToastUtil.show(activity, getString(R.string.select_audio_none));
                            break;
                        }
                        for (int i = 0; i < length; i++) {
                            // Each label is the numbered track string followed by the language
                            // name that Locale finds for the track's language code; "und" is used
                            // if that name is null.
                            final String lang = new Locale(audioTrackInfo.getTrackInfo(i).getLanguage())
                                    .getDisplayLanguage();
                            items.add((((BaseActivity) activity).getString(R.string.select_audio_audio, "" + ++desc)) + (lang != null ? lang : "und") );
                        }
                        optionBuilder.items = items;
                        optionBuilder.itemClickListener = new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                                DialogUtils.dismissAll();
                                // Closes every dialog first, then passes the key of the chosen
                                // track to the controller.
                                AudioController.getInstance().setPlayerPosition(audioTrackInfo.getTrackKey(index));
                            }
                        };
                        // The option list opens with the current track checked.
                        defaultSelect = audioTrackInfo.getSelectedIndex();
                        optionBuilder.checkedIndex = defaultSelect;
                        DialogUtils.show(activity, optionBuilder);
                        break;
                    case 7:
                        // Tile 7 flips the subtitle-shown flag, passes the new value to
                        // VideoTransformer.flipVideoView for the texture view, and then rebinds
                        // the tile to update its color.
                        boolean showSubtitle = !getVideoActivity().isSubtitleShown();
                        getVideoActivity().setSubtitleShown(showSubtitle);
                        VideoTransformer.flipVideoView(getVideoActivity().getTextureView(), showSubtitle);
                        adapter.notifyItemChanged(position);
                        break;
                    case 8:
                        // Records whether playback was running before pausing it, then opens
                        // CommonDialog in mode 1 for the current item.
                        getVideoActivity().setAudioOnly(AudioController.getInstance().isPlaying());
                        AudioController.getInstance().pausePlayback();
                        actionParams = new ActionParams();
                        actionParams.setItem(AudioController.getInstance().getCurrentItem());
                        CommonDialog.newInstanceWithData(1, actionParams)
                                .show(((BaseActivity) activity).getSupportFragmentManager(), null);
                        break;
                    case 9:
                        // Tile 9 does nothing without a current item; a flagged item gets a toast,
                        // and any other item goes to UiUtils.shareItem.
                        MediaItem item = AudioController.getInstance().getCurrentItem();
                        if (item == null)
                            break;
                        if (item.isFlagged()) {
                            ToastUtil.show(activity, R.string.unsupport_media_file);
                        } else {
                            UiUtils.shareItem(activity, item);
                        }
                    default:
                        break;
                }
            }
        }
    }

}
