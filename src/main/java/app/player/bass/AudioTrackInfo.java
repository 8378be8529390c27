package app.player.bass;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The audio tracks of the prepared item. A track key is the track's index among all of the
 * player's tracks; the selected id is the track playing, the subtitle track id the one asked for.
 */
public class AudioTrackInfo {
    private final List<MediaPlayer.TrackInfo> tracks = new ArrayList<>();
    private final List<Integer> keys = new ArrayList<>();
    private int selectedTrackId = -1;
    private int subtitleTrackId = -1;

    public synchronized void setTrackInfos(MediaPlayer.TrackInfo[] trackInfos, int selectedIndex) {
        tracks.clear();
        keys.clear();
        if (trackInfos != null) {
            for (int i = 0; i < trackInfos.length; i++) {
                if (trackInfos[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    tracks.add(trackInfos[i]);
                    keys.add(i);
                }
            }
        }
        selectedTrackId = selectedIndex;
        subtitleTrackId = selectedIndex;
    }

    public synchronized int getTrackCount() {
        return tracks.size();
    }

    public synchronized MediaPlayer.TrackInfo getTrackInfo(int index) {
        return tracks.get(index);
    }

    public synchronized int getTrackKey(int index) {
        return keys.get(index);
    }

    public synchronized int getSelectedIndex() {
        return Math.max(0, keys.indexOf(selectedTrackId));
    }

    public synchronized int getSelectedTrackId() {
        return selectedTrackId;
    }

    public synchronized void setSelectedTrackId(int selectedTrackId) {
        this.selectedTrackId = selectedTrackId;
    }

    public synchronized int getSubtitleTrackId() {
        return subtitleTrackId;
    }

    public synchronized void setSubtitleTrackId(int subtitleTrackId) {
        this.subtitleTrackId = subtitleTrackId;
    }
}
