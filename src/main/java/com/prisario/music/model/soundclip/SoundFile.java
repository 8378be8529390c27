/*
 * create picks a reader by extension and fills sampleRate, channels, samplesPerFrame, numFrames
 * and one gain per frame. It returns null on any failure or when no frames were found. For WAV a
 * frame is a fixed block of 1024 sample frames; for compressed files a frame is one MediaExtractor
 * access unit, and the decoder only measures loudness. writeTo clamps the range and copies it out:
 * WAV with a new header, M4A through MediaMuxer via a temporary file, and MP3 and AAC as raw
 * frames. openExtractor sets the shared track field that the other extractor readers use.
 */
package com.prisario.music.model.soundclip;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.lb.library.ApplicationHolder;
import com.lb.library.FileUtil;
import com.lb.library.IoUtil;
import com.prisario.music.model.soundclip.output.OutputTarget;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.Locale;

/**
 * An audio file cut into frames with one gain per frame for the waveform. WAV is read as PCM;
 * MP3, AAC and M4A are read frame by frame through MediaExtractor and decoded with MediaCodec for
 * the gains. A range of frames is written back in the source's own format.
 */
public class SoundFile {
    /**
     * Kept in lower case; isSupported lowercases with an English locale, so the check does not
     * depend on the device language.
     */
    private static final String[] EXTENSIONS = {"mp3", "wav", "m4a", "aac"};
    /**
     * A WAV frame is this many sample frames across all channels; for 16-bit stereo that is 4096
     * bytes.
     */
    private static final int WAV_SAMPLES_PER_FRAME = 1024;
    /**
     * How long, in microseconds, a codec dequeue call may wait: 10 ms.
     */
    private static final long TIMEOUT_US = 10000;

    private final String path;
    private final String extension;
    /**
     * Index of the first audio track, set by every openExtractor call and read right after it.
     */
    private int track;
    private int sampleRate;
    private int channels;
    private int samplesPerFrame;
    /**
     * For compressed files this counts the access units fed to the decoder, so it matches the
     * frame indices used when writing.
     */
    private int numFrames;
    private int[] frameGains;

    /**
     * Where the PCM data starts and how long it is, plus bytes per sample frame and bits per
     * sample; filled by readWav and reused by wavGain and writeWav.
     */
    private long wavDataOffset;
    private long wavDataSize;
    private int wavBlockAlign;
    private int wavBitsPerSample;

    private SoundFile(String path, String extension) {
        this.path = path;
        this.extension = extension;
    }

    public static boolean isSupported(String extension) {
        // A null extension is reported as unsupported.
        return extension != null && Arrays.asList(EXTENSIONS).contains(extension.toLowerCase(Locale.ENGLISH));
    }

    /**
     * Returns null when the file is missing, of an unsupported type or cannot be read.
     */
    public static SoundFile create(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        String extension = FileUtil.getExtension(path, false).toLowerCase(Locale.ENGLISH);
        if (!isSupported(extension)) {
            return null;
        }
        SoundFile soundFile = new SoundFile(path, extension);
        try {
            if ("wav".equals(extension)) {
                soundFile.readWav();
            } else {
                soundFile.readCompressed();
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
        // A readable file with no frames, such as one with an empty data chunk, also gives null.
        return soundFile.numFrames > 0 ? soundFile : null;
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * The MIME type of the source file, which a written clip keeps.
     */
    public String getFormat() {
        // Only the four supported extensions reach here, so the default case stands for aac.
        switch (extension) {
            case "mp3":
                return "audio/mpeg";
            case "wav":
                return "audio/x-wav";
            case "m4a":
                return "audio/mp4";
            default:
                return "audio/aac";
        }
    }

    /**
     * Writes numFrames frames from startFrame to the target, then commits the target with the
     * outcome.
     */
    public boolean writeTo(OutputTarget target, int startFrame, int numFrames) {
        OutputStream out = null;
        boolean success = false;
        try {
            // The target may return null; then nothing is written and commit still runs with
            // success false.
            out = target.createOutputStream();
            if (out != null) {
                // Clamping example: with 100 frames, startFrame 120 and numFrames 5 give start 99
                // and count 1; count is never below 1.
                int start = Math.max(0, Math.min(startFrame, this.numFrames - 1));
                int count = Math.max(1, Math.min(numFrames, this.numFrames - start));
                if ("wav".equals(extension)) {
                    writeWav(out, start, count);
                } else if ("m4a".equals(extension)) {
                    writeMp4(out, start, count);
                } else {
                    writeFrames(out, start, count);
                }
                // Flushed before success is set, so a failing flush reports false.
                out.flush();
                success = true;
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        } finally {
            // writeTo never closes out itself; commit always receives it, possibly null, together
            // with the outcome.
            target.commit(out, success);
        }
        return success;
    }

    private void readWav() throws IOException {
        RandomAccessFile file = new RandomAccessFile(path, "r");
        try {
            byte[] header = new byte[12];
            file.readFully(header);
            // The 12-byte RIFF header is a tag, a total size that is not used here, and the WAVE
            // form type.
            if (!"RIFF".equals(new String(header, 0, 4, "US-ASCII")) || !"WAVE".equals(new String(header, 8, 4, "US-ASCII"))) {
                throw new IOException("not a wav file");
            }
            byte[] chunk = new byte[8];
            boolean hasFormat = false;
            // Walks chunks of an 8-byte id and little-endian size until data is found or fewer
            // than 8 bytes remain.
            while (file.getFilePointer() + 8 <= file.length()) {
                file.readFully(chunk);
                String id = new String(chunk, 0, 4, "US-ASCII");
                // Masked so the size is read as an unsigned 32-bit value.
                long size = ByteBuffer.wrap(chunk, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL;
                if ("fmt ".equals(id)) {
                    // Allocated at least 16 bytes so the fixed fields can be read even from a
                    // shorter chunk; a longer chunk is read whole and its extra bytes are ignored.
                    byte[] fmt = new byte[(int) Math.max(16, size)];
                    file.readFully(fmt, 0, (int) size);
                    ByteBuffer buffer = ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN);
                    // Format tag 1 is integer PCM; any other format is refused.
                    if (buffer.getShort(0) != 1) {
                        throw new IOException("only PCM wav is supported");
                    }
                    channels = buffer.getShort(2);
                    sampleRate = buffer.getInt(4);
                    wavBlockAlign = buffer.getShort(12);
                    wavBitsPerSample = buffer.getShort(14);
                    hasFormat = true;
                } else if ("data".equals(id)) {
                    wavDataOffset = file.getFilePointer();
                    // Clamped to the bytes actually in the file, so a size field larger than the
                    // rest of the file still works.
                    wavDataSize = Math.min(size, file.length() - wavDataOffset);
                    // Stops at data; chunks after it are never read.
                    break;
                } else {
                    file.seek(file.getFilePointer() + size);
                }
                // Chunks are padded to an even length, so an odd size is followed by one pad byte.
                if ((size & 1) != 0) {
                    file.skipBytes(1);
                }
            }
            // Only 8- and 16-bit PCM whose block align equals channels times bytes per sample is
            // accepted; for example, 16-bit stereo must have 4.
            if (!hasFormat || wavDataOffset == 0 || channels <= 0 || sampleRate <= 0
                    || (wavBitsPerSample != 8 && wavBitsPerSample != 16) || wavBlockAlign != channels * wavBitsPerSample / 8) {
                throw new IOException("unsupported wav format");
            }
            samplesPerFrame = WAV_SAMPLES_PER_FRAME;
            int frameBytes = samplesPerFrame * wavBlockAlign;
            // Rounds up: 10000 data bytes at 4096 per frame give 3 frames, and the last one holds
            // 1808 bytes.
            numFrames = (int) ((wavDataSize + frameBytes - 1) / frameBytes);
            frameGains = new int[numFrames];
            byte[] buffer = new byte[frameBytes];
            file.seek(wavDataOffset);
            long remaining = wavDataSize;
            for (int frame = 0; frame < numFrames; frame++) {
                // The last frame may be short; wavGain divides by the samples actually read.
                int length = (int) Math.min(frameBytes, remaining);
                file.readFully(buffer, 0, length);
                remaining -= length;
                frameGains[frame] = wavGain(buffer, length);
            }
        } finally {
            IoUtil.close(file);
        }
    }

    private int wavGain(byte[] buffer, int length) {
        // Trailing bytes that don't make a whole block are ignored, and less than one block gives
        // gain 0.
        int samples = length / wavBlockAlign;
        if (samples == 0) {
            return 0;
        }
        double sum = 0;
        int bytesPerSample = wavBitsPerSample / 8;
        for (int i = 0; i < samples; i++) {
            int mixed = 0;
            for (int c = 0; c < channels; c++) {
                int offset = i * wavBlockAlign + c * bytesPerSample;
                if (bytesPerSample == 2) {
                    // 16-bit samples are signed little-endian; the cast to short restores the
                    // sign.
                    mixed += (short) ((buffer[offset] & 0xFF) | (buffer[offset + 1] << 8));
                } else {
                    // 8-bit samples are unsigned around 128; centring and shifting by 8 puts them
                    // on the 16-bit scale, so 255 becomes 32512.
                    mixed += ((buffer[offset] & 0xFF) - 128) << 8;
                }
            }
            // Channels are averaged, and the gain is the RMS of that average over the frame.
            double value = mixed / (double) channels;
            sum += value * value;
        }
        return (int) Math.sqrt(sum / samples);
    }

    private void writeWav(OutputStream out, int startFrame, int count) throws IOException {
        long frameBytes = (long) samplesPerFrame * wavBlockAlign;
        long start = startFrame * frameBytes;
        // The last frame may be partial, so the length is capped by the data that remains after
        // start.
        long length = Math.min(count * frameBytes, wavDataSize - start);
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // Writes a plain 44-byte PCM header; the RIFF size counts the 36 header bytes after that
        // field plus the data.
        header.put("RIFF".getBytes("US-ASCII")).putInt((int) (36 + length)).put("WAVE".getBytes("US-ASCII"));
        // The byte rate is sampleRate times block align; for example, 44100 × 4 = 176400 for
        // 16-bit stereo.
        header.put("fmt ".getBytes("US-ASCII")).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(sampleRate).putInt(sampleRate * wavBlockAlign).putShort((short) wavBlockAlign)
                .putShort((short) wavBitsPerSample);
        header.put("data".getBytes("US-ASCII")).putInt((int) length);
        out.write(header.array());
        InputStream in = new FileInputStream(path);
        try {
            long skip = wavDataOffset + start;
            // InputStream.skip may skip fewer bytes than asked, so it is repeated; no progress
            // means the file is shorter than expected.
            while (skip > 0) {
                long skipped = in.skip(skip);
                if (skipped <= 0) {
                    throw new IOException("wav data ends early");
                }
                skip -= skipped;
            }
            byte[] buffer = new byte[8192];
            while (length > 0) {
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, length));
                if (read < 0) {
                    break;
                }
                out.write(buffer, 0, read);
                length -= read;
            }
        } finally {
            IoUtil.close(in);
        }
    }

    private MediaExtractor openExtractor() throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(path);
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            // The first track whose MIME type starts with audio/ is used, and the others are
            // ignored.
            if (mime != null && mime.startsWith("audio/")) {
                extractor.selectTrack(i);
                track = i;
                return extractor;
            }
        }
        // Released before throwing, since the caller never receives this extractor.
        extractor.release();
        throw new IOException("no audio track");
    }

    /**
     * One frame is one compressed access unit; its gain is the RMS of the decoded samples that
     * fall into it.
     */
    private void readCompressed() throws IOException {
        MediaExtractor extractor = openExtractor();
        MediaCodec codec = null;
        try {
            MediaFormat format = extractor.getTrackFormat(track);
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            // Measured on a separate extractor, so this one still starts at the first access unit.
            samplesPerFrame = measureSamplesPerFrame();
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();

            // Sum of squares and sample count per frame, grown on demand because the frame count
            // is not known until decoding ends.
            double[] sums = new double[1024];
            int[] counts = new int[1024];
            // Starts as the source's rate and channel count and is replaced when the decoder
            // reports its own output format.
            int outputRate = sampleRate;
            int outputChannels = channels;
            long decodedSamples = 0;
            boolean inputDone = false;
            boolean outputDone = false;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (!outputDone) {
                // Input is fed only while a codec buffer is free, but output is polled on every
                // pass, so both sides advance in one loop.
                if (!inputDone) {
                    int inputIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (inputIndex >= 0) {
                        ByteBuffer input = codec.getInputBuffer(inputIndex);
                        int size = extractor.readSampleData(input, 0);
                        if (size < 0) {
                            // End of input is signalled with an empty buffer; the loop ends only
                            // when that flag comes back out of the decoder.
                            codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            // Counted on the input side: each access unit is one frame, whatever
                            // the decoder returns.
                            numFrames++;
                            codec.queueInputBuffer(inputIndex, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int outputIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat outputFormat = codec.getOutputFormat();
                    outputRate = outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    outputChannels = outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                } else if (outputIndex >= 0) {
                    ByteBuffer output = codec.getOutputBuffer(outputIndex);
                    output.position(info.offset);
                    output.limit(info.offset + info.size);
                    // Decoder output is read as 16-bit PCM in native byte order, interleaved by
                    // channel.
                    ShortBuffer pcm = output.order(ByteOrder.nativeOrder()).asShortBuffer();
                    int samples = pcm.remaining() / outputChannels;
                    for (int i = 0; i < samples; i++) {
                        int mixed = 0;
                        for (int c = 0; c < outputChannels; c++) {
                            mixed += pcm.get(i * outputChannels + c);
                        }
                        double value = mixed / (double) outputChannels;
                        // Maps a decoded sample to a frame on the source's time scale. With 1152
                        // samples per frame and equal rates, sample 2304 is in frame 2; at 48000
                        // output for a 44100 source, output sample 2508 maps to 2304, also frame
                        // 2.
                        int frame = (int) (decodedSamples * sampleRate / outputRate / samplesPerFrame);
                        if (frame >= sums.length) {
                            // Grows to twice the needed index rather than twice the length; copyOf
                            // fills the new slots with zeros.
                            sums = Arrays.copyOf(sums, frame * 2);
                            counts = Arrays.copyOf(counts, frame * 2);
                        }
                        sums[frame] += value * value;
                        counts[frame]++;
                        decodedSamples++;
                    }
                    // Returned without rendering; every output buffer must go back to the codec.
                    codec.releaseOutputBuffer(outputIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        outputDone = true;
                    }
                }
            }
            frameGains = new int[numFrames];
            // Frames with no decoded samples get gain 0, and sums past the counted frames are
            // dropped.
            for (int i = 0; i < numFrames && i < sums.length; i++) {
                frameGains[i] = counts[i] == 0 ? 0 : (int) Math.sqrt(sums[i] / counts[i]);
            }
        } finally {
            if (codec != null) {
                codec.release();
            }
            extractor.release();
        }
    }

    /**
     * Samples per frame, from the time step between the first two frames.
     */
    private int measureSamplesPerFrame() throws IOException {
        MediaExtractor extractor = openExtractor();
        try {
            long firstTime = extractor.getSampleTime();
            extractor.advance();
            long secondTime = extractor.getSampleTime();
            // getSampleTime is -1 past the end, so a file with a single access unit, or without
            // times, falls back to 1024.
            if (firstTime >= 0 && secondTime > firstTime) {
                // Example: 26122 microseconds between frames at 44100 Hz gives 1151.98, which
                // rounds to 1152; the result is at least 1.
                return Math.max(1, (int) Math.round((secondTime - firstTime) * sampleRate / 1000000.0));
            }
            return 1024;
        } finally {
            extractor.release();
        }
    }

    /**
     * MP3 frames carry their own headers and are copied as they are; raw AAC frames get an ADTS
     * header each.
     */
    private void writeFrames(OutputStream out, int startFrame, int count) throws IOException {
        MediaExtractor extractor = openExtractor();
        try {
            MediaFormat format = extractor.getTrackFormat(track);
            byte[] adts = null;
            if ("aac".equals(extension)) {
                // csd-0 holds the AAC setup: the profile is in the top 5 bits, the sampling index
                // in the next 4 and the channel setting in the 4 after that.
                ByteBuffer config = format.getByteBuffer("csd-0");
                int profile = (config.get(0) & 0xFF) >> 3;
                int rateIndex = ((config.get(0) & 0x07) << 1) | ((config.get(1) & 0xFF) >> 7);
                int channelConfig = (config.get(1) >> 3) & 0x0F;
                adts = new byte[7];
                adts[0] = (byte) 0xFF;
                adts[1] = (byte) 0xF1;
                // The header stores the profile minus one, followed by the sampling index and the
                // channel setting.
                adts[2] = (byte) (((profile - 1) << 6) | (rateIndex << 2) | (channelConfig >> 2));
                adts[3] = (byte) ((channelConfig & 3) << 6);
                adts[6] = (byte) 0xFC;
            }
            ByteBuffer buffer = ByteBuffer.allocate(64 * 1024);
            byte[] bytes = new byte[buffer.capacity()];
            // There is no seek: frames are counted from the first access unit, so the indices
            // match readCompressed's count.
            for (int frame = 0; frame < startFrame + count; frame++) {
                buffer.clear();
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) {
                    break;
                }
                if (frame >= startFrame) {
                    if (adts != null) {
                        int length = size + adts.length;
                        // The 13-bit frame length includes the 7 header bytes and is split over
                        // bytes 3 to 5; a 300-byte frame gives 307, so bytes 4 and 5 become 38 and
                        // 127.
                        adts[3] = (byte) ((adts[3] & 0xC0) | (length >> 11));
                        adts[4] = (byte) ((length >> 3) & 0xFF);
                        adts[5] = (byte) (((length & 7) << 5) | 0x1F);
                        out.write(adts);
                    }
                    buffer.get(bytes, 0, size);
                    out.write(bytes, 0, size);
                }
                extractor.advance();
            }
        } finally {
            extractor.release();
        }
    }

    /**
     * MediaMuxer writes to a file, so the clip is muxed into the cache first and then copied.
     */
    private void writeMp4(OutputStream out, int startFrame, int count) throws IOException {
        // A temporary file in the app cache, which the finally block deletes on every path.
        File temp = File.createTempFile("clip", ".m4a", ApplicationHolder.getInstance().getContext().getCacheDir());
        MediaExtractor extractor = openExtractor();
        MediaMuxer muxer = null;
        try {
            muxer = new MediaMuxer(temp.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // The source track format is reused unchanged, so nothing is re-encoded.
            int muxerTrack = muxer.addTrack(extractor.getTrackFormat(track));
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(64 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long startTime = -1;
            for (int frame = 0; frame < startFrame + count; frame++) {
                buffer.clear();
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) {
                    break;
                }
                if (frame >= startFrame) {
                    // Timestamps are shifted so the clip starts at 0.
                    if (startTime < 0) {
                        startTime = extractor.getSampleTime();
                    }
                    // Every audio sample is marked as a sync sample.
                    info.set(0, size, extractor.getSampleTime() - startTime, MediaCodec.BUFFER_FLAG_KEY_FRAME);
                    muxer.writeSampleData(muxerTrack, buffer, info);
                }
                extractor.advance();
            }
            // Stopping finalises the file before it is copied; muxer is then set to null so the
            // finally block does not release it twice.
            muxer.stop();
            muxer.release();
            muxer = null;
            InputStream in = new FileInputStream(temp);
            try {
                IoUtil.copyStream(in, out, new byte[8192], null);
            } finally {
                IoUtil.close(in);
            }
        } finally {
            if (muxer != null) {
                muxer.release();
            }
            extractor.release();
            FileUtil.delete(temp);
        }
    }
}
