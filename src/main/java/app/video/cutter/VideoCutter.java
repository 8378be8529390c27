/*
 * Copies a time range of one source video into a new MP4 on a background thread, without
 * re-encoding, by reading samples with MediaExtractor and writing them to MediaMuxer. start
 * records the source, the range in milliseconds, the output path and the listener, sets the shared
 * static running flag and spawns cut; a start call while running is ignored. cut writes the video
 * samples and then the audio samples, each retimed from zero. It posts progress and one finish
 * message to a main-looper Handler, which calls the listener and clears running. On Android 11+
 * with scoped storage, output goes through a MediaStore entry; otherwise it goes to a temp file
 * that is renamed on success.
 */
package app.video.cutter;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.math.MathUtils;

import com.prisario.mediaplayer.entity.MediaItem;
import com.lb.library.ApplicationHolder;
import com.lb.library.CancelFlag;
import com.lb.library.FileUtil;
import com.lb.library.Logger;
import com.lb.library.ListUtil;

import app.overlay.MediaUtils;
import app.wrap.item.FilterState;
import app.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

@TargetApi(18)
public class VideoCutter {
    private String sourcePath;
    private long startTime;
    private long endTime;
    private String outputPath;
    private CutListener listener;
    /**
     * Set by cancel; read by both copy loops between samples and by the Handler to suppress
     * listener callbacks.
     */
    private final CancelFlag canceller = new CancelFlag();
    /**
     * Static, so it is shared by every instance and allows only one cut app-wide; set in start and
     * cleared only when the finish message is handled.
     */
    private static boolean running;

    /**
     * Runs on the main looper. Message 0 carries a Float progress in 0..1, and message 1 carries a
     * Boolean success, so every listener call happens on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    if (!canceller.isCanceled() && listener != null) {
                        listener.onProgress(((Float) message.obj).floatValue());
                        return;
                    }
                    return;
                case 1:
                    if (!canceller.isCanceled() && listener != null) {
                        // Success reports outputPath, failure reports null; after a cancel the
                        // listener is not called, but running is still reset below so a new cut
                        // can start.
                        listener.onFinished(((Boolean) message.obj).booleanValue() ? outputPath : null);
                    }
                    listener = null;
                    running = false;
                    return;
                default:
            }
        }
    };

    private void cut(Context context) {
        // Temp file used only on the legacy-storage path; finally deletes it in every case, which
        // removes nothing after a successful rename.
        String str = outputPath + ".tmp";
        File file = new File(str);
        MediaExtractor mediaExtractor = null;
        MediaMuxer mediaMuxer = null;
        Uri insert = null;
        try {
            // Legacy storage: the muxer writes the temp file in MP4 format. Otherwise a MediaStore
            // entry is inserted under DCIM/VideoPlayerCut with the output file's name, and the
            // muxer writes through the descriptor of that entry's output stream.
            if (Build.VERSION.SDK_INT < 30 || Environment.isExternalStorageLegacy()) {
                FileUtil.createFile(str, true);
                MediaMuxer mediaMuxer2 = new MediaMuxer(str, 0);
                mediaMuxer = mediaMuxer2;
            } else {
                ContentValues contentValues = new ContentValues();
                contentValues.put("relative_path", Environment.DIRECTORY_DCIM + "/VideoPlayerCut");
                contentValues.put("_display_name", new File(outputPath).getName());
                contentValues.put("mime_type", "video/mp4");
                insert = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
                MediaMuxer mediaMuxer3 = new MediaMuxer(((FileOutputStream) context.getContentResolver().openOutputStream(insert)).getFD(), 0);
                {
                    mediaMuxer = mediaMuxer3;

                }
            }
            VideoMetadata retrieveVideoInfo = retrieveVideoInfo(this.sourcePath);
            mediaExtractor = new MediaExtractor();
            mediaExtractor.setDataSource(this.sourcePath);
            // Copies the source rotation onto the output; this must be set before the muxer
            // starts, and a failed metadata read gives 0.
            mediaMuxer.setOrientationHint(retrieveVideoInfo.getRotation());
            MuxerParams muxerParams = new MuxerParams();
            int trackCount = mediaExtractor.getTrackCount();
            // Each audio or video track is added to the muxer, and other track kinds are skipped.
            // The saved indices are those of the last track of each kind. getInteger throws if a
            // format lacks max-input-size, which ends the cut through the catch below.
            for (int i = 0; i < trackCount; i++) {
                MediaFormat trackFormat = mediaExtractor.getTrackFormat(i);
                String string = trackFormat.getString("mime");
                if (string.startsWith("audio/")) {
                    muxerParams.setAudioExtractorIndex(i);
                    muxerParams.setAudioMuxerIndex(mediaMuxer.addTrack(trackFormat));
                    muxerParams.updateBufferSize(trackFormat.getInteger("max-input-size"));
                    if (Logger.DEBUG) {
                        Log.e("VideoCutter", muxerParams.toString());
                    }
                } else if (string.startsWith("video/")) {
                    muxerParams.setVideoExtractorIndex(i);
                    muxerParams.setVideoMuxerIndex(mediaMuxer.addTrack(trackFormat));
                    muxerParams.updateBufferSize(trackFormat.getInteger("max-input-size"));
                    if (Logger.DEBUG) {
                        Log.e("VideoCutter", muxerParams.toString());
                    }
                }
            }
            if (Logger.DEBUG) {
                Log.e("VideoCutter", muxerParams.toString());
            }
            // MediaMuxer needs every addTrack call to come before start.
            mediaMuxer.start();
            // One buffer is reused for every sample of both tracks, sized to the largest
            // max-input-size so any sample fits.
            ByteBuffer allocate = ByteBuffer.allocate(muxerParams.getBufferSize());
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // Converts the millisecond range to microseconds: j is the seek point and j3 the
            // output length. For example, 2000 to 5000 ms gives j = 2,000,000 and j3 = 3,000,000.
            long j = this.startTime * 1000;
            long j2 = this.endTime;
            long j3 = j2 * 1000 - j;
            if (Logger.DEBUG) {
                Log.e("VideoCutter", "startTime:" + j);
                Log.e("VideoCutter", "endTime:" + (this.endTime * 1000));
            }
            if (muxerParams.hasVideo()) {
                mediaExtractor.selectTrack(muxerParams.getVideoExtractorIndex());
                // Mode 2 seeks to the sync sample closest to j, so the copy can begin slightly
                // before or after the requested start.
                mediaExtractor.seekTo(j, 2);
                // Output timestamps restart at 0 whatever the source time, so the first written
                // sample sits at 0.
                bufferInfo.presentationTimeUs = 0;
                // j4 holds the smallest gap between samples seen so far and j5 the previous sample
                // time; -1 means none yet.
                long j4 = -1;
                long j5 = -1;
                while (true) {
                    if (this.canceller.isCanceled()) {
                        break;
                    }
                    bufferInfo.offset = 0;
                    bufferInfo.size = mediaExtractor.readSampleData(allocate, 0);
                    // A negative size means the track has no more samples.
                    if (bufferInfo.size < 0) {
                        break;
                    }
                    bufferInfo.flags = mediaExtractor.getSampleFlags();
                    long sampleTime = mediaExtractor.getSampleTime();
                    long abs = Math.abs(sampleTime - j5);
                    if (j5 != -1) {
                        if (j4 == -1 || j4 > abs) {
                            j4 = abs;
                        }
                        // gaps longer than 1.5x the shortest sample interval are shortened to it
                        if (abs * 2 > j4 * 3) {
                            // For example, with a smallest gap of 33,333 µs, a jump of 100,000 µs
                            // gives 200,000 > 99,999, so the timestamp advances by only 33,333.
                            abs = j4;
                        }
                        bufferInfo.presentationTimeUs += abs;
                    }
                    j5 = sampleTime;
                    // Stops at the first sample whose retimed stamp passes the range length; that
                    // sample is not written.
                    if (bufferInfo.presentationTimeUs > j3) {
                        break;
                    }
                    mediaMuxer.writeSampleData(muxerParams.getVideoMuxerIndex(), allocate, bufferInfo);
                    mediaExtractor.advance();
                    // Video fills the first 80% of progress; a stamp of 1,500,000 out of 3,000,000
                    // µs reports 0.4.
                    this.handler.obtainMessage(0, Float.valueOf(MathUtils.clamp(((((float) bufferInfo.presentationTimeUs) * 0.8f) / ((float) j3)), 0.0f, 1.0f))).sendToTarget();
                }
                // Unselecting video lets the audio pass below read only audio samples from the
                // same extractor.
                mediaExtractor.unselectTrack(muxerParams.getVideoExtractorIndex());
                if (Logger.DEBUG) {
                    Log.e("VideoCutter", "视频部分完成");
                }
            }
            if (muxerParams.hasAudio()) {
                mediaExtractor.selectTrack(muxerParams.getAudioExtractorIndex());
                // Audio seeks to the same start point on its own and repeats the video retiming
                // with its own gap tracking.
                mediaExtractor.seekTo(j, 2);
                bufferInfo.presentationTimeUs = 0;
                // j6 is the smallest audio gap and j7 the previous audio sample time, both -1
                // until set.
                long j6 = -1;
                long j7 = j6;
                while (true) {
                    if (this.canceller.isCanceled()) {
                        break;
                    }
                    bufferInfo.offset = 0;
                    bufferInfo.size = mediaExtractor.readSampleData(allocate, 0);
                    if (bufferInfo.size < 0) {
                        break;
                    }
                    bufferInfo.flags = mediaExtractor.getSampleFlags();
                    long sampleTime2 = mediaExtractor.getSampleTime();
                    long abs2 = Math.abs(sampleTime2 - j7);
                    if (j7 != -1) {
                        if (j6 == -1 || j6 > abs2) {
                            j6 = abs2;
                        }
                        if (abs2 * 2 > j6 * 3) {
                            abs2 = j6;
                        }
                        bufferInfo.presentationTimeUs += abs2;
                    }
                    j7 = sampleTime2;
                    if (bufferInfo.presentationTimeUs > j3) {
                        break;
                    }
                    mediaMuxer.writeSampleData(muxerParams.getAudioMuxerIndex(), allocate, bufferInfo);
                    mediaExtractor.advance();
                    // Audio fills the last 20%: a half-done audio pass reports 0.8 + 0.1 = 0.9.
                    this.handler.obtainMessage(0, Float.valueOf(MathUtils.clamp((((0.2f * ((float) bufferInfo.presentationTimeUs)) / ((float) j3)) + 0.8f), 0.0f, 1.0f))).sendToTarget();
                }
                mediaExtractor.unselectTrack(muxerParams.getAudioExtractorIndex());
                if (Logger.DEBUG) {
                    Log.e("VideoCutter", "音频部分完成");
                }
            }
            // Finalizes the container; this also runs after a cancel, before the cancel check
            // below.
            mediaMuxer.stop();
            if (Logger.DEBUG) {
                Log.e("VideoCutter", "结束");
            }
            // On the MediaStore path, success is reported only when the media scan finishes. A
            // cancelled cut goes to the last branch, which removes its MediaStore entry.
            if (Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageLegacy() && !this.canceller.isCanceled()) {
                MediaScannerConnection mediaScannerConnection = new MediaScannerConnection(context, new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {
                    }

                    @Override
                    public void onScanCompleted(String str, Uri uri) {
                        handler.obtainMessage(1, true).sendToTarget();
                    }
                });
                mediaScannerConnection.connect();
                mediaScannerConnection.scanFile(this.outputPath, "video/mp4");
            } else if (!this.canceller.isCanceled() && file.exists() && file.length() > 0) {
                boolean renameTo = file.renameTo(new File(this.outputPath));
                if (renameTo) {
                    MediaUtils.scanMediaFile(ApplicationHolder.getInstance().getApplication(), this.outputPath);
                    EventBus.getInstance().post(FilterState.of(1, -1));
                }
                this.handler.obtainMessage(1, Boolean.valueOf(renameTo)).sendToTarget();
                if (Logger.DEBUG) {
                    Log.e("VideoCutter", "重命名:" + renameTo);
                }
            } else {
                // Reached on cancel or an empty temp file; insert is set only on the MediaStore
                // path.
                if (insert != null) {
                    context.getContentResolver().delete(insert, null, null);
                }
                this.handler.obtainMessage(1, false).sendToTarget();
            }
        } catch (Exception e) {
            // Any failure removes the MediaStore entry, if one was made, and reports false, which
            // clears running on the main thread.
            if (insert != null) {
                context.getContentResolver().delete(insert, null, null);
            }
            this.handler.obtainMessage(1, false).sendToTarget();
            Logger.error("VideoCutter", e);
        } finally {
            // Runs after success, failure or cancel, so extractor and muxer are always released
            // and the temp file removed.
            releaseExtractor(mediaExtractor);
            releaseMuxer(mediaMuxer);
            file.delete();
        }
    }

    /**
     * Reads four metadata keys, stored as rotation, duration, width and height, and parses each
     * with a default of 0. Any error is logged rather than thrown, so the cut goes on with a
     * rotation of 0.
     */
    private static VideoMetadata retrieveVideoInfo(String str) {
        MediaMetadataRetriever mediaMetadataRetriever = null;
        String str2 = null;
        String str3 = null;
        String str4 = null;
        String str5 = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(str);
            // Always true here, since the class targets API 18.
            if (Build.VERSION.SDK_INT >= 17) {
                str2 = mediaMetadataRetriever.extractMetadata(24);
                str3 = mediaMetadataRetriever.extractMetadata(9);
                str5 = mediaMetadataRetriever.extractMetadata(18);
                str4 = mediaMetadataRetriever.extractMetadata(19);
            }
        } catch (Exception e) {
            Logger.error("VideoCutter", e);
        } finally {
            if (mediaMetadataRetriever != null) {
                try {
                    mediaMetadataRetriever.release();
                } catch (Exception e2) {
                    Logger.error("VideoCutter", e2);
                }
            }
        }
        VideoMetadata videoMetadata = new VideoMetadata();
        videoMetadata.setWidth(ListUtil.parseInt(str5, 0));
        videoMetadata.setHeight(ListUtil.parseInt(str4, 0));
        videoMetadata.setRotation(ListUtil.parseInt(str2, 0));
        videoMetadata.setDuration(ListUtil.parseInt(str3, 0));
        return videoMetadata;
    }

    public static boolean isRunning() {
        return running;
    }

    /**
     * Swallows release errors so the finally block still releases the muxer and deletes the temp
     * file.
     */
    private void releaseExtractor(MediaExtractor mediaExtractor) {
        if (mediaExtractor != null) {
            try {
                mediaExtractor.release();
            } catch (Exception e) {
                Logger.error("VideoCutter", e);
            }
        }
    }

    private void releaseMuxer(MediaMuxer mediaMuxer) {
        if (mediaMuxer != null) {
            try {
                mediaMuxer.release();
            } catch (Exception e) {
                Logger.error("VideoCutter", e);
            }
        }
    }

    /**
     * Stops the worker at its next per-sample check and suppresses further listener calls; the
     * pending finish message still clears running.
     */
    public void cancel() {
        this.canceller.cancel();
    }


    /**
     * j and j2 are the start and end in milliseconds. A call made while another cut runs is
     * dropped without any callback, and the context is used on the worker thread for storage and
     * scanning.
     */
    public void start(Context context, MediaItem mediaItem, String str, long j, long j2, CutListener cutListener) {
        if (!running) {
            this.sourcePath = mediaItem.getFilePath();
            this.startTime = j;
            this.endTime = j2;
            this.outputPath = str;
            this.listener = cutListener;
            running = true;
            new Thread() {
                @Override
                public void run() {
                    cut(context);
                }
            }.start();
        }
    }
}
