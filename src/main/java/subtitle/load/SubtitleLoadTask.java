/*
 * Finds and parses a subtitle file for one media item on whatever thread runs it, then posts the
 * outcome on the event bus. The item's lyric path is tried first. If no file is there, a sibling
 * file sharing the media file's base name is searched for under each registered extension. The
 * extension picks a parser from PARSERS, and the resulting track, or null, is posted together with
 * the item.
 */
package subtitle.load;

import android.text.TextUtils;

import com.prisario.mediaplayer.entity.MediaItem;
import com.lb.library.FileUtil;

import subtitle.model.MediaSubtitle;
import subtitle.parser.AssSubtitleParser;
import subtitle.parser.DfxpSubtitleParser;
import subtitle.parser.SbvSubtitleParser;
import subtitle.parser.SmiSubtitleParser;
import subtitle.parser.SrtSubtitleParser;
import subtitle.parser.StlSubtitleParser;
import subtitle.parser.SubtitleParser;
import subtitle.parser.TtmlSubtitleParser;
import subtitle.parser.VttSubtitleParser;
import subtitle.parser.XmlCaptionParser;
import subtitle.track.SubtitleTrack;

import app.event.EventBus;
import app.lyric.LyricEncoding;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SubtitleLoadTask implements Runnable {
    private MediaItem mediaItem;
    /**
     * Maps lower-case extensions to parser instances that every task shares; ass/ssa and smi/sami
     * each use one parser class. HashMap iteration order is unspecified, so the extension lists
     * and the sibling search have no fixed order.
     */
    public static final HashMap<String, SubtitleParser> PARSERS = new HashMap<String, SubtitleParser>();

    static {
        PARSERS.put("srt", new SrtSubtitleParser());
        PARSERS.put("ass", new AssSubtitleParser());
        PARSERS.put("ssa", new AssSubtitleParser());
        PARSERS.put("ttml", new TtmlSubtitleParser());
        PARSERS.put("stl", new StlSubtitleParser());
        PARSERS.put("vtt", new VttSubtitleParser());
        PARSERS.put("sbv", new SbvSubtitleParser());
        PARSERS.put("smi", new SmiSubtitleParser());
        PARSERS.put("sami", new SmiSubtitleParser());
        PARSERS.put("dfxp", new DfxpSubtitleParser());
        PARSERS.put("xml", new XmlCaptionParser());
    }

    public SubtitleLoadTask(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    /**
     * Returns the path cut before its last dot, or null when there is no dot, no separator, or the
     * dot opens the file name: "/a/b.mp4" gives "/a/b", while "/a/.mp4" and "b.mp4" give null.
     */
    private String stripExtension(String fileName) {
        int lastDottIndex = fileName.lastIndexOf('.');
        int lastSlashIndex = fileName.lastIndexOf(File.separatorChar);
        if (lastDottIndex == -1
                || lastSlashIndex == -1
                || lastDottIndex <= (lastSlashIndex + 1)) {
            return null;
        }
        return fileName.substring(0, lastDottIndex);
    }

    /**
     * Drops "xml" unless includeXml is set; entries carry no leading dot.
     */
    public static List<String> getSupportedExtensions(boolean includeXml) {
        List<String> extensions = new ArrayList<String>();
        for (String ext : PARSERS.keySet()) {
            if ("xml".equals(ext) && !includeXml) {
                continue;
            }
            extensions.add(ext);
        }
        return extensions;
    }

    /**
     * Applies the same filter as getSupportedExtensions but prefixes each entry, as in ".srt".
     */
    public static List<String> getDottedExtensions(boolean includeXml) {
        List<String> dottedExtensions = new ArrayList<String>();
        for (String ext : PARSERS.keySet()) {
            if ("xml".equals(ext) && !includeXml) {
                continue;
            }
            dottedExtensions.add("." + ext);
        }
        return dottedExtensions;
    }

    /**
     * Posts even when subtitleTrack is null, so listeners also hear about a load that found
     * nothing.
     */
    private void postResult(SubtitleTrack subtitleTrack) {
        EventBus.getInstance().post(new MediaSubtitle(mediaItem, subtitleTrack));
    }

    /**
     * Lower-cases the extension first, so "SRT" still finds its parser; an unregistered extension
     * gives null without opening the file.
     */
    private SubtitleTrack parseSubtitle(String path, String extension) {
        SubtitleParser parser = PARSERS.get(extension.toLowerCase());
        return parser != null ? parser.parse(path, LyricEncoding.detectCharset(path)) : null;
    }

    @Override
    public void run() {
        // The lyric path field is used as the preferred subtitle path.
        String subtitlePath = mediaItem.getLyricPath();
        String extension = null;
        if (!FileUtil.exists(subtitlePath)) {
            String subName = stripExtension(mediaItem.getFilePath());
            // 同一个目录有 匹配的字幕文件存在
            if (subName != null) {
                // Keeps the first candidate that exists, so when both movie.srt and movie.ass are
                // present, either one may win.
                Iterator<String> it = PARSERS.keySet().iterator();
                while (it.hasNext()) {
                    String candidate = it.next();
                    subtitlePath = subName + "." + candidate;
                    if (FileUtil.exists(subtitlePath)) {
                        extension = candidate;
                        break;
                    }
                }
            }

            // extension stays null when no sibling matched, which posts a null track even though
            // subtitlePath holds the last candidate tried.
            SubtitleTrack subtitle = (!TextUtils.isEmpty(extension) && subtitlePath != null) ? parseSubtitle(subtitlePath, extension) : null;
            postResult(subtitle);
            return;
        }
        // A preferred path with a null or empty extension also ends in a null track.
        extension = FileUtil.getExtension(subtitlePath, false);
        SubtitleTrack subtitle = (!TextUtils.isEmpty(extension) && subtitlePath != null) ? parseSubtitle(subtitlePath, extension) : null;
        postResult(subtitle);
    }
}
