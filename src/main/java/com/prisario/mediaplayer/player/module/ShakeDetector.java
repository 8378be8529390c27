/*
 * Accelerometer listener that plays the next track when the device is shaken while music is
 * playing. A single instance is created lazily from the application context and its sensitivity is
 * read from the music preferences. register and unregister switch the listener on and off, and
 * register also re-primes it, so the first sample afterwards only records the starting values.
 * Each accepted sample divides the size of the change in acceleration by the elapsed milliseconds,
 * scales it, and compares the result with a threshold set by setSensitivity.
 */
package com.prisario.mediaplayer.player.module;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import app.overlay.MusicPreferences;
import com.prisario.mediaplayer.entity.MediaItem;
import com.lb.library.ApplicationHolder;

public class ShakeDetector implements SensorEventListener {

    private static ShakeDetector instance;

    private SensorManager sensorManager;

    private boolean registered = false;
    private boolean primed = false; // first reading seen
    private float lastX, lastY, lastZ;
    private long lastSampleTime;
    private float threshold = 2200f;
    private long lastShakeTime;

    private ShakeDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        setSensitivity(MusicPreferences.getInstance().getShakeLevel());
    }

    public static ShakeDetector getInstance() {
        if (instance == null) {
            synchronized (ShakeDetector.class) {
                if (instance == null) {
                    instance = new ShakeDetector(ApplicationHolder.getInstance().getApplication());
                }
            }
        }
        return instance;
    }

    public void register() {
        if (!registered) {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
            registered = true;
        }
        // Priming is reset even when already registered, so a restart never compares against
        // values left over from an earlier session.
        this.primed = false;
    }


    public void setEnabled(boolean enabled) {
        if (enabled) {
            register();
        } else {
            unregister();
        }
    }

    /**
     * Higher sensitivity lowers the shake threshold.
     */
    public void setSensitivity(float v) {
        // Sensitivity 0 gives a threshold of 2200, 0.5 gives 1500 and 1 gives 800.
        threshold = (1 - v) * 1400 + 800;
    }

    public void unregister() {
        if (registered) {
            sensorManager.unregisterListener(this);
            registered = false;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent e) {
        float x = e.values[0], y = e.values[1], z = e.values[2];
        if (primed) { // skip the very first sample
            long now = System.currentTimeMillis();
            long dt = now - lastSampleTime;
            // A throttled sample returns before the last values are updated, so the next
            // comparison spans the whole time since the last accepted sample.
            if (dt < 70) return; // throttle samples closer than 70 ms
            lastSampleTime = now;

            // lastSampleTime is not set while priming, so the first comparison after priming
            // divides by a long interval and gives a very small value.
            double accPerMs = Math.sqrt((x - lastX) * (x - lastX) + (y - lastY) * (y - lastY) + (z - lastZ) * (z - lastZ)) / dt;
            // A change of 20 over 100 ms gives 0.2 per ms, which scales to 2000 and passes the
            // 1500 threshold set by sensitivity 0.5.
            double jerk = accPerMs * 10_000;
            // Shakes are acted on at most once per second, only while audio is playing, and only
            // when the current item is music.
            if (jerk >= threshold && now - lastShakeTime > 1_000 &&
                    AudioController.getInstance().isPlaying()) {
                lastShakeTime = now;
                MediaItem current = AudioController.getInstance().getCurrentItem();
                if (current != null && current.isMusic()) {
                    AudioController.getInstance().playNext();
                }
            }
        } else {
            primed = true;
        }
        // The last values are updated for every sample that is not throttled, including the one
        // that primes the detector.
        lastX = x;
        lastY = y;
        lastZ = z;
    }

    @Override
    public void onAccuracyChanged(Sensor s, int a) {
    }

}
