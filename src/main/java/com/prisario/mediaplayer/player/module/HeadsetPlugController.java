/*
 * Turns wired headset and Bluetooth audio broadcasts into playback actions on AudioController,
 * each gated by a MusicPreferences setting: a connection can schedule a start, while a
 * disconnection or a becoming-noisy broadcast can stop playback. register snapshots the current
 * Bluetooth profile state, stamps the time and listens for six actions, and onReceive routes each
 * one to handleHeadset, handleBluetoothHeadset or handleBecomingNoisy. headsetOn,
 * bluetoothHeadsetOn and headsetState record what is attached, with headsetState keeping the
 * latest kind (1 wired, 2 Bluetooth) so a noisy broadcast can be attributed. Connect actions yield
 * to a pending focus auto-resume in AudioHelper.
 */
package com.prisario.mediaplayer.player.module;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.prisario.mediaplayer.activity.BaseApplication;
import com.lb.library.ApplicationHolder;
import com.lb.library.Logger;

import app.overlay.MusicPreferences;
import app.intent.UiUtils;

public class HeadsetPlugController extends BroadcastReceiver {
    @SuppressLint("StaticFieldLeak")
    private static HeadsetPlugController sInstance;
    private Context context;
    private int headsetState = 0; //0:null 1:耳机 2:蓝牙
    private boolean bluetoothHeadsetOn; // 蓝牙耳机接入状态
    private boolean headsetOn; // 耳机接入状态
    private long lastRegisterTime; //最后注册时间
    private boolean registered;

    public HeadsetPlugController(Context context) {
        this.context = context;
    }

    public static HeadsetPlugController getInstance() {
        if (sInstance == null) {
            synchronized (HeadsetPlugController.class) {
                if (sInstance == null) {
                    sInstance = new HeadsetPlugController(ApplicationHolder.getInstance().getApplication());
                }
            }
        }
        return sInstance;
    }

    /**
     * 蓝牙 or 耳机
     */
    private void handleBecomingNoisy() {
        if (Logger.DEBUG) {
            Log.e("HeadsetPlugController", "handleBecomingNoisyAction:" + headsetOn + " mBluetoothHeadsetOn:" + bluetoothHeadsetOn);
        }
        // Routes the noisy broadcast by what is believed attached. A wired headset is handled as
        // an unplug. With no Bluetooth device known either, playback stops if the Bluetooth or the
        // headset-out preference asks for it. Otherwise the broadcast is handled as a Bluetooth
        // disconnect.
        if (headsetOn || headsetState == 1) {
            handleHeadset(context, false);
        } else if (!bluetoothHeadsetOn && headsetState != 2) {
            if (MusicPreferences.getInstance().isBluetoothAutoStop() || MusicPreferences.getInstance().isHeadsetOutStop()) {
                AudioController.getInstance().stopPlayback();
            } else {
                if (Logger.DEBUG) {
                    Log.e("HeadsetPlugController", "pauseWithOutSlide111:");
                }
            }
        } else {
            handleBluetoothHeadset(false);
        }
    }


    /**
     * 处理 蓝牙耳机连接状态更改
     */
    private void handleBluetoothHeadset(boolean on) {
        if (Logger.DEBUG) {
            Log.e("HeadsetPlugController", "handleBluetoothHeadsetAction bluetoothHeadsetOn:" + on);
        }
        // State is recorded before any early return, so the checks below only suppress the
        // playback action, not the bookkeeping.
        setBluetoothHeadsetOn(on);
        if (bluetoothHeadsetOn) {
            // A pending focus auto-resume in AudioHelper takes precedence over the connect action.
            if (AudioHelper.getInstance().isAutoPlayIfFocus()) {
                if (Logger.DEBUG) {
                    Log.e("HeadsetPlugController", "handleBluetoothHeadsetAction break by audio focus");
                }
                return;
            }
            if (MusicPreferences.getInstance().isBluetoothAutoStart() && BaseApplication.isReady() && !AudioController.getInstance().isPlaying()) {
                if (Logger.DEBUG) {
                    Log.e("HeadsetPlugController", "playDelayed111:");
                }
                AudioController.getInstance().scheduleSleepTimer(3000L);
            }
        } else {
            if (MusicPreferences.getInstance().isBluetoothAutoStop()) {
                if (Logger.DEBUG) {
                    Log.e("HeadsetPlugController", "pauseWithOutSlide22:");
                }
                AudioController.getInstance().stopPlayback();
            }
        }
    }

    /**
     * 判断设备是否是音频输出设备
     */
    private boolean isAudioDevice(Intent intent) {
        try {
            BluetoothDevice parcelable = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Without a device extra the class stays -1 and the result is false; any exception is
            // logged and also yields false.
            int device = -1;
            if (parcelable != null) {
                device = parcelable.getBluetoothClass().getMajorDeviceClass();
            }
            if (Logger.DEBUG) {
                Log.e("HeadsetPlugController", "device:" + device);
            }
            return device == BluetoothClass.Device.Major.AUDIO_VIDEO;
        } catch (Exception e) {
            Logger.error("HeadsetPlugController",e);
            return false;
        }
    }

    /**
     * 判断蓝牙耳机是否连接
     *
     * @return true为连接，false为断开
     */
    public boolean isBluetoothHeadsetConnected() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) // Device does not support Bluetooth
            return false;
        // 判断HEADSET配置是否处于连接状态
        int a2dp = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
        boolean isBluetoothHeadSetConnected = a2dp == BluetoothProfile.STATE_CONNECTED;
        // 判断A2DP配置是否处于连接状态
        int a2dp2 = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
        boolean isBluetoothA2dpOn = a2dp2 == BluetoothProfile.STATE_CONNECTED;
        // 任一配置处于连接状态即表示蓝牙耳机已连接
        return isBluetoothA2dpOn || isBluetoothHeadSetConnected;
    }

    public void register() {
        // Repeat calls are ignored until unregister clears the flag.
        if (registered) {
            return;
        }
        // Reading the adapter's current HEADSET and A2DP profile state means a Bluetooth device
        // connected before registration is already known.
        setBluetoothHeadsetOn(isBluetoothHeadsetConnected());
        if (Logger.DEBUG) {
            Log.e("HeadsetPlugController", "register");
        }
        // Starts the two-second window in which handleHeadset records plug state but takes no
        // action; Bluetooth events are not held back by it.
        lastRegisterTime = SystemClock.elapsedRealtime();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG); //耳机热插拔事件action
        intentFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);//蓝牙设备已连接
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);//蓝牙设备已断开
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY); // 音频输出设备状态更改
        context.registerReceiver(this, intentFilter);
        registered = true;
        if (Logger.DEBUG) {
            Log.e("HeadsetPlugController", "register mBluetoothHeadsetOn:" + bluetoothHeadsetOn + " mHeadsetOn:" + headsetOn);
        }
    }

    public void unregister() {
        if (registered) {
            if (Logger.DEBUG) {
                Log.e("HeadsetPlugController", "unregister");
            }
            // Only the registration is dropped; the recorded headset flags keep their values for
            // the next register.
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    /**
     * 处理 耳机插拔
     */
    private void handleHeadset(Context context, boolean on) {
        setHeadsetOn(on);
        // ACTION_HEADSET_PLUG is a sticky broadcast, so registering replays the current plug
        // state; this window lets that replay update headsetOn without starting or stopping
        // playback.
        if (SystemClock.elapsedRealtime() - lastRegisterTime < 2000) {//注册后2秒内不处理
            return;
        }
        if (Logger.DEBUG) {
            Log.e("HeadsetPlugController", "handleHeadsetAction :" + on);
        }
        // During a call the new state is kept, but no playback action follows.
        if (UiUtils.getCallState(context) != TelephonyManager.CALL_STATE_IDLE) {// 通话状态
            if (Logger.DEBUG) {
                Log.e("HeadsetPlugController", "handleHeadsetAction break by telephone");
            }
        } else {
            // Plugging in calls scheduleSleepTimer with 3000 ms when the headset-in preference is
            // on, BaseApplication is ready and nothing plays; unplugging stops playback only if
            // the headset-out preference is on.
            if (headsetOn) {
                if (AudioHelper.getInstance().isAutoPlayIfFocus()) {
                    if (Logger.DEBUG) {
                        Log.e("HeadsetPlugController", "handleHeadsetAction break by audio focus");
                    }
                    return;
                }
                if (MusicPreferences.getInstance().isHeadsetInPlay() && BaseApplication.isReady() && !AudioController.getInstance().isPlaying()) {
                    if (Logger.DEBUG) {
                        Log.e("HeadsetPlugController", "playDelayed222:");
                    }
                    AudioController.getInstance().scheduleSleepTimer(3000L);
                }
            } else {
                if (MusicPreferences.getInstance().isHeadsetOutStop()) {
                    if (Logger.DEBUG) {
                        Log.e("HeadsetPlugController", "pauseWithOutSlide333:");
                    }
                    AudioController.getInstance().stopPlayback();
                }
            }
        }
    }

    private void setBluetoothHeadsetOn(boolean on) {
        bluetoothHeadsetOn = on;
        // Connecting Bluetooth sets state 2 only when no wired headset is in, and disconnecting
        // leaves the state as it was.
        if (on && !headsetOn) {
            headsetState = 2;
        }
    }

    private void setHeadsetOn(boolean on) {
        headsetOn = on;
        // Unplugging falls back to 2 if Bluetooth is on; otherwise the state stays 1. So plugging
        // wired in and out with no Bluetooth still leaves 1, and a later noisy broadcast takes the
        // wired path.
        if (on) {
            headsetState = 1;
        } else if (bluetoothHeadsetOn) {
            headsetState = 2;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (Logger.DEBUG) {
            Log.e("HeadsetPlugController", "onReceive action:" + intent.getAction());
        }
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            // Any state extra other than 0 or 1, including a missing one read as -1, is ignored.
            int headset = intent.getIntExtra("state", -1);
            if (headset == 0) {// 0代表拔出
                handleHeadset(context, false);
            } else if (headset == 1) {// 1代表插入
                handleHeadset(context, true);
            }
        } else if ("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED".equals(intent.getAction())) {
            // Devices outside the audio/video class are filtered out first and trigger nothing.
            if (!isAudioDevice(intent)) {
                return;
            }
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
            int prevState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);
            if (Logger.DEBUG) {
                Log.e("HeadsetPlugController", "ACTION_CONNECTION_STATE_CHANGED state:" + state);
            }
            if (BluetoothProfile.STATE_CONNECTED == state) {
                handleBluetoothHeadset(true);
            } else if (BluetoothProfile.STATE_DISCONNECTED == state) {
                if (prevState == BluetoothProfile.STATE_CONNECTING) { //未连接成功时，不做处理
                    return;
                }
                handleBluetoothHeadset(false);
            }
        } else if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(intent.getAction())) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            if (Logger.DEBUG) {
                Log.e("HeadsetPlugController", "ACTION_STATE_CHANGED state:" + state);
            }
            // Any other adapter state counts as losing the Bluetooth headset, but only while one
            // is marked connected, so repeated adapter broadcasts stop playback at most once.
            if (state == 1 || state == 2) {
                return;
            }
            if (!bluetoothHeadsetOn) {
                return;
            }
            handleBluetoothHeadset(false);
        } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
            // ACL connects and disconnects are handled like profile changes once the device passes
            // the audio-class check.
            if (!isAudioDevice(intent)) {
                return;
            }
            handleBluetoothHeadset(true);
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
            if (!isAudioDevice(intent)) {
                return;
            }
            handleBluetoothHeadset(false);
        } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            handleBecomingNoisy();
        }
    }
}
