/*
 * Walks device storage one directory at a time so a lyric file can be picked. loadRoots builds a
 * top list of storage volumes, openFolder descends into a folder, goToParent climbs back up, and
 * refresh re-reads the current folder. Each of these rewrites items and the mutable currentFile in
 * place, so callers holding the objects from getItems or getCurrentFile see the new state.
 * Children come from listChildren, which applies the supplied FileFilter, stamps depth, rank and
 * flag on each entry, then sorts them. Depth index 1 marks a storage root, and stepping up from it
 * returns to the stored root list rather than to the file system.
 */
package app.lyric.browse;

import android.content.Context;

import com.prisario.music.entity.LyricFile;
import com.lb.library.FileUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import video.player.mediaplayer.hdvideoplayer.R;

public class LyricBrowser {

    /**
     * Scratch buffer reused by every listChildren call; callers copy from it into items before the
     * next listing overwrites it.
     */
    private final List<LyricFile> listing;
    private final List<LyricFile> roots;
    private final List<LyricFile> items;
    /**
     * Rank stamped onto every listed child.
     */
    private int level;
    private final FileFilter filter;
    /**
     * Maps each storage root's absolute path to its display name, so goToParent can restore labels
     * such as the internal storage name.
     */
    private final Map<String, String> pathNames;
    /**
     * Virtual top entry above the storage roots; currentFile is copied from it whenever the root
     * list is shown.
     */
    private final LyricFile rootFile;
    private final LyricFile currentFile;
    private final String rootPath;
    private Comparator<LyricFile> comparator = new Comparator<LyricFile>() {
        @Override
        public int compare(LyricFile lhs, LyricFile rhs) {
            // Files are sorted before directories, then by name ignoring case.
            if (lhs.isDirectory() && !rhs.isDirectory()) {
                return 1;
            }
            if (!lhs.isDirectory() && rhs.isDirectory()) {
                return -1;
            }
            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
    };

    public LyricBrowser(Context context, FileFilter filter, int level) {
        this(context, filter, "", level);
    }

    public LyricBrowser(Context context, FileFilter filter, String rootPath, int level) {
        this.level = level;
        this.filter = filter;
        this.roots = new ArrayList<>();
        this.listing = new ArrayList<>();
        this.items = new ArrayList<>();
        this.pathNames = new HashMap<>();
        rootFile = new LyricFile();
        currentFile = new LyricFile();
        this.rootPath = rootPath;
        loadRoots(context);
    }

    private List<LyricFile> listChildren(LyricFile parent) {
        synchronized (listing) {
            listing.clear();
            // Children sit one level deeper than their parent, so a storage root at index 1 yields
            // children at index 2.
            final int index = parent.getIndex() + 1;
            File directory = new File(parent.getAbsolutePath());
            if (directory.isDirectory() && directory.canRead()) {
                File[] files = directory.listFiles(filter);
                if (files != null) {
                    for (File file : files) {
                        LyricFile i = new LyricFile(file);
                        // Children inherit the parent's flag, so everything under a flagged volume
                        // stays flagged.
                        i.setFlagged(parent.getFlagged());
                        i.setRank(level);
                        i.setIndex(index);
                        listing.add(i);
                    }
                }
            }
            if (!listing.isEmpty()) {
                Collections.sort(listing, comparator);
            }
            // Returns the shared listing buffer itself, not a copy.
            return listing;
        }
    }

    /**
     * Returns false at index 0, the root list, where there is nothing above. From index 1 it shows
     * the stored roots; from deeper levels it rebuilds currentFile from the item's parent path one
     * index lower and lists that directory.
     */
    public boolean goToParent(LyricFile item) {
        if (item.getIndex() > 0) {
            List<LyricFile> list;
            if (item.getIndex() == 1) {
                currentFile.copyFrom(rootFile);
                items.clear();
                list = roots;
            } else {
                File file = new File(item.getParentPath());
                currentFile.setIndex(item.getIndex() - 1);
                currentFile.setAbsolutePath(file.getAbsolutePath());
                currentFile.setParentPath(file.getParent());
                currentFile.setDirectory(file.isDirectory());
                // Prefer the label recorded by loadRoots, so a storage volume shows its display
                // name instead of its directory name.
                String name = pathNames.get(currentFile.getAbsolutePath());
                if (name != null) {
                    currentFile.setName(name);
                } else {
                    currentFile.setName(file.getName());
                }
                currentFile.setFlagged(item.getFlagged());
                items.clear();
                list = listChildren(currentFile);
            }
            items.addAll(list);
            return true;
        }
        return false;
    }

    /**
     * Lists the folder first and commits only if the result is non-empty or mayEmpty is true; on
     * false, currentFile and items stay unchanged, and non-directories always return false.
     */
    public boolean openFolder(LyricFile item, boolean mayEmpty) {
        if (item.isDirectory()) {
            List<LyricFile> list = listChildren(item);
            if (!list.isEmpty() || mayEmpty) {
                currentFile.copyFrom(item);
                items.clear();
                items.addAll(list);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public LyricFile getCurrentFile() {
        return currentFile;
    }

    /**
     * Live list that is cleared and refilled on each navigation.
     */
    public List<LyricFile> getItems() {
        return items;
    }

    public void refresh() {
        items.clear();
        items.addAll(listChildren(currentFile));
    }

    /**
     * Resets roots and items, then creates one index-1 entry per storage path: the first is
     * labelled internal storage and unflagged, the rest are flagged SD card entries, e.g. the
     * third path (i = 2) becomes the SD card label followed by 1.
     */
    public void loadRoots(Context context) {
        roots.clear();
        items.clear();
        // This local list shadows the roots field, which is reached through this.roots below.
        List<String> roots = FileUtil.getStoragePaths(context);
        if (roots.size() >= 1) {
            for (int i = 0; i < roots.size(); i++) {
                LyricFile item = new LyricFile(roots.get(i));
                item.setIndex(1);
                if (i == 0) {
                    item.setName(context.getString(R.string.internal_storage));
                    item.setFlagged(false);
                } else {
                    item.setName(i == 1 ? context.getString(R.string.sd_card) : (context.getString(R.string.sd_card) + (i - 1)));
                    item.setFlagged(true);
                }
                pathNames.put(item.getAbsolutePath(), item.getName());
                this.roots.add(item);
            }
            rootFile.setName(this.rootPath);
            rootFile.setAbsolutePath(rootFile.getName());
        } else {
            rootFile.setName(this.rootPath);
            rootFile.setParentPath("");
            rootFile.setAbsolutePath(rootPath);
        }
        // Ends at the root view: currentFile mirrors rootFile and items holds the storage roots.
        currentFile.copyFrom(rootFile);
        items.addAll(this.roots);
    }
}
