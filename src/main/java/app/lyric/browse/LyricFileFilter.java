/*
 * Accepts readable, visible directories and files whose lowercased name ends with an allowed
 * extension, so a browser can descend into folders and show only candidate lyric or subtitle
 * files. Music items allow only .lrc; other media use the dotted subtitle extensions from
 * SubtitleLoadTask.
 */
package app.lyric.browse;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.MusicUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

import subtitle.load.SubtitleLoadTask;

public class LyricFileFilter implements FileFilter {
    private MediaItem mediaItem;
    private List<String> subtitleExtensions;

    public LyricFileFilter(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    @Override
    public boolean accept(File file) {
        // Without a media item nothing is accepted, not even directories.
        if (mediaItem == null) {
            return false;
        }
        if (file.exists() && file.canRead() && !file.isHidden()) {
            // The extension list is rebuilt on every accept call from the item's current music
            // flag.
            subtitleExtensions = mediaItem.isMusic() ? MusicUtil.singletonList(".lrc") : SubtitleLoadTask.getDottedExtensions(false);
            if (file.isDirectory()) {
                return true;
            }
            // Lowercasing the name lets Song.LRC match .lrc.
            String name = file.getName().toLowerCase();
            for (String sub : subtitleExtensions) {
                if (name.endsWith(sub)) {
                    return true;
                }
            }
        }
        return false;
    }
}
