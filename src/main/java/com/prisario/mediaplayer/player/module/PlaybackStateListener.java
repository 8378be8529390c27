/*
 * Reacts to ApplicationHolder lifecycle events. It counts open activities plus the running
 * playback service, switches the player's system hooks on when that count first reaches 1 and off
 * when it returns to 0, and saves playback progress on event type 5. Every event refreshes desktop
 * lyrics visibility. lastState holds the previous count between calls.
 */
package com.prisario.mediaplayer.player.module;

import com.prisario.mediaplayer.equalizer.Equalizer2;
import com.prisario.mediaplayer.service.MusicPlayService;
import com.prisario.music.model.lrc.desk.DeskLrcManager;
import com.lb.library.ApplicationHolder;

import app.media.sync.MediaScanManager;
import app.overlay.MusicPreferences;

/**
 * 播放状态监听器
 */
public class PlaybackStateListener implements ApplicationHolder.StateListener {
    //最后一次的状态
    private int lastState;

    /**
     * @param event 事件实体
     */
    @Override
    public void onStateChanged(ApplicationHolder.StateEvent event) {
        // Types 1, 6, 7 and 8 recount activity count plus the running service. Crossing 0 to 1
        // starts the headset, button, shake, scan and screen-on hooks, and 1 to 0 tears the first
        // four down.
        switch (event.getType()) {
            case 1:
            case 6:
            case 7:
            case 8:
                // Example: one activity plus the running service gives 2; closing that activity
                // drops the count to 1, which is no transition because lastState was 2. A jump
                // straight from 0 to 2 also registers nothing.
                int state = event.getActivityCount() + (MusicPlayService.isRunning() ? 1 : 0);
                if (lastState == 0 && state == 1) {
                    AudioHelper.getInstance().registerMediaButton();//注册耳机按钮事件
                    ShakeDetector.getInstance().setEnabled(MusicPreferences.getInstance().isShakeChangeMusic());//是否开启摇晃改变歌曲
                    HeadsetPlugController.getInstance().register();
                    MediaScanManager.getInstance().register(ApplicationHolder.getInstance().getApplication());
                    ScreenOnManager.getInstance().init();
                } else if (lastState == 1 && state == 0) {
                    ShakeDetector.getInstance().setEnabled(false);
                    HeadsetPlugController.getInstance().unregister();
                    AudioHelper.getInstance().unregisterMediaButton();
                    AudioHelper.getInstance().abandonFocus();//取消听音乐的焦点
                    MediaScanManager.getInstance().unregister(ApplicationHolder.getInstance().getApplication());
                    Equalizer2.getInstance().release();
                    PlayerListenerHub.getInstance().release();
                }
                lastState = state;
                //设置是否显示桌面歌词
                DeskLrcManager.getInstance().updateHideState(event.getVisibleCount() < 1 && event.getRunningCount() > 0);
                break;
            case 5:
                //记录播放的音乐进度
                if (event.getVisibleCount() == 0 && MusicPlayService.isRunning()) {
                    // Progress is saved only when nothing is visible and the service runs, keyed
                    // by the current item's media id together with the player index.
                    MusicPreferences.getInstance().setMusicProgress(AudioController.getInstance().getCurrentItem().getMediaId(), AudioController.getInstance().getPlayerIndex());
                }
                DeskLrcManager.getInstance().updateHideState(event.getVisibleCount() < 1 && event.getRunningCount() > 0);
                break;
            default:
                DeskLrcManager.getInstance().updateHideState(event.getVisibleCount() < 1 && event.getRunningCount() > 0);

        }
    }
}
