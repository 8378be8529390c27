/*
 * Subtitle timeline for playback lookups. It keeps a cursor on one cue and moves it toward each
 * queried position, so queries near the previous one take few steps. findCue returns the cue
 * covering a position. timeToNextCue reports how soon the next start or end boundary comes. Both
 * methods move the shared cursor without locking.
 */
package subtitle.track;

public class SubtitleTrack {
    private final String path;
    // current cue; moved along the list as positions are looked up
    private SubtitleCue cues;

    public SubtitleTrack(String path, SubtitleCue cues) {
        this.path = path;
        this.cues = cues;
    }

    /**
     * Returns milliseconds to the nearest boundary at or after position, capped at 20, or -1 if
     * none remains. With the cursor on a first cue spanning 1000-3000, position 2990 gives min(20,
     * 10) = 10 and position 500 gives 20.
     */
    public long timeToNextCue(long position) {
        long result;
        if (this.cues == null) {
            return -1L;
        }
        if (position < this.cues.getStartTime()) {
            do {
                result = this.cues.getStartTime();
                // The assignment inside the condition steps the cursor back before the end test;
                // stepping stops at the first cue, or when position lies in the gap after the
                // earlier cue's end.
                if (this.cues.isFirst() || position > (this.cues = this.cues.getPrevious()).getEndTime()) {
                    break;
                }
                // Position is inside or before the earlier cue, so its end becomes the candidate,
                // and the loop repeats while position is still before that cue's start.
                result = this.cues.getEndTime();
            } while (position <= this.cues.getStartTime());
        } else if (position <= this.cues.getEndTime()) {
            result = this.cues.getEndTime();
        } else {
            result = -1L;
            // Walks forward until the first cue that starts or ends after position, leaving the
            // cursor on that cue with result holding its nearest boundary.
            while (!this.cues.isLast()) {
                this.cues = this.cues.getNext();
                if (position < this.cues.getStartTime()) {
                    result = this.cues.getStartTime();
                    break;
                } else if (position < this.cues.getEndTime()) {
                    result = this.cues.getEndTime();
                    break;
                }
            }
        }
        // A result below position means no later boundary exists, as happens past the last cue's
        // end.
        if (result >= position) {
            return Math.min(20L, result - position);
        }
        return -1L;
    }

    /**
     * Returns the cue whose time range holds position and leaves the cursor there, or null for a
     * gap or for a position outside the chain. A cue's end counts as inside when that cue is the
     * current one or is reached backwards, but not when it is reached forwards.
     */
    public SubtitleCue findCue(long position) {
        if (this.cues == null) {
            return null;
        }
        if (position < this.cues.getStartTime()) {
            while (!this.cues.isFirst()) {
                this.cues = this.cues.getPrevious();
                // Moving backwards, a position past this cue's end falls in the gap before the
                // later cue.
                if (position > this.cues.getEndTime()) {
                    return null;
                }
                if (position >= this.cues.getStartTime()) {
                    return this.cues;
                }
            }
            return null;
        } else if (position <= this.cues.getEndTime()) {
            return this.cues;
        } else {
            while (!this.cues.isLast()) {
                this.cues = this.cues.getNext();
                if (position < this.cues.getStartTime()) {
                    return null;
                }
                if (position < this.cues.getEndTime()) {
                    return this.cues;
                }
            }
            return null;
        }
    }

    public String getPath() {
        return this.path;
    }
}
