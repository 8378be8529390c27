/*
 * Carries a source video's rotation from the metadata reader to the cutter, which sets it as the
 * muxer's orientation hint.
 */
package app.video.cutter;

class VideoMetadata {
    private int rotation;

    public int getRotation() {
        return this.rotation;
    }

    public void setDuration(int i) {
    }

    public void setHeight(int i) {
    }

    public void setRotation(int i) {
        this.rotation = i;
    }

    public void setWidth(int i) {
    }
}
