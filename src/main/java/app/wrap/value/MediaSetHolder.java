/*
 * Holds one MediaPlayerListener reference in a final field, created only through of and returned
 * by getSet.
 */
package app.wrap.value;

import app.player.bass.MediaPlayerListener;

public class MediaSetHolder {
    private final MediaPlayerListener set;

    private MediaSetHolder(MediaPlayerListener set) {
        this.set = set;
    }

    public static MediaSetHolder of(MediaPlayerListener set) {
        return new MediaSetHolder(set);
    }

    public MediaPlayerListener getSet() {
        return set;
    }
}
