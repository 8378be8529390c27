/*
 * Fades the music stream volume in or out one step every 80 ms through a Handler, then notifies a
 * listener. startBySliding requests focus and, with the fade preference on, drops the stream to 0
 * and raises it back to the level read at start. pauseBySliding abandons focus, lowers from the
 * current level to 0, calls onSlideCompleted, then restores that level. Both first call clear,
 * which cancels a running fade and restores its saved level, so fades do not stack.
 */
package com.prisario.videoplayer.mode.music;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;

import com.prisario.videoplayer.activity.base.MyApplication;

/**
 * 通过逐渐改变音量大小实现慢慢启动音乐播放/关闭音乐播放的工具类
 */
public class AudioSlideManager {
    /**
     * currVolum is the step being applied; maxVolum is the level captured when the fade began and
     * restored afterwards.
     */
    private int currVolum, maxVolum;
    private AudioManager mAudioManager;
    private OnSlideChangedListener listener;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread creating this
     * object; what 0 is a fade-in step, any other what a fade-out step.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                currVolum++;
                // Fade-in stops rescheduling once currVolum passes maxVolum; from 0 to 10 it sets
                // 1..10 over about 800 ms.
                if (currVolum <= maxVolum) {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currVolum, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    sendEmptyMessageDelayed(0, 80);
                }
            } else {
                currVolum--;
                // Fade-out sets max-1 down to 0; the next step (currVolum -1) reports completion
                // and puts the volume back, so the stream ends at its original level.
                if (currVolum >= 0) {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currVolum, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    sendEmptyMessageDelayed(1, 80);
                } else {
                    if (listener != null) {
                        listener.onSlideCompleted();
                    }
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolum, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
            }
        };
    };

    public AudioSlideManager(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void startBySliding() {
        mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // 是否渐变
        if (!MyApplication.mPreference.getVolumeFadeValue()) {
            if (listener != null) {
                listener.onSlideStarted();
            }
        } else {
            // clear runs before the volume is read, so an interrupted fade's restored level is
            // what gets captured.
            clear();
            currVolum = 0;
            maxVolum = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // onSlideStarted fires right after the first step is queued, not when the fade ends.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            mHandler.sendEmptyMessage(0);
            if (listener != null) {
                listener.onSlideStarted();
            }
        }
    }

    public void pauseBySliding() {
        mAudioManager.abandonAudioFocus(null);
        if (!MyApplication.mPreference.getVolumeFadeValue()) {
            if (listener != null) {
                listener.onSlideCompleted();
            }
        } else {
            clear();
            currVolum = maxVolum = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Restoring maxVolum before removing messages keeps a cancelled fade from leaving the stream
     * at a partial level.
     */
    private void clear() {
        if (mHandler.hasMessages(0)) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolum, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            mHandler.removeMessages(0);
        } else if (mHandler.hasMessages(1)) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolum, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            mHandler.removeMessages(1);
        }
    }

    public void setListener(OnSlideChangedListener listener) {
        this.listener = listener;
    }

    public interface OnSlideChangedListener {
        // 音量渐弱结束（或未开启渐变时暂停）时触发
        void onSlideCompleted();

        void onSlideStarted();
    }

}
