/*
 * Helpers for lyric and subtitle files: wrapping text by measured pixel width, parsing digit
 * strings, locating candidate lyric files for a media item and writing text to disk as UTF-8.
 * findLyricFiles first scans the app lyric folder and then the media file's own folder. It then
 * moves a media-provider match by title, and after that the item's stored lyric path, to the front
 * of the list. Because each of these is inserted at index 0, the stored path ends up first. The
 * directory scans filter by name and extension, and the provider lookups build SQL selections from
 * extension lists.
 */
package app.lyric;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.entity.LyricFile;
import com.lb.library.ApplicationHolder;
import com.lb.library.IoUtil;
import com.lb.library.FileUtil;
import com.lb.library.Logger;

import app.overlay.StorageDirs;
import subtitle.load.SubtitleLoadTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LyricFiles {

    private static List<String> timeTagPatterns = new ArrayList<>();

    static {
        timeTagPatterns.add("\\[\\d{2}\\:\\d{2}\\.\\d{2}\\]"); //[02:50.23]
        timeTagPatterns.add("\\[\\d{2}\\:\\d{2}"); //[00:
        timeTagPatterns.add("\\[\\d{2}\\:\\d{2}\\:\\d{2}\\]"); //[00:00:45]
    }

    /**
     * Adds the line whole if it fits; otherwise grows a substring one character at a time and, on
     * overflow, emits a piece that ends before the overflowing character, or just after the last
     * separator if that comes earlier. The rest is emitted when the end is reached. Example: "a
     * bcdef" where four characters overflow gives "a ", "bcd", "ef".
     */
    private static void splitLine(Paint paint, String line, float maxWidth, List<String> out) {
        if (paint.measureText(line) < maxWidth) {
            out.add(line);
        } else {
            // lineWidth is a character count, not a pixel width.
            int start = 0, lineWidth = line.length();
            int lastSplit = -1;
            for (int i = 1; i <= lineWidth; i++) {
                String sub = line.substring(start, i);
                if (i == lineWidth) {
                    out.add(sub);
                    break;
                }
                if (paint.measureText(sub) >= maxWidth) {
                    int end = i - 1;
                    if (lastSplit != -1) {
                        // Cutting at lastSplit + 1 keeps the separator at the end of the emitted
                        // piece, and the next piece starts after it.
                        end = Math.min(lastSplit + 1, end);
                        lastSplit = -1;
                    }

                    out.add(line.substring(start, end));
                    start = end;
                }

                // charAt(i) is the character about to join the substring; i is below the length
                // here because the final index breaks out above.
                if (isLyricSeparator(line.charAt(i))) {
                    lastSplit = i;
                }
            }
        }
    }

    private static boolean isLyricSeparator(int ch) {
        return ch == ' ' || ch == ',' || ch == ';';
    }

    public static void wrapText(Paint paint, String source, float maxWidth, List<String> out, boolean multiline) {
        // Reserves half the text size as a margin, e.g. width 300 with text size 40 leaves 280.
        maxWidth = maxWidth - paint.getTextSize() / 2.0f;
        if (multiline) {
            // Each newline-separated line is wrapped on its own; String.split drops trailing empty
            // lines.
            String[] lines = source.split("\n");
            for (String line : lines) {
                splitLine(paint, line, maxWidth, out);
            }
        } else {
            splitLine(paint, source, maxWidth, out);
        }
    }

    /**
     * Maps '0'..'9' to 0..9 and any other character to -1.
     */
    public static int digitValue(char c) {
        int re = c - '0';
        if (re < 0 || re > 9)
            return -1;
        return re;
    }

    public static String getDownloadedLrcPath(MediaItem item, String name) {
        return FileUtil.normalizePath(StorageDirs.getLyricDownloadDir() + name + "_download.lrc");
    }

    private static String queryLrcPathByTitle(Context context, String title) {
        Cursor cursor = null;
        try {
            // Returns the path of the first row with this title, a nonzero size and an .lrc path;
            // a failed query gives null, and the cursor is closed in every case.
            cursor = context.getContentResolver().query(LyricDownloader.CONTENT_URI, new String[]{"_data"}, "title = ? and _size > 0 and _data like '%.lrc'", new String[]{title}, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    return cursor.getString(0);
                }
                return null;
            }
        } catch (Exception e) {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
        } finally {
            IoUtil.close(cursor);
        }
        return null;
    }

    public static int parseDigits(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }

        int len = str.length();
        int val = 0;
        // Reads from the rightmost digit with the multiplier m growing by ten each step: "305"
        // gives 5 + 0*10 + 3*100 = 305. Null or empty input gives 0, and any non-digit gives -1.
        for (int i = len - 1, m = 1; i >= 0; i--, m *= 10) {
            int va = digitValue(str.charAt(i));
            if (va == -1) {
                return -1;
            }
            val = val + va * m;
        }
        return val;
    }

    public static List<LyricFile> findLyricFiles(MediaItem mediaItem) {
        List<LyricFile> lyricFiles = new ArrayList<>();
        String title = "";
        String filename = "";
        if (null != mediaItem && mediaItem.getPath() != null && mediaItem.getTitle() != null) {
            // Lowercased so that the name checks in scanLyricFiles ignore case; if both stay
            // empty, those checks match nothing.
            title = mediaItem.getTitle().toLowerCase();
            filename = FileUtil.getNameWithoutExtension(mediaItem.getPath()).toLowerCase();
        }
        // Music looks in the download folder, other media in the general lyric folder.
        lyricFiles.addAll(scanLyricFiles(mediaItem.isMusic() ? StorageDirs.getLyricDownloadDir() : StorageDirs.getLyricDir(), title, filename, mediaItem.getCategory()));
        String path = mediaItem.getPath();
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                String parentPath = file.getParent();
                if (!TextUtils.isEmpty(parentPath)) {
                    // Also scans the folder that holds the media file itself.
                    lyricFiles.addAll(scanLyricFiles(parentPath, title, filename, mediaItem.getCategory()));
                }
            }
        }

        if (mediaItem.isMusic()) {
            String fileName = FileUtil.getNameWithoutExtension(mediaItem.getPath());
            if (!TextUtils.isEmpty(fileName)) {
                String lrcPath = queryLrcPathByTitle(ApplicationHolder.getInstance().getContext(), fileName);
                if (!TextUtils.isEmpty(lrcPath)) {
                    File file = new File(lrcPath);
                    if (file.exists()) {
                        LyricFile lyricFile = new LyricFile(lrcPath);
                        lyricFile.setMediaType(mediaItem.getCategory());
                        // remove uses equals, so an equal entry found by the scans is dropped
                        // before this one is placed at the front.
                        lyricFiles.remove(lyricFile);
                        lyricFiles.add(0, lyricFile);
                    }
                }
            }
        }
        // Only an absolute, existing stored path is used; it is inserted last, so it ends up ahead
        // of the provider match.
        if (mediaItem.getLyricPath() != null && mediaItem.getLyricPath().startsWith("/") && new File(mediaItem.getLyricPath()).exists()) {
            LyricFile lyricFile = new LyricFile(mediaItem.getLyricPath());
            lyricFile.setMediaType(mediaItem.getCategory());
            lyricFiles.remove(lyricFile);
            lyricFiles.add(0, lyricFile);
        }
        return lyricFiles;
    }

    /**
     * Lists files in parent whose lowercase name contains the lowercase title or file base name.
     * Category 0 accepts .lrc files; others accept any supported subtitle extension. Any
     * exception yields an empty or partial list.
     */
    private static List<LyricFile> scanLyricFiles(String parent, String title, String filename, final int category) {
        List<LyricFile> lyricFiles = new ArrayList<>();
        try {
            File dir = new File(parent);
            if (dir.exists() && dir.isDirectory()) {
                // Fetched once, outside the filter, rather than once per file name.
                final List<String> exts = SubtitleLoadTask.getSupportedExtensions(true);
                File[] fileList = dir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        if (!TextUtils.isEmpty(name)) {
                            name = name.toLowerCase();

                            // Category 0 accepts only .lrc names; other categories accept a name
                            // ending in any supported extension, and the first extension that
                            // matches decides.
                            if (category == 0) {
                                if (name.endsWith(".lrc")) {
                                    return ((!TextUtils.isEmpty(title) && name.contains(title)) || (!TextUtils.isEmpty(filename) && name.contains(filename)));
                                }
                            } else {
                                Iterator<String> iterator = exts.iterator();
                                while (iterator.hasNext()) {
                                    if (!name.endsWith(iterator.next())) {
                                        continue;
                                    }
                                    return ((!TextUtils.isEmpty(title) && name.contains(title)) || (!TextUtils.isEmpty(filename) && name.contains(filename)));
                                }
                            }
                        }
                        return false;
                    }
                });
                // listFiles returns null when the directory cannot be read.
                if (null != fileList && fileList.length > 0) {
                    for (final File file : fileList) {
                        if (file != null) {
                            LyricFile lyricFile = new LyricFile(file);
                            lyricFile.setMediaType(category);
                            lyricFiles.add(lyricFile);
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
        }
        return lyricFiles;
    }

    public static List<LyricFile> queryLyricFiles(Context context, MediaItem mediaItem) {
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = new String[]{"_id", "_data"};
        // For an extension list of .srt and .ass this builds "_size>0 and (_data like '%.srt' or
        // _data like '%.ass')".
        String selection = "_size>0 and ";
        if (!mediaItem.isMusic()) {
            List<String> exts = SubtitleLoadTask.getSupportedExtensions(false);
            for (int i = 0; i < exts.size(); i++) {
                if (i == 0) {
                    selection += "(";
                }
                selection = selection + "_data like '%" + exts.get(i) + "'";
                selection += (i != exts.size() - 1 ? " or " : ")");
            }
        } else {
            selection += "_data like '%.lrc'";
        }

        Cursor cursor = null;
        // Stays null if the query returns no cursor or throws; if a row fails partway, the rows
        // read so far are returned.
        List<LyricFile> lyricFiles = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, null, MediaStore.Images.Media.TITLE + " asc");
            if (cursor != null) {
                lyricFiles = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    // Rows whose path no longer exists on disk are skipped.
                    File file = new File(cursor.getString(1));
                    if (file.exists()) {
                        LyricFile lyricFile = new LyricFile(file);
                        lyricFile.setMediaType(mediaItem.getCategory());
                        lyricFile.setId(cursor.getLong(0));
                        lyricFiles.add(lyricFile);
                    }
                }
            }
        } catch (Exception e) {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
        } finally {
            IoUtil.close(cursor);
        }
        return lyricFiles;
    }

    public static boolean writeTextToFile(String content, String filePath) {
        BufferedReader bufferedReader = null;
        BufferedWriter bufferedWriter = null;

        try {
            String line;
            FileUtil.createFile(filePath, true);
            // Content is re-read line by line, so \r\n and \r become \n and every written line
            // ends with \n; empty content leaves an empty file and returns true.
            bufferedReader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(content.getBytes("UTF-8"))));
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8"));
            while ((line = bufferedReader.readLine()) != null) {
                bufferedWriter.write(line);
                bufferedWriter.write("\n");
            }
            bufferedWriter.flush();
            return true;
        } catch (Exception e) {
            Logger.error("DownloadedLrcUtils", e);
            // On failure the partly written file is deleted and false is returned.
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                FileUtil.delete(file);
            }
            return false;
        } finally {
            // The writer is closed first, which releases the output file; the reader only wraps
            // memory.
            IoUtil.close(bufferedWriter);
            IoUtil.close(bufferedReader);
        }
    }
}
