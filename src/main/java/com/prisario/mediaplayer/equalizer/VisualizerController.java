/*
 * Keeps one shared Visualizer in static state and rebuilds it through update whenever listeners,
 * flags or the audio session change. update first releases the capture if any condition fails or
 * the session differs from the captured one, then creates a new capture when all conditions hold.
 * The waveform callback only stores the latest wave. Each FFT callback delivers magnitudes
 * together with that stored wave, and listeners hear onEnabledChanged whenever capture starts or
 * stops.
 */
package com.prisario.mediaplayer.equalizer;

import android.media.audiofx.Visualizer;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Captures the playing session with a Visualizer and hands FFT magnitudes (0..1) and the waveform
 * (-1..1) to the listeners. Capture runs only while it is allowed (record permission), a screen
 * wants it, sound is playing and someone listens. Call on the main thread.
 */
public class VisualizerController {
    private static final String TAG = "VisualizerController";

    public interface VisualizerListener {
        void onEnabledChanged(boolean enabled);

        void onFftData(float[] fft, float[] wave);
    }

    private static final List<VisualizerListener> listeners = new ArrayList<>();
    private static boolean enabled = true;
    private static boolean running;
    private static boolean sound;
    private static Visualizer visualizer;
    private static int capturedSession;
    private static float[] wave = new float[0];

    public static void addListener(VisualizerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            // A new listener learns the current capture state at once, because later dispatches
            // only report changes.
            listener.onEnabledChanged(visualizer != null);
            update();
        }
    }

    public static void removeListener(VisualizerListener listener) {
        listeners.remove(listener);
        update();
    }

    public static void setEnabled(boolean value) {
        enabled = value;
        update();
    }

    public static void setRunning(boolean value) {
        running = value;
        update();
    }

    public static void setSound(boolean value) {
        sound = value;
        update();
    }

    static void update() {
        int session = AudioSessionHolder.getSessionId();
        // A session id of 0 stops capture like any other failed condition.
        boolean capture = enabled && running && sound && session != 0 && !listeners.isEmpty();
        // A session change also releases the old capture, so the block below builds a new one on
        // the current session.
        if (visualizer != null && (!capture || capturedSession != session)) {
            visualizer.setEnabled(false);
            visualizer.release();
            visualizer = null;
            dispatchEnabled(false);
        }
        if (capture && visualizer == null) {
            try {
                Visualizer created = new Visualizer(session);
                // Uses the largest capture size the device allows; the FFT callback then yields
                // half that many magnitudes.
                created.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
                created.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                    @Override
                    public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
                        float[] values = new float[waveform.length];
                        for (int i = 0; i < waveform.length; i++) {
                            // Unsigned 8-bit samples centred on 128: byte 0 gives −1, 128 gives 0,
                            // 255 gives about 0.99.
                            values[i] = ((waveform[i] & 0xFF) - 128) / 128f;
                        }
                        wave = values;
                    }

                    @Override
                    public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
                        float[] magnitudes = new float[fft.length / 2];
                        for (int i = 0; i < magnitudes.length; i++) {
                            float re = fft[2 * i];
                            // Slot 1 of the FFT array is not bin 0's imaginary part, so bin 0 uses
                            // only its real value. Example: re 60 and im 80 give 100 / 128 ≈ 0.78.
                            float im = i == 0 ? 0 : fft[2 * i + 1];
                            magnitudes[i] = Math.min(1f, (float) Math.hypot(re, im) / 128f);
                        }
                        // Iterates over a copy so a listener may add or remove listeners during
                        // the callback.
                        for (VisualizerListener listener : new ArrayList<>(listeners)) {
                            listener.onFftData(magnitudes, wave);
                        }
                    }
                }, Visualizer.getMaxCaptureRate() / 2, true, true);
                created.setEnabled(true);
                visualizer = created;
                capturedSession = session;
                dispatchEnabled(true);
            } catch (RuntimeException e) {
                // A failed creation leaves visualizer null, so the next update tries again.
                Log.e(TAG, "visualizer unavailable", e);
            }
        }
    }

    private static void dispatchEnabled(boolean capturing) {
        for (VisualizerListener listener : new ArrayList<>(listeners)) {
            listener.onEnabledChanged(capturing);
        }
    }
}
