/*
 * Wraps the system AudioManager for the music stream behind a lazily created singleton. It
 * requests and abandons audio focus, stops and resumes playback through AudioController when focus
 * changes, steps, sets and mutes the volume, and registers the media button receiver.
 * requestFocus, onAudioFocusChange and setAutoPlayIfFocus share autoPlayIfFocus and
 * lastFocusLossTime. A delayed grant, or a loss while playing, arms an auto-resume that a focus
 * gain within five minutes consumes. Volume changes are posted as IntHolder events on EventBus,
 * and a receiver for the system volume broadcast stays registered only while a
 * VolumeChangeListener is added.
 */
package com.prisario.mediaplayer.player.module;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.prisario.mediaplayer.service.MediaButtonReceiver;
import com.lb.library.ApplicationHolder;
import com.lb.library.Logger;
import com.lb.library.SdkUtil;
import com.lb.library.thread.DelayExecutor;

import app.event.EventBus;
import app.wrap.value.IntHolder;
import app.player.bass.MediaPlayerListener;
import app.overlay.PlayerPrefs;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 声音模块
 */
public class AudioHelper implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Created lazily by getInstance from the application, not from any caller's context.
     */
    @SuppressLint("StaticFieldLeak")
    private static AudioHelper sInstance;
    private AudioManager audioManager; //系统音频管理
    private ComponentName mediaButtonComponent; //耳机按钮事件接收器名称
    private final List<VolumeChangeListener> listeners; //音量监听器
    private Handler volumeHandler; // 音量改变处理器

    //记下自动播放标记时的时间，5分钟内重新获得焦点才自动播放
    private long lastFocusLossTime;
    //是否失去焦点时自动播放，用于失去焦点时暂停后
    private boolean autoPlayIfFocus = false;
    //是否注册的耳机按钮事件
    private boolean mediaButtonRegistered = false;
    //保存音量值
    private int savedVolume;
    //音量通知广播接收器
    private VolumeChangeReceiver volumeReceiver;

    private AudioHelper(Context context) {
        //初始化系统音频管理实例
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mediaButtonComponent = new ComponentName(context.getPackageName(), MediaButtonReceiver.class.getName());
        listeners = new ArrayList<>();
    }

    /**
     * 模仿音量条，监听下音量变化
     */
    private void updateVolumeReceiver() {
        // The receiver lives exactly as long as the listener list is non-empty: the first add
        // registers it and removing the last listener unregisters it, so both paths must go
        // through this method.
        if (listeners.isEmpty()) {
            if (volumeReceiver != null) {
                ApplicationHolder.getInstance().getApplication().unregisterReceiver(volumeReceiver);
                volumeReceiver = null;
            }
        } else {
            if (volumeReceiver == null) {
                volumeReceiver = new VolumeChangeReceiver();
                IntentFilter filter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
                ApplicationHolder.getInstance().getApplication().registerReceiver(volumeReceiver, filter);
            }
        }
    }

    /**
     * 单例
     *
     * @return AudioHelper
     */
    public static AudioHelper getInstance() {
        if (sInstance == null) {
            synchronized (AudioHelper.class) {
                if (sInstance == null) {
                    sInstance = new AudioHelper(ApplicationHolder.getInstance().getApplication());
                }
            }
        }
        return sInstance;
    }

    /**
     * 放弃音频焦点
     */
    public void abandonFocus() {
        //取消听音乐的焦点
        audioManager.abandonAudioFocus(this);
    }


    /**
     * 添加 音量变化监听器
     *
     * @param listener 音量变化监听器
     */
    public void addListener(VolumeChangeListener listener) {
        // Listeners are compared with equals, so adding the same one twice is ignored and one
        // removeListener call is enough to drop it.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            updateVolumeReceiver();
        }
    }


    /**
     * 调节音量大小
     * adjustDirection :是增大（AudioManager.ADJUST_RAISE）
     * 还是减小(AudioManager.ADJUST_LOWER)
     * 还有不改变（AudioManager.ADJUST_SAME ）表示不调节
     * streamType 表示哪个类型的音量
     * 例如 STREAM_RING 响铃
     * STREAM_ALARM  闹钟
     * STREAM_MUSIC 媒体声音
     * * flag 表示要不要显示提示SHOW_UI
     */
    public void adjustVolume(boolean raise) {
        // Asks the system to step the music stream one notch in the given direction and show the
        // volume panel.
        audioManager.adjustSuggestedStreamVolume(raise ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER,
                AudioManager.STREAM_MUSIC, AudioManager.FLAG_SHOW_UI);
        // The current level is read only when this task runs, 500 ms after the step, and is then
        // posted on EventBus wrapped in an IntHolder.
        DelayExecutor.schedule("EventVolume", new Runnable() {
            @Override
            public void run() {
                EventBus.getInstance().post(new IntHolder(getVolume()));
            }
        }, 500L);
    }

    /**
     * 开始重复音量增加或减少
     *
     * @param raise 是否增加音量
     */
    public void startVolumeRepeat(boolean raise) {
        // The handler is built once on the main looper. Message code 2 means raise and 1 means
        // lower, and each handled message steps once and re-sends the same code 400 ms later, so
        // the loop runs until stopVolumeRepeat clears it.
        if (volumeHandler == null) {
            volumeHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    adjustVolume(msg.what == 2);
                    volumeHandler.sendEmptyMessageDelayed(msg.what, 400);
                }
            };
        } else {
            // Dropping pending messages keeps a second call, for instance one switching direction,
            // from leaving two loops running.
            volumeHandler.removeCallbacksAndMessages(null);
        }
        // One step happens at once and repeating starts after 600 ms: holding for 1.5 s gives
        // steps at 0, 600, 1000 and 1400 ms.
        adjustVolume(raise);
        volumeHandler.sendEmptyMessageDelayed(raise ? 2 : 1, 600);
    }

    /**
     * 结束重复音量增加或减少
     */
    public void stopVolumeRepeat() {
        if (volumeHandler != null) {
            volumeHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 使媒体音量无限制
     */
    public void disableSafeMediaVolume() {
        // 只在Android 9.0之前通过反射调用
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            try {
                // The hidden method is looked up by reflection; any failure, such as it being
                // absent, is swallowed and only printed in debug builds.
                final Method method = AudioManager.class.getDeclaredMethod("disableSafeMediaVolume");
                method.setAccessible(true);
                method.invoke(audioManager);
            } catch (Exception e) {
                if (Logger.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取当前音量大小
     *
     * @return 当前音量大小
     */
    public int getVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * 获取当前音量大小
     *
     * @return 当前音量大小比例
     */
    public float getVolumeRatio() {
        // Example: level 6 of a maximum of 15 gives 0.4; the float cast keeps the division from
        // being integer division, which would give 0.
        return getVolume() / (float) getMaxVolume();
    }

    public int getMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * @return 判断失去焦点时是否自动播放
     */
    public boolean isAutoPlayIfFocus() {
        return autoPlayIfFocus;
    }

    /**
     * 通知音量大小改变
     */
    public void notifyVolumeChanged () {
        for (VolumeChangeListener listener : listeners) {
            if (listener != null) {
                listener.onChanged();
            }
        }
    }

    /**
     * 注册Media按钮
     */
    public void registerMediaButton() {
        // The flag is set only after a successful registration, so a failed attempt leaves it
        // false and the next call tries again.
        if (!mediaButtonRegistered) {
            // Where SdkUtil asks for a refresh, any earlier registration is dropped before
            // registering again.
            if (SdkUtil.needsRefresh()) {
                unregisterMediaButton();
            }
            try {
                //耳机广播接收器
                audioManager.registerMediaButtonEventReceiver(mediaButtonComponent);
                mediaButtonRegistered = true;
            } catch (Exception e) {
                if (Logger.DEBUG) {
                    Log.e("AudioHelper", e.getMessage());
                }
            }

        }
    }

    /**
     * 焦点状态更改监听器回调
     *
     * @param focusChange 焦点改变类型
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

        if (Logger.DEBUG) {
            Log.e("AudioHelper", "onAudioFocusChange:" + focusChange);
        }

        // Auto-resume needs the recorded loss to be under 300,000 ms old: lost at 1,000,000 and
        // regained at 1,200,000 gives 200,000, so playback restarts. The flag is cleared either
        // way.
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            //重新获取焦点
            if (autoPlayIfFocus && SystemClock.elapsedRealtime() - lastFocusLossTime < 5 * 60 * 1000) {
                lastFocusLossTime = 0;
                AudioController.getInstance().startPlayback();
            }
            autoPlayIfFocus = false;
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            //完全/短暂失去焦点时暂停播放器
            MediaPlayerListener mediaPlayer = AudioController.getInstance().getPlaybackStatus();
            //播放器类型为1或2且不在通话中时不暂停
            if (mediaPlayer != null && (mediaPlayer.getPlayerType() == 1 || mediaPlayer.getPlayerType() == 2)
                    && !PlayerPrefs.getInstance().isPhoneCall()) {
                return;
            }
            //记住要重新获得焦点
            if (!autoPlayIfFocus) {
                autoPlayIfFocus = AudioController.getInstance().isPlaying();
                if (autoPlayIfFocus) {
                    lastFocusLossTime = SystemClock.elapsedRealtime();
                }
            }
            AudioController.getInstance().stopPlayback();
        }
        // Any other focus change, such as a duckable transient loss, falls through both branches
        // and only reaches this log.
        if (Logger.DEBUG) {
            Log.e("AudioHelper", "onAudioFocusChange->autoPlayIfFocus:" + autoPlayIfFocus);
        }
    }

    /**
     * 移除音量变化监听器
     *
     * @param listener 音量变化监听器
     */
    public void removeListener(VolumeChangeListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
            updateVolumeReceiver();
        }
    }

    public boolean requestFocus() {

        //请求音频焦点
        int ret = AudioManager.AUDIOFOCUS_REQUEST_FAILED;
        // From API 26, focus is requested with an AudioFocusRequest that accepts a delayed grant;
        // older versions use the stream-based call with this object as listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .build();
            AudioFocusRequest audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(audioAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(this)
                    .build();
            ret = audioManager.requestAudioFocus(audioFocusRequest);
        } else {
            ret = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }

        // Returns true only on an immediate grant; a failure returns false and changes no state.
        boolean needExecutePlayPause = false;
        switch (ret) {
            case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                break;
            // A grant clears any pending auto-resume, so a later AUDIOFOCUS_GAIN does not also
            // call startPlayback.
            case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
                if (autoPlayIfFocus) {
                    autoPlayIfFocus = false;
                }
                needExecutePlayPause = true;
                break;
            // A delayed grant arms auto-resume and stamps the time, so the AUDIOFOCUS_GAIN
            // callback in onAudioFocusChange starts playback if it arrives within five minutes.
            case AudioManager.AUDIOFOCUS_REQUEST_DELAYED:
                if (!autoPlayIfFocus) {
                    autoPlayIfFocus = true;
                    lastFocusLossTime = SystemClock.elapsedRealtime();
                }
                break;
        }
        if (Logger.DEBUG) {
            Log.e("AudioHelper", "requestAudioFocus:" + ret);
        }
        return needExecutePlayPause;
    }

    /**
     * 设置自动播放
     *
     * @param autoPlay 是否自动播放
     */
    public void setAutoPlayIfFocus(boolean autoPlay) {
        // Only the flag changes; the five-minute window is still measured from whatever
        // lastFocusLossTime last recorded.
        autoPlayIfFocus = autoPlay;
    }


    /**
     * 改变静音模式
     *
     * @param ifMute 是否静音
     */
    public void changeVolume(boolean ifMute) {
        int volume;
        if (ifMute) {
            savedVolume = getVolume();
            volume = 0;
        } else {
            // With no saved level, which includes muting an already silent stream, unmute uses 30%
            // of the maximum, truncated: a maximum of 15 gives (int) 4.5 = 4.
            if (savedVolume == 0) {
                savedVolume = (int) (getMaxVolume() * 0.3f);
            }
            volume = savedVolume;
        }
        setVolume(volume);
    }

    /**
     * 设置音量大小
     *
     * @param volume 音量大小
     */
    public void setVolume(int volume) {
        // Every set first runs disableSafeMediaVolume, then writes the level without sound or
        // vibration feedback, and posts the requested value on EventBus rather than re-reading the
        // stream.
        disableSafeMediaVolume();
        audioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                volume,
                AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        EventBus.getInstance().post(new IntHolder(volume));
    }

    /**
     * 设置音量大小
     *
     * @param volumeRatio 音量大小
     */
    public void setVolumeRatio(float volumeRatio) {
        // The product is truncated toward zero: 0.5 of a maximum of 15 is 7.5, set as 7.
        setVolume((int) (volumeRatio * getMaxVolume()));
    }

    /**
     * 取消注册耳机按钮事件
     */
    public void unregisterMediaButton() {
        if (mediaButtonRegistered) {
            // The flag is cleared before the call, so a failing unregister still counts as done
            // and a later registerMediaButton registers again.
            mediaButtonRegistered = false;
            try {
                audioManager.unregisterMediaButtonEventReceiver(mediaButtonComponent);
            } catch (Exception e) {
                if (Logger.DEBUG) {
                    Log.e("AudioHelper", e.getMessage());
                }
            }
        }
    }

    /**
     * 音量变化监听接口
     */
    public interface VolumeChangeListener {
        /**
         * 音量变化后回调
         */
        void onChanged();
    }

    /**
     * 音量变化接收器
     */
    private class VolumeChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            notifyVolumeChanged();
        }
    }
}
