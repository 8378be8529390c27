/*
 * Bundles a subtitle search request with the subtitle infos found for it, so a receiver can match
 * results to the request that produced them. Both references are stored and returned exactly as
 * they were passed in.
 */
package subtitle.model;

import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;

import java.util.ArrayList;

public class SubtitleSearchResult {
    private SubtitleRequest request;
    private ArrayList<SubtitleInfo> subtitles;

    public SubtitleSearchResult(SubtitleRequest request, ArrayList<SubtitleInfo> subtitles) {
        this.request = request;
        this.subtitles = subtitles;
    }

    public ArrayList<SubtitleInfo> getSubtitles() {
        return this.subtitles;
    }

    public SubtitleRequest getRequest() {
        return this.request;
    }
}
