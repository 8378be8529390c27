/*
 * Starts subtitle loading for a media item by queuing a SubtitleLoadTask on the shared lyric
 * executor; loadIntoView first resets the view for that item.
 */
package subtitle.load;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.subtitle.view.SubtitleView;

import app.lyric.LyricDownloader;

public class SubtitleLoader {
    public static void load(MediaItem item) {
        LyricDownloader.executor.execute(new SubtitleLoadTask(item));
    }

    public static void loadIntoView(MediaItem item, SubtitleView subtitleView) {
        subtitleView.resetForMediaItem(item);
        LyricDownloader.executor.execute(new SubtitleLoadTask(item));
    }
}
