/*
 * Shows a read-only summary of one MediaItem and closes on confirm. Most rows come straight from
 * the item's fields, with "unknown" shown for a missing title, zero duration or zero resolution.
 * The two stream rows are probed from the file itself: getVideoStreamInfo returns a two-slot
 * array, slot 0 holding the video text and slot 1 the audio text. fillStreamInfoByExtractor fills
 * it on API 21 and later, fillStreamInfoByMetadata before that, and a slot left null hides its
 * row. Both fillers take the overall bit rate from MediaMetadataRetriever and track formats from
 * MediaExtractor, then format them through buildVideoStreamInfo and buildAudioStreamInfo.
 */
package app.subtitle.dialog;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseDialog;
import com.prisario.mediaplayer.entity.MediaItem;
import com.lb.library.TimeUtil;
import com.lb.library.FileUtil;
import com.lb.library.Logger;
import com.lb.library.SdkUtil;
import app.overlay.FormatUtils;
import app.overlay.MediaUtils;
import app.theme.ThemeManager2;
import app.theme.Theme;

import video.player.mediaplayer.hdvideoplayer.R;

public class VideoInfoDialog extends BaseDialog implements View.OnClickListener {
    private MediaItem mediaItem;

    /**
     * Both slots start null, and a filler assigns a slot only after every value for it was read,
     * so any failure leaves that row hidden.
     */
    private String[] getVideoStreamInfo() {
        String[] streamInfo = new String[2];
        if (SdkUtil.isAtLeast(21)) fillStreamInfoByExtractor(streamInfo);
        else fillStreamInfoByMetadata(streamInfo);
        return streamInfo;
    }

    /**
     * Maps an audio MIME type to the short label shown in the audio row, and any MIME not listed
     * falls back to "aac". Callers check for null first, since switching on a null string throws.
     */
    private String mimeToAudioCodec(String mime) {
        switch (mime) {
            case MediaFormat.MIMETYPE_AUDIO_MPEG:
                return "mpeg";
            case MediaFormat.MIMETYPE_AUDIO_AC3:
                return "ac3";
            case MediaFormat.MIMETYPE_AUDIO_AC4:
                return "ac4";
            case MediaFormat.MIMETYPE_AUDIO_AMR_NB:
                return "3gp";
            case MediaFormat.MIMETYPE_AUDIO_AMR_WB:
                return "amr";
            case MediaFormat.MIMETYPE_AUDIO_AAC:
                return "aac";
            case MediaFormat.MIMETYPE_AUDIO_OPUS:
                return "opus";
            case MediaFormat.MIMETYPE_AUDIO_FLAC:
                return "flac";
            case MediaFormat.MIMETYPE_AUDIO_RAW:
                return "raw";
            case MediaFormat.MIMETYPE_AUDIO_VORBIS:
                return "vorbis";
            case MediaFormat.MIMETYPE_AUDIO_G711_ALAW:
                return "g711";
            case MediaFormat.MIMETYPE_AUDIO_G711_MLAW:
                return "g711";
            case MediaFormat.MIMETYPE_AUDIO_MSGSM:
                return "gsm";
            case MediaFormat.MIMETYPE_AUDIO_QCELP:
                return "qcelp";
            case MediaFormat.MIMETYPE_AUDIO_SCRAMBLED:
                return "scrambled";
            case MediaFormat.MIMETYPE_VIDEO_H263:
                return "h263";
            case MediaFormat.MIMETYPE_AUDIO_EAC3_JOC:
            case MediaFormat.MIMETYPE_AUDIO_EAC3:
                return "eac3";
        }
        return "aac";
    }

    /**
     * Path for API 21 and later, reading numeric format keys with getInteger. With two or more
     * tracks, track 0 is read as video and track 1 as audio, each kept only if its MIME contains
     * "video" or "audio". With one track, its MIME decides which slot it fills. Further tracks are
     * ignored.
     */
    private void fillStreamInfoByExtractor(String[] streamInfo) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMetadataRetriever m = new MediaMetadataRetriever();
        try {
            m.setDataSource(mediaItem.getFilePath());
            // May be null when the file has no bit-rate metadata; the parseInt calls below then
            // throw, and the catch leaves the slot null.
            String totalBitRate = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            extractor.setDataSource(mediaItem.getFilePath());
            if (extractor.getTrackCount() > 1) {
                MediaFormat videoFormat = extractor.getTrackFormat(0);
                MediaFormat audioFormat = extractor.getTrackFormat(1);
                String vMime = videoFormat.getString(MediaFormat.KEY_MIME);
                String aMime = audioFormat.getString(MediaFormat.KEY_MIME);
                // A missing audio bit rate counts as 0, which subtracts nothing from the total
                // below and drops the bit rate from the audio text.
                int audioBitRate = audioFormat.containsKey(MediaFormat.KEY_BIT_RATE) ? audioFormat.getInteger(MediaFormat.KEY_BIT_RATE) : 0;
                if (vMime != null && vMime.contains("video")) {
                    String vName = mimeToVideoCodec(vMime);
                    int frameRate = videoFormat.containsKey(MediaFormat.KEY_FRAME_RATE) ? videoFormat.getInteger(MediaFormat.KEY_FRAME_RATE) : 0;
                    // The video bit rate is the container total minus the audio bit rate in bits
                    // per second, then divided by 1000 for kb/s. A total of 2,128,000 and audio of
                    // 128,000 give 2,000,000, shown as 2000kb/s.
                    int videoBitRate = Integer.parseInt(totalBitRate) - audioBitRate;
                    int width = videoFormat.getInteger(MediaFormat.KEY_WIDTH);
                    int height = videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    // The video slot is built before the audio slot, so an exception while
                    // building it also leaves the audio row hidden.
                    streamInfo[0] = buildVideoStreamInfo(vName, videoBitRate / 1000, width + "x" + height, frameRate);
                }
                if (aMime != null && aMime.contains("audio")) {
                    String aName = mimeToAudioCodec(aMime);
                    // The sample rate is required; a format without it throws and leaves the audio
                    // slot empty.
                    int audioRate = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    streamInfo[1] = buildAudioStreamInfo(aName, audioBitRate, audioRate);
                }
            } else {
                MediaFormat format = extractor.getTrackFormat(0);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.contains("video")) {
                    String vName = mimeToVideoCodec(mime);
                    // The frame rate is read here without a containsKey check, so a single-track
                    // file without it gets no video row.
                    int frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    int width = format.getInteger(MediaFormat.KEY_WIDTH);
                    int height = format.getInteger(MediaFormat.KEY_HEIGHT);
                    // With only one track, the whole container bit rate is credited to video.
                    streamInfo[0] = buildVideoStreamInfo(vName, Integer.parseInt(totalBitRate) / 1000, width + "x" + height, frameRate);
                } else if (mime != null && mime.contains("audio")) {
                    String aName = mimeToAudioCodec(mime);
                    int audioBitRate = format.containsKey(MediaFormat.KEY_BIT_RATE) ? format.getInteger(MediaFormat.KEY_BIT_RATE) : 0;
                    int audioRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    streamInfo[1] = buildAudioStreamInfo(aName, audioBitRate, audioRate);
                }
            }
        } catch (Exception e) {
            if (Logger.DEBUG) {
                Log.d("whlog", "getVideoStreamInfo: " + e.toString());
            }
            e.printStackTrace();

        } finally {
            extractor.release();
            try { m.release(); } catch (Exception ignored) { }
        }
    }

    /**
     * Produces text such as "AUDIO,aac,128kb/s,44100Hz" from a bit rate in bits per second, which
     * is divided by 1000 here. A bit rate of 0 omits that part, giving "AUDIO,aac,44100Hz".
     */
    private String buildAudioStreamInfo(String codecName, int audioBitRate, int audioRate) {
        StringBuilder builder = new StringBuilder();
        builder.append("AUDIO,");
        builder.append(codecName);
        if (audioBitRate != 0) {
            builder.append(",");
            builder.append(audioBitRate / 1000 + "kb/s");
        }
        builder.append(",");
        builder.append(audioRate + "Hz");
        return builder.toString();
    }

    /**
     * Takes a bit rate already in kb/s and appends it unchanged, as in
     * "VIDEO,h264,2000kb/s,1920x1080,30fps". A frame rate of 0 drops the last part, while the bit
     * rate is always shown.
     */
    private String buildVideoStreamInfo(String codecName, int videoBitRate, String videoSize, int frameRate) {
        StringBuilder builder = new StringBuilder();
        builder.append("VIDEO,");
        builder.append(codecName);
        builder.append(",");
        builder.append(videoBitRate + "kb/s");
        builder.append(",");
        builder.append(videoSize);
        if (frameRate != 0) {
            builder.append(",");
            builder.append(frameRate + "fps");
        }
        return builder.toString();
    }

    /**
     * Path for API levels below 21, with the same track layout as fillStreamInfoByExtractor but
     * reading bit rate and frame rate as strings and parsing them. A missing string means 0 for
     * frame rate and audio bit rate, or no subtraction for the video bit rate.
     */
    private void fillStreamInfoByMetadata(String[] streamInfo) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMetadataRetriever m = new MediaMetadataRetriever();
        try {
            m.setDataSource(mediaItem.getFilePath());
            String totalBitRate = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            extractor.setDataSource(mediaItem.getFilePath());
            if (extractor.getTrackCount() > 1) {
                MediaFormat videoFormat = extractor.getTrackFormat(0);
                MediaFormat audioFormat = extractor.getTrackFormat(1);
                String vMime = videoFormat.getString(MediaFormat.KEY_MIME);
                String aMime = audioFormat.getString(MediaFormat.KEY_MIME);
                String audioBitRateStr = audioFormat.getString(MediaFormat.KEY_BIT_RATE);
                int audioBitRate = 0;
                if (vMime != null && vMime.contains("video")) {
                    String vName = mimeToVideoCodec(vMime);
                    String frameRateStr = videoFormat.getString(MediaFormat.KEY_FRAME_RATE);
                    int frameRate = frameRateStr != null ? Integer.parseInt(frameRateStr) : 0;
                    // A total of "2128000" and audio of "128000" give 2,000,000, shown as
                    // 2000kb/s; with no audio string, the full total is used.
                    int videoBitRate = audioBitRateStr != null ? Integer.parseInt(totalBitRate) - Integer.parseInt(audioBitRateStr) : Integer.parseInt(totalBitRate);
                    int width = videoFormat.getInteger(MediaFormat.KEY_WIDTH);
                    int height = videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    streamInfo[0] = buildVideoStreamInfo(vName, videoBitRate / 1000, width + "x" + height, frameRate);
                }
                if (aMime != null && aMime.contains("audio")) {
                    String aName = mimeToAudioCodec(aMime);
                    int audioRate = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    // audioBitRate is still 0 here, so it serves only as the fallback when the
                    // audio bit-rate string is missing.
                    streamInfo[1] = buildAudioStreamInfo(aName, audioBitRateStr == null ? audioBitRate : Integer.parseInt(audioBitRateStr), audioRate);
                }
            } else {
                MediaFormat format = extractor.getTrackFormat(0);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.contains("video")) {
                    String vName = mimeToVideoCodec(mime);
                    String frameRateStr = format.getString(MediaFormat.KEY_FRAME_RATE);
                    int frameRate = frameRateStr != null ? Integer.parseInt(frameRateStr) : 0;
                    int width = format.getInteger(MediaFormat.KEY_WIDTH);
                    int height = format.getInteger(MediaFormat.KEY_HEIGHT);
                    streamInfo[0] = buildVideoStreamInfo(vName, Integer.parseInt(totalBitRate) / 1000, width + "x" + height, frameRate);
                } else if (mime != null && mime.contains("audio")) {
                    String aName = mimeToAudioCodec(mime);
                    String audioBitRateStr = format.getString(MediaFormat.KEY_BIT_RATE);
                    int audioRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    streamInfo[1] = buildAudioStreamInfo(aName, audioBitRateStr == null ? 0 : Integer.parseInt(audioBitRateStr), audioRate);
                }
            }

        } catch (Exception e) {
            if (Logger.DEBUG) {
                Log.d("whlog", "getVideoStreamInfo: " + e.getMessage());
            }
            e.printStackTrace();
        } finally {
            extractor.release();
            try { m.release(); } catch (Exception ignored) { }
        }
    }

    /**
     * Maps a video MIME type to a short codec label; unlisted types fall back to "h264".
     */
    private String mimeToVideoCodec(String mime) {
        switch (mime) {
            case MediaFormat.MIMETYPE_VIDEO_AVC:
                return "h264";
            case MediaFormat.MIMETYPE_VIDEO_HEVC:
                return "h265";
            case MediaFormat.MIMETYPE_VIDEO_VP8:
                return "vp8";
            case MediaFormat.MIMETYPE_VIDEO_VP9:
                return "vp9";
            case MediaFormat.MIMETYPE_VIDEO_MPEG4:
                return "mpeg4";
            case MediaFormat.MIMETYPE_VIDEO_MPEG2:
                return "mpeg2";
            case MediaFormat.MIMETYPE_VIDEO_H263:
                return "h263";
            case MediaFormat.MIMETYPE_VIDEO_AV1:
                return "av1";
        }
        return "h264";
    }

    public static VideoInfoDialog newInstance(MediaItem mediaItem) {
        VideoInfoDialog dialog = new VideoInfoDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("video", mediaItem);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("dialogView".equals(tag) && view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextColor(theme.getPrimaryTextColor());
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button has this listener, so any click here closes the dialog.
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mediaItem = getArguments().getParcelable("video");
        View view = inflater.inflate(R.layout.dialog_video_info, container, false);
        view.findViewById(R.id.video_info_confirm).setOnClickListener(this);
        TextView tvName = view.findViewById(R.id.tv_video_info_name2);
        TextView tvDuration = view.findViewById(R.id.tv_video_info_duration2);
        TextView tvSize = view.findViewById(R.id.tv_video_info_size2);
        TextView tvResolution = view.findViewById(R.id.tv_video_info_resolution2);
        TextView tvFormat = view.findViewById(R.id.tv_video_info_format2);
        TextView tvModify = view.findViewById(R.id.tv_video_info_modify2);
        TextView tvPath = view.findViewById(R.id.tv_video_info_path2);
        TextView tvVideoStream = view.findViewById(R.id.tv_video_info_video_stream);
        TextView tvVideoStreamValue = view.findViewById(R.id.tv_video_info_video_stream_2);
        TextView tvAudioStream = view.findViewById(R.id.tv_video_info_audio_stream);
        TextView tvAudioStreamValue = view.findViewById(R.id.tv_video_info_audio_stream_2);
        // The check is on the raw title, but the text shown is the result of
        // MediaUtils.getDisplayName.
        if (TextUtils.isEmpty(mediaItem.getTitle())) {
            tvName.setText(R.string.text_unknown);
        } else {
            tvName.setText(MediaUtils.getDisplayName(mediaItem));
        }
        if (mediaItem.getDuration() == 0) {
            tvDuration.setText(R.string.text_unknown);
        } else {
            tvDuration.setText(FormatUtils.formatDuration(mediaItem.getDuration()));
        }
        tvSize.setText(FormatUtils.formatSize(mediaItem.getSize()));

        // Resolution counts as unknown only when both sides are 0; a single zero side is still
        // shown, as in "1920 x 0".
        if (mediaItem.getVideoWidth() == 0 && mediaItem.getVideoHeight() == 0) {
            tvResolution.setText(R.string.text_unknown);
        } else {
            tvResolution.setText(mediaItem.getVideoWidth() + " x " + mediaItem.getVideoHeight());
        }
        tvModify.setText(TimeUtil.formatDate(mediaItem.getDateModified(), "yyyy-MM-dd"));
        tvPath.setText(mediaItem.getFilePath());
        // Flagged items take the format from their extra path instead of the file path.
        tvFormat.setText(FileUtil.getExtension(mediaItem.isFlagged() ? mediaItem.getExtraPath() : mediaItem.getFilePath(), false));

        // Probing runs inline while the view is built, so the dialog appears only after the file
        // has been read.
        String[] streamInfo = getVideoStreamInfo();
        if (streamInfo[0] == null) {
            tvVideoStream.setVisibility(View.GONE);
            tvVideoStreamValue.setVisibility(View.GONE);
        } else {
            tvVideoStreamValue.setText(streamInfo[0]);
        }

        if (streamInfo[1] == null) {
            tvAudioStream.setVisibility(View.GONE);
            tvAudioStreamValue.setVisibility(View.GONE);
        } else {
            tvAudioStreamValue.setText(streamInfo[1]);
        }

        ThemeManager2.getInstance().applyTheme(view, this);
        return view;
    }


}
