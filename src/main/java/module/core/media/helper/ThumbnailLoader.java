/*
 * load waits until the view has a size, then queues the work on one background thread. That work
 * pulls frames with MediaMetadataRetriever into an RGB_565 bitmap of the view's size. The result
 * is posted to the main thread through MainHandler. release sets a volatile flag, read by both
 * threads, that stops the frame loop and blocks delivery.
 */
package module.core.media.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.view.View;

import com.lb.library.Logger;
import com.lb.library.MainHandler;
import com.prisario.mediaplayer.entity.MediaItem;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builds a strip of evenly spaced frames of a video, as wide and as high as the view that shows
 * it, in the background, and hands it to the listener on the main thread.
 */
public class ThumbnailLoader {

    /**
     * The only type passed as loaderType to the listener.
     */
    public static final int TYPE_FRAME_STRIP = 0;

    /**
     * A single thread, so strips are built one at a time in request order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Listener listener;
    /**
     * Written on the caller's thread and read on the worker, hence volatile.
     */
    private volatile boolean released;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Waits for the view to be laid out, so the strip gets the view's size.
     */
    public void load(final View view, final MediaItem item) {
        if (released || item == null) {
            return;
        }
        // If the view has no size yet, load retries once after the view's message queue runs. If
        // it is still empty then, the request is dropped.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (view.getWidth() > 0 && view.getHeight() > 0) {
                        load(view, item);
                    }
                }
            });
            return;
        }
        // The size is captured here so the worker thread never touches the view.
        final int width = view.getWidth();
        final int height = view.getHeight();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // strip is null when extraction failed; the listener then receives a null bitmap.
                final Bitmap strip = createStrip(item.getFilePath(), width, height);
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // If release happened while the strip was being built, the bitmap is
                        // recycled instead of delivered.
                        if (released) {
                            if (strip != null) {
                                strip.recycle();
                            }
                        } else if (listener != null) {
                            listener.onThumbnailLoaded(TYPE_FRAME_STRIP, item, strip);
                        }
                    }
                });
            }
        });
    }

    private Bitmap createStrip(String path, int width, int height) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // Missing or non-numeric metadata becomes 0. A zero duration puts every frame request
            // at time 0.
            long duration = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            int videoWidth = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int videoHeight = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            // each cell keeps the video's aspect ratio at the strip's height
            int cellWidth = videoWidth > 0 && videoHeight > 0 ? Math.max(1, height * videoWidth / videoHeight) : height;
            // The cell count is width / cellWidth rounded up. Example: a 500 × 90 strip of a 1920
            // × 1080 video gives cellWidth 160 and count 659 / 160 = 4.
            int count = Math.max(1, (width + cellWidth - 1) / cellWidth);
            Bitmap strip = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(strip);
            Rect src = new Rect();
            Rect dst = new Rect();
            for (int i = 0; i < count && !released; i++) {
                // Each frame is taken from the middle of one of count equal slices, in
                // microseconds. For 60000 ms and 4 cells that is 7.5, 22.5, 37.5 and 52.5 s,
                // rounded to the nearest sync frame.
                long timeUs = duration * 1000L * (2 * i + 1) / (2 * count);
                Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                // A missing frame leaves its cell as the bitmap's initial fill.
                if (frame == null) {
                    continue;
                }
                src.set(0, 0, frame.getWidth(), frame.getHeight());
                // Cell i starts at i × cellWidth and is clipped to the strip. In the example the
                // last cell is 480–500, so src keeps 1920 × 20 / 160 = 240 source pixels.
                dst.set(i * cellWidth, 0, Math.min(width, (i + 1) * cellWidth), height);
                // the last cell may be narrower: crop the frame instead of squeezing it
                src.right = Math.max(1, frame.getWidth() * dst.width() / cellWidth);
                canvas.drawBitmap(frame, src, dst, null);
                // Each frame is recycled as soon as it is drawn, so only one full-size frame is
                // held at a time.
                frame.recycle();
            }
            return strip;
        } catch (Exception e) {
            // Any failure is logged and turned into a null result rather than thrown to the
            // executor.
            Logger.error("ThumbnailLoader", e);
            return null;
        } finally {
            try {
                // release has its own try so its exceptions cannot replace the strip or null being
                // returned.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * shutdown lets already queued tasks run, but their frame loops stop and their results are
     * recycled. load returns early once released, so nothing new is submitted.
     */
    public void release() {
        released = true;
        listener = null;
        executor.shutdown();
    }

    public interface Listener {

        /**
         * bitmap may be null when extraction failed.
         */
        void onThumbnailLoaded(int loaderType, MediaItem mediaItem, Bitmap bitmap);
    }
}
