/*
 * Lazily created singleton wrapping the system AudioManager for the music stream: volume reads and
 * writes, audio focus, MediaButtonReceiver registration and remote control client registration.
 * init must be called with a Context before any other method, because every other method uses the
 * AudioManager it stores.
 */
package com.prisario.videoplayer.mode.music;

import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.media.RemoteControlClient;

import com.prisario.videoplayer.service.MediaButtonReceiver;

/**
 * 音频处理类
 */
public class AudioInstance {

    private static AudioInstance instance;
    private AudioManager mAudioManager;
    /**
     * Every volume and focus call here targets this stream.
     */
    public static final int TYPE = AudioManager.STREAM_MUSIC;
    private ComponentName mComponentName;

    private AudioInstance() {
    }

    public static AudioInstance getInstance() {
        if (instance == null)
            instance = new AudioInstance();
        return instance;
    }

    public void init(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mComponentName = new ComponentName(context.getPackageName(), MediaButtonReceiver.class.getName());
    }

    /**
     * 获取最大音量
     */
    public int getMaxVolum() {
        return mAudioManager.getStreamMaxVolume(TYPE);
    }

    /**
     * 获取当前音量
     */
    public int getCurrentVolum() {
        return mAudioManager.getStreamVolume(TYPE);
    }

    /**
     * 设置音量
     * 
     * @param value
     *            [0,getMaxVolum()]
     */
    public void setVolum(int value) {
        // The flag stops the system from playing a sound or vibrating on the change.
        mAudioManager.setStreamVolume(TYPE, value, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    /**
     * 获取焦点
     */
    public void requestAudioFocus() {
        // No focus-change listener is passed, so focus losses are not reported here;
        // abandonAudioFocus passes null to match.
        mAudioManager.requestAudioFocus(null, TYPE, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * 放弃焦点
     */
    public void abandonAudioFocus() {
        mAudioManager.abandonAudioFocus(null);
    }

    public ComponentName getComponentName() {
        return mComponentName;
    }

    public void registMediaButtonReceiver() {
        mAudioManager.registerMediaButtonEventReceiver(mComponentName);
    }

    public void unRegistMediaButtonReceiver() {
        mAudioManager.unregisterMediaButtonEventReceiver(mComponentName);
    }

    public void registerRemoteControlClient(RemoteControlClient client) {
        mAudioManager.registerRemoteControlClient(client);
    }

    public void unregisterRemoteControlClient(RemoteControlClient client) {
        mAudioManager.unregisterRemoteControlClient(client);
    }

    public void adjustVolume(boolean plus) {
        // Steps the music stream one notch up or down.
        mAudioManager.adjustSuggestedStreamVolume(plus ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, TYPE, 1);
    }

}
