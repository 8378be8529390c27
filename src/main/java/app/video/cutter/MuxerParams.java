/*
 * Holds the track pairing for one cut: which source extractor track feeds which muxer track, for
 * audio and for video, with -1 meaning unset. It also keeps the sample buffer size, which only
 * grows, so one buffer can hold the largest sample of any chosen track.
 */
package app.video.cutter;

class MuxerParams {
    private int audioExtractorIndex = -1;
    private int audioMuxerIndex = -1;
    /**
     * Floor of 1024 bytes; the cut allocates its read buffer from this after all tracks are seen.
     */
    private int bufferSize = 1024;
    private int videoExtractorIndex = -1;
    private int videoMuxerIndex = -1;

    public int getAudioExtractorIndex() {
        return this.audioExtractorIndex;
    }

    public int getAudioMuxerIndex() {
        return this.audioMuxerIndex;
    }

    public int getBufferSize() {
        return this.bufferSize;
    }

    public int getVideoExtractorIndex() {
        return this.videoExtractorIndex;
    }

    public int getVideoMuxerIndex() {
        return this.videoMuxerIndex;
    }

    /**
     * Both indices must be set; an extractor index alone does not count as an audio track.
     */
    public boolean hasAudio() {
        return this.audioExtractorIndex != -1 && this.audioMuxerIndex != -1;
    }

    public boolean hasVideo() {
        return this.videoMuxerIndex != -1 && this.videoExtractorIndex != -1;
    }

    public void setAudioExtractorIndex(int i) {
        this.audioExtractorIndex = i;
    }

    public void setAudioMuxerIndex(int i) {
        this.audioMuxerIndex = i;
    }

    /**
     * Only raises the size, so the result is the maximum seen. For example, 500 leaves 1024 in
     * place, and a later 65536 raises it to 65536.
     */
    public void updateBufferSize(int i) {
        if (i > this.bufferSize) {
            this.bufferSize = i;
        }
    }

    public void setVideoExtractorIndex(int i) {
        this.videoExtractorIndex = i;
    }

    public void setVideoMuxerIndex(int i) {
        this.videoMuxerIndex = i;
    }

    @Override
    public String toString() {
        return "MuxerParams{audioExtractorIndex=" + this.audioExtractorIndex + ", videoExtractorIndex=" + this.videoExtractorIndex + ", audioMuxerIndex=" + this.audioMuxerIndex + ", videoMuxerIndex=" + this.videoMuxerIndex + ", bufferSize=" + this.bufferSize + '}';
    }
}
