/*
 * Status strip over the video that shows remaining time, a clock and the battery, each switched on
 * or off in PlayerPrefs. While attached it receives battery-changed broadcasts and progress events
 * from the bus. Each progress event refreshes the remaining time and the clock and reapplies
 * visibility. Each battery broadcast sets the percentage text and picks an icon by tens of
 * percent. On screens with a notch the strip is inset by the status bar height on both sides.
 */
package com.prisario.mediaplayer.model.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.lb.library.ScreenUtils;
import com.lb.library.TimeUtil;
import com.squareup.otto.Subscribe;
import app.event.EventBus;
import app.wrap.value.IndexHolder;
import app.overlay.FormatUtils;
import app.overlay.PlayerPrefs;
import app.overlay.VideoTransformer;
import lib.base.media.util.notch.NotchHelper;
import lib.base.media.util.notch.NotchHelperFactory;

import video.player.mediaplayer.hdvideoplayer.R;

public class VideoDisplayView extends FrameLayout {

    private VideoPlayActivity activity;
    private TextView timeText;
    private TextView remainingText;
    private ImageView batteryImage;
    private TextView batteryText;
    private LinearLayout rootLayout;
    private BatteryReceiver batteryReceiver = null;

    public VideoDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (VideoPlayActivity) context;
        inflate(context, R.layout.layout_video_display_view, this);
        rootLayout = (LinearLayout) findViewById(R.id.display_root_layout);
        NotchHelper statusBarHelp = NotchHelperFactory.getInstance().getHelper();
        // The helper from the factory is checked for null before asking whether the screen has a
        // notch.
        if (statusBarHelp != null && statusBarHelp.hasNotch(activity)) {
            LayoutParams layoutParams = (LayoutParams) rootLayout.getLayoutParams();
            // Both margins get the status bar height, so the inset holds whichever side the notch
            // is on.
            layoutParams.leftMargin = ScreenUtils.getStatusBarHeight(context);
            layoutParams.rightMargin = ScreenUtils.getStatusBarHeight(context);
            rootLayout.setLayoutParams(layoutParams);
        }
        remainingText = (TextView) findViewById(R.id.remaining_text);
        batteryText = (TextView) findViewById(R.id.battery_text);
        batteryImage = (ImageView) findViewById(R.id.battery_image);
        timeText = (TextView) findViewById(R.id.time_text);
        VideoTransformer.setLayoutGravity(rootLayout, true);
        // Created once here, then registered on every attach and unregistered on every detach.
        batteryReceiver = new BatteryReceiver();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Refreshes once from the current position, so the texts are correct before the first
        // progress event arrives.
        onMusicProgressChanged(IndexHolder.of(AudioController.getInstance().getPlayerIndex()));
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the last battery
        // state right away and the percentage shows without waiting for a change.
        activity.registerReceiver(batteryReceiver, batteryFilter);
        EventBus.getInstance().register(this);
    }

    /**
     * Unregisters the receiver and the bus registration made on attach.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        activity.unregisterReceiver(batteryReceiver);
        EventBus.getInstance().unregister(this);
    }

    @Subscribe
    public void onMusicProgressChanged(IndexHolder holder) {
        if (PlayerPrefs.getInstance().isShowRemaining()) {
            // Remaining time is the length minus position, for example
            // 600000 - 150000 shows "-" with 450000 ms formatted.
            remainingText.setText("-" + FormatUtils.formatDuration(AudioController.getInstance().getCurrentItem().getDuration() - holder.getIndex()));
            remainingText.setVisibility(VISIBLE);
            // Battery text is made visible here as well, but the battery check below sets its
            // final visibility.
            batteryText.setVisibility(VISIBLE);
        } else {
            remainingText.setVisibility(GONE);
        }

        if (PlayerPrefs.getInstance().isShowCurrentTime()) {
            // The clock text changes only when a progress event arrives; it has no timer of its
            // own.
            timeText.setText(TimeUtil.formatDate(System.currentTimeMillis(), "HH:mm"));
            timeText.setVisibility(VISIBLE);
        } else {
            timeText.setVisibility(GONE);
        }

        if (PlayerPrefs.getInstance().isShowBattery()) {
            batteryText.setVisibility(VISIBLE);
            batteryImage.setVisibility(VISIBLE);
        } else {
            batteryText.setVisibility(GONE);
            batteryImage.setVisibility(GONE);
        }
    }

    /**
     * An inner class, so it can write to the enclosing view's battery text and icon directly.
     */
    class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // A missing level defaults to 0 and a missing scale to 100; level 45 of scale 50
                // gives 90%.
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                // Any value other than 0 counts as charging, including the -1 default used when
                // the extra is absent.
                boolean isCharging = (plugged != 0);
                int percent = (level * 100) / scale;

                batteryText.setText(percent + "%");
                updateBatteryIcon(percent, isCharging);
            }
        }
    }

    private void updateBatteryIcon(int percent, boolean isCharging) {
        // Integer division groups percent by tens: 0 to 19 share the 10 icon, 25 gives the 20 icon
        // and 100 gives full; values outside 0 to 109 match no case and keep the current icon.
        switch (percent / 10) {
            case 0:
            case 1:
                batteryImage.setImageResource(isCharging ? R.drawable.ic_battery_charging_10 : R.drawable.ic_battery_10);
                break;
            case 2:
                batteryImage.setImageResource(isCharging ? R.drawable.ic_battery_charging_20 : R.drawable.ic_battery_20);
                break;
            case 3:
                batteryImage.setImageResource(isCharging ? R.drawable.ic_battery_charging_30 : R.drawable.ic_battery_30);
                break;
            case 4:
                batteryImage.setImageResource(isCharging ? R.drawable.ic_battery_charging_40 : R.drawable.ic_battery_40);
                break;
            case 5:
                batteryImage.setImageResource(isCharging ? R.drawable.ic_battery_charging_50 : R.drawable.ic_battery_50);
                break;
            case 6:
                batteryImage.setImageResource(isCharging ? R.drawable.ic_battery_charging_60 : R.drawable.ic_battery_60);
                break;
            case 7:
                batteryImage.setImageResource(isCharging ? R.drawable.ic_battery_charging_70 : R.drawable.ic_battery_70);
                break;
            case 8:
                batteryImage.setImageResource(isCharging ? R.drawable.ic_battery_charging_80 : R.drawable.ic_battery_80);
                break;
            case 9:
                batteryImage.setImageResource(isCharging ? R.drawable.ic_battery_charging_90 : R.drawable.ic_battery_90);
                break;
            case 10:
                batteryImage.setImageResource(isCharging ? R.drawable.ic_battery_charging_full : R.drawable.ic_battery_full);
                break;
        }
    }

}
