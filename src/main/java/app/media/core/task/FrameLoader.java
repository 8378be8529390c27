/*
 * Keeps at most one worker task alive: load stores the newest request in pending and submits the
 * worker only when running is false. The worker loops, taking and clearing pending under the lock,
 * decoding that frame and posting it, and stops once pending is empty. Frames are capped at 320
 * pixels on the longer side, and a frame that cannot be read is delivered as null.
 */
package app.media.core.task;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import com.lb.library.Logger;
import com.lb.library.MainHandler;
import com.prisario.mediaplayer.entity.MediaItem;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads the frame of a video at a position in the background and hands it to the listener on
 * the main thread. Only the newest request is worked on: requests made while one runs replace each
 * other.
 */
public class FrameLoader {

    public interface Listener {

        /**
         * requestCode is handed back unchanged, so a caller can match the frame to what it asked
         * for.
         */
        void onPlayerEvent(int requestCode, MediaItem item, Bitmap bitmap);
    }

    private static final int MAX_SIZE = 320;

    /**
     * One thread, so frames are decoded one at a time and in order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Object lock = new Object();
    private Listener listener;
    private Request pending;
    /**
     * True from the moment a worker is submitted until it finds no pending request; read and
     * written only under lock.
     */
    private boolean running;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * position is in milliseconds.
     */
    public void load(int requestCode, MediaItem item, int position) {
        if (item == null) {
            return;
        }
        synchronized (lock) {
            // Replaces whatever was waiting: if A is decoding while B and then C arrive, pending
            // holds C, the worker takes C after A, and B is never delivered.
            pending = new Request(requestCode, item, position);
            // A worker is already looping and will take this request, so no new one is submitted.
            if (running) {
                return;
            }
            running = true;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    final Request request;
                    synchronized (lock) {
                        request = pending;
                        pending = null;
                        if (request == null) {
                            // running is cleared in the same locked block that found pending
                            // empty, so a load racing with this exit either leaves a request the
                            // loop takes or sees running false and submits a new worker.
                            running = false;
                            return;
                        }
                    }
                    final Bitmap bitmap = readFrame(request.item.getPath(), request.position);
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            // The listener is read when the frame is delivered, so one set or
                            // cleared after the request still decides who receives it.
                            if (listener != null) {
                                listener.onPlayerEvent(request.requestCode, request.item, bitmap);
                            }
                        }
                    });
                }
            }
        });
    }

    private static Bitmap readFrame(String path, int position) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // Milliseconds become microseconds, and a negative position is clamped to the start.
            long timeUs = Math.max(0, position) * 1000L;
            if (Build.VERSION.SDK_INT >= 27) {
                // API 27 and newer scale while decoding, to fit a 320 by 320 box with the aspect
                // ratio kept.
                return retriever.getScaledFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, MAX_SIZE, MAX_SIZE);
            }
            Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame != null && Math.max(frame.getWidth(), frame.getHeight()) > MAX_SIZE) {
                // Older versions scale afterwards: a 1920x1080 frame gets ratio 320/1920 ≈ 0.167
                // and becomes 320x180.
                float ratio = (float) MAX_SIZE / Math.max(frame.getWidth(), frame.getHeight());
                Bitmap scaled = Bitmap.createScaledBitmap(frame, Math.round(frame.getWidth() * ratio), Math.round(frame.getHeight() * ratio), true);
                // The full-size frame is not returned, so it is recycled at once.
                frame.recycle();
                return scaled;
            }
            return frame;
        } catch (Exception e) {
            Logger.error("FrameLoader", e);
            return null;
        } finally {
            try {
                // release runs on every path; an exception from it is dropped so it cannot replace
                // the returned frame.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static final class Request {
        final int requestCode;
        final MediaItem item;
        final int position;

        Request(int requestCode, MediaItem item, int position) {
            this.requestCode = requestCode;
            this.item = item;
            this.position = position;
        }
    }
}
