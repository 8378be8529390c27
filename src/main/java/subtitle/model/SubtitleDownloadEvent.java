/*
 * Final fields set once in the constructor; the object only carries the three values to whoever
 * receives the event.
 */
package subtitle.model;

import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;

/**
 * Posted when a subtitle download ends: the request and subtitle it was for, and the saved file's
 * path, which is null when the download failed.
 */
public class SubtitleDownloadEvent {
    private final SubtitleRequest request;
    private final SubtitleInfo info;
    private final String path;

    /**
     * Values are stored as given, without checks, so request and info may also be null if the
     * poster passes null.
     */
    public SubtitleDownloadEvent(SubtitleRequest request, SubtitleInfo info, String path) {
        this.request = request;
        this.info = info;
        this.path = path;
    }

    public SubtitleRequest getRequest() {
        return request;
    }

    public SubtitleInfo getInfo() {
        return info;
    }

    public String getPath() {
        return path;
    }
}
