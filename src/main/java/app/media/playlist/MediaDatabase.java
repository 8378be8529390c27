/*
 * Static entry points for media items and sets. Each method builds one task, runs it through
 * DatabaseManager.runTask and converts the ResultHolder: a Boolean result becomes false when null,
 * an Integer becomes 0, and lists are returned by unchecked cast. Several list queries can sort
 * the returned list in place with ItemSort or SetSort. The addItem chain narrows single values
 * down to addItemsToSets, which alone runs the task. updateSetFlags runs no task at all.
 */
package app.media.playlist;

import android.util.Log;

import com.prisario.mediaplayer.entity.AlbumData;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.lb.library.ListUtil;
import com.lb.library.Logger;

import app.db.update.AlbumPicSave;
import app.db.update.AlbumPicUpdate;
import app.db.update.FolderRenameTask;
import app.db.update.HiddenFolderUpdate;
import app.db.update.LyricsUpdate;
import app.db.update.MediaItemsHide;
import app.db.update.MediaItemsUpdate;
import app.db.update.MediaShowUpdate;
import app.db.update.PlaylistMapReplace;
import app.db.update.PlaylistMapSort;
import app.db.update.PlaylistRename;
import app.db.update.PlaylistSortSave;
import app.db.update.StaleAlbumPicCleanup;
import app.media.database.action.ClearMediaSetTask;
import app.media.database.action.DeleteMediaItemsTask;
import app.media.database.action.DeleteMediaSetsTask;
import app.media.database.action.RemoveItemsFromSetTask;
import app.media.player.data.database.task.AddItemsToSetsTask;
import app.media.player.data.database.task.CountItemsInSetTask;
import app.media.player.data.database.task.FindSetByNameTask;
import app.media.player.data.database.task.ItemsDuplicateCheck;
import app.media.query.AllMediaQuery;
import app.media.query.AlbumPictureExistsQuery;
import app.media.query.AlbumPictureQuery;
import app.media.query.ArtistAlbumSetQuery;
import app.media.query.FolderMediaQuery;
import app.media.query.MediaCountQuery;
import app.media.query.MediaSetInfoQuery;
import app.media.query.MediaSetItemQuery;
import app.media.query.MediaSetListQuery;
import app.media.query.PlaylistByNameQuery;
import app.overlay.MediaUtils;
import app.sort.ItemSort;
import app.sort.SetSort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaDatabase {
    /**
     * The hidden flag is handed to HiddenFolderUpdate and the result is discarded.
     */
    public static void updateMediaSets(List<MediaSet> list, boolean hidden) {
        DatabaseManager.getInstance().runTask(new HiddenFolderUpdate(list, hidden));
    }

    public static boolean updateAlbum(AlbumData albumData) {
        DatabaseManager manager;
        DatabaseTask<Boolean> updateMediaThumbs;
        // Type 0 uses AlbumPicUpdate with the media id and extra. Any other type uses
        // AlbumPicSave, which also receives the path and the selected flag.
        if (albumData.getType() == 0) {
            manager = DatabaseManager.getInstance();
            updateMediaThumbs = new AlbumPicUpdate(albumData.getMediaId(), albumData.getExtra());
        } else {
            manager = DatabaseManager.getInstance();
            updateMediaThumbs = new AlbumPicSave(albumData.getMediaId(), albumData.getPath(), albumData.getExtra(), albumData.selected);
        }
        ResultHolder result = manager.runTask(updateMediaThumbs);
        return result.getResult() != null ? ((Boolean) result.getResult()).booleanValue() : false;
    }

    public static boolean isSetNameUsed(String oldPath, String newPath) {
        ResultHolder result = DatabaseManager.getInstance().runTask(new FolderRenameTask(oldPath, newPath));
        return result.getResult() != null ? ((Boolean) result.getResult()).booleanValue() : false;
    }

    public static boolean addMediaSets(int type, List<MediaSet> list) {
        ResultHolder result = DatabaseManager.getInstance().runTask(new PlaylistSortSave(type, list));
        return result.getResult() != null ? ((Boolean) result.getResult()).booleanValue() : false;
    }

    public static void updateMediaItems(List<MediaItem> list) {
        DatabaseManager.getInstance().runTask(new MediaItemsUpdate(list));
    }

    public static boolean updateSetName(int idSet, String name) {
        // This and updateMediaSetValue use two LyricsUpdate constructors: one takes a name, the
        // other a type and value.
        ResultHolder result = DatabaseManager.getInstance().runTask(new LyricsUpdate(idSet, name));
        if (result.getResult() != null) {
            return ((Boolean) result.getResult()).booleanValue();
        }
        return false;
    }

    public static boolean updateMediaSetValue(int idSet, int type, int value) {
        ResultHolder result = DatabaseManager.getInstance().runTask(new LyricsUpdate(idSet, type, value));
        if (result.getResult() != null) {
            return ((Boolean) result.getResult()).booleanValue();
        }
        return false;
    }

    public static boolean updateMediaSetName(int type, MediaSet mediaSet, String name) {
        ResultHolder result = DatabaseManager.getInstance().runTask(new PlaylistRename(type, mediaSet, name));
        return result.getResult() != null ? ((Boolean) result.getResult()).booleanValue() : false;
    }

    public static boolean addItemsToSet(int idSet, List<MediaItem> items) {
        ResultHolder result = DatabaseManager.getInstance().runTask(new PlaylistMapSort(idSet, items));
        return result.getResult() != null ? ((Boolean) result.getResult()).booleanValue() : false;
    }

    public static void deleteMediaItems(List<MediaItem> list) {
        // A null or empty list runs no task.
        if (list != null && !list.isEmpty()) {
            DatabaseManager.getInstance().runTask(new MediaItemsHide(list));
        }
    }

    public static boolean hasAnyItem(List<MediaItem> items) {
        ResultHolder result = DatabaseManager.getInstance().runTask(new PlaylistMapReplace(items));
        // True only when the task returned a non-zero Integer; null or 0 gives false.
        return (result.getResult() == null || ((Integer) result.getResult()).intValue() == 0) ? false : true;
    }

    public static boolean updateSetShow(boolean show, String path) {
        ResultHolder result = DatabaseManager.getInstance().runTask(new MediaShowUpdate(show, path));
        // True only for a non-null TRUE result.
        return (result.getResult() == null || !((Boolean) result.getResult()).booleanValue()) ? false : true;
    }

    public static boolean addItemToSet(int idItem, int idSet) {
        // An item id of -1 or a set id below 1 is rejected. Otherwise addItemToSet(42, 3) wraps
        // MediaItem(42) in a list and MediaSet(3) in a one-element list before addItemsToSets runs
        // the task.
        if (idItem == -1 || idSet < 1) {
            return false;
        }
        List<MediaItem> items = new ArrayList<>();
        items.add(new MediaItem(idItem));
        return addItemsToSetId(items, idSet);
    }

    public static boolean addItemsToSetId(List<MediaItem> items, int idSet) {
        return addItemsToSetObject(items, new MediaSet(idSet));
    }

    public static boolean addItemsToSetObject(List<MediaItem> items, MediaSet mediaSet) {
        return addItemsToSets(items, ListUtil.asList(mediaSet));
    }

    public static boolean addItemsToSets(List<MediaItem> items, List<MediaSet> mediaSets) {
        // If either list has a size of 0, it returns false without running a task.
        if (ListUtil.getSize(items) == 0 || ListUtil.getSize(mediaSets) == 0) {
            return false;
        }
        ResultHolder result = DatabaseManager.getInstance().runTask(new AddItemsToSetsTask(items, mediaSets));
        return result.getResult() != null ? ((Boolean) result.getResult()).booleanValue() : false;
    }

    public static void clearAllSets() {
        DatabaseManager.getInstance().runTask(new StaleAlbumPicCleanup());
    }

    public static boolean isSetSelected(MediaSet mediaSet) {
        ResultHolder result = DatabaseManager.getInstance().runTask(new ClearMediaSetTask(mediaSet));
        return result.getResult() != null ? ((Boolean) result.getResult()).booleanValue() : false;
    }

    public static void setItemsFavorite(List<MediaItem> items, boolean favorite) {
        DatabaseManager.getInstance().runTask(new DeleteMediaItemsTask(items, favorite));
    }

    public static void deleteMediaSets(List<MediaSet> sets) {
        DatabaseManager.getInstance().runTask(new DeleteMediaSetsTask(sets));
    }

    /**
     * Returns the holder itself, so the caller must handle a null result.
     */
    public static <T> ResultHolder<T> execute(DatabaseTask<T> dBTask) {
        return DatabaseManager.getInstance().runTask(dBTask);
    }

    public static boolean hasItemsDuplicate(List<MediaItem> items) {
        ResultHolder result = DatabaseManager.getInstance().runTask(new ItemsDuplicateCheck(items));
        return result.getResult() != null ? ((Boolean) result.getResult()).booleanValue() : false;
    }

    public static int countItemsInSet(int idSet, List<MediaItem> items) {
        ResultHolder result = DatabaseManager.getInstance().runTask(new CountItemsInSetTask(idSet, items));
        return result.getResult() != null ? ((Integer) result.getResult()).intValue() : 0;
    }

    public static MediaSet findSetByName(String name, int type) {
        // Returns null when the task yields no set.
        return (MediaSet) DatabaseManager.getInstance().runTask(new FindSetByNameTask(name, type)).getResult();
    }

    public static boolean existsSetName(String setName) {
        // The result is unboxed without a null check, so the task must produce a Boolean.
        return ((Boolean) DatabaseManager.getInstance().runTask(new AlbumPictureExistsQuery(setName)).getResult()).booleanValue();
    }

    public static boolean isSetPresent(String name, int type) {
        // Any non-null result counts as present.
        return DatabaseManager.getInstance().runTask(new PlaylistByNameQuery(name, type)).getResult() != null;
    }

    public static List<MediaItem> queryAllMediaItems(boolean includeHidden) {
        ResultHolder result = DatabaseManager.getInstance().runTask(new AllMediaQuery(includeHidden));
        return (List) result.getResult();
    }

    public static List<MediaItem> queryItemsInSet(int idSet, MediaSet mediaSet, boolean sort) {
        // Mutates the caller's set: its type is set to idSet before the query. When sort is on and
        // a sorter exists for idSet and the set id, the returned list is sorted in place; a null
        // sorter leaves it unsorted.
        mediaSet.setType(idSet);
        ResultHolder result = DatabaseManager.getInstance().runTask(new MediaSetItemQuery(mediaSet));
        if (sort) {
            ItemSort sorter = ItemSort.create(idSet, mediaSet.getId());
            if (sorter != null) {
                sorter.sort((List) result.getResult());
            }
        }
        return (List) result.getResult();
    }

    public static List<MediaSet> queryPlaylists(int indexTab, boolean showAll, boolean sort) {
        ResultHolder result = DatabaseManager.getInstance().runTask(new MediaSetListQuery(indexTab, showAll));
        if (sort) {
            // Sorting uses the sorter for indexTab with -16 as its second argument, where
            // querySets passes setId.
            SetSort sorter = SetSort.create(indexTab, -16);
            if (sorter != null) {
                if (Logger.DEBUG) {
                    Log.e("MediaDB", "queryMediaPlayList sort:" + sorter.getSortKey());
                }
                sorter.sort((List) result.getResult());
            }
        }
        return (List) result.getResult();
    }

    public static List<MediaSet> querySets(int type, int setId, boolean sort) {
        ResultHolder result = DatabaseManager.getInstance().runTask(new MediaSetListQuery(type, setId));
        if (sort) {
            SetSort sorter = SetSort.create(type, setId);
            if (sorter != null) {
                if (Logger.DEBUG) {
                    Log.e("MediaDB", "queryMediaSets sort:" + sorter.getSortKey());
                }
                sorter.sort((List) result.getResult());
            }
        }
        return (List) result.getResult();
    }

    public static List<MediaSet> querySetsByName(int setId, String artistName, boolean applyFilter) {
        ResultHolder result = DatabaseManager.getInstance().runTask(new ArtistAlbumSetQuery(setId, artistName));
        if (applyFilter) {
            // The sorter here is created with -5 as its second argument.
            SetSort sorter = SetSort.create(setId, -5);
            if (sorter != null) {
                sorter.sort((List) result.getResult());
            }
        }
        return (List) result.getResult();
    }

    public static List<MediaItem> queryItemsByName(int mediaType, String folderName, boolean sortResults) {
        // sortResults is passed into the task; no sorting happens in this method.
        ResultHolder result = DatabaseManager.getInstance().runTask(new FolderMediaQuery(mediaType, folderName, sortResults));
        return (List) result.getResult();
    }

    public static String queryFolderPath(MediaSet mediaSet) {
        return (String) DatabaseManager.getInstance().runTask(new AlbumPictureQuery(mediaSet)).getResult();
    }

    public static MediaSet refreshSet(MediaSet mediaSet) {
        ResultHolder result = DatabaseManager.getInstance().runTask(new MediaSetInfoQuery(mediaSet));
        // Falls back to the given set when the task returns nothing.
        return result.getResult() != null ? (MediaSet) result.getResult() : mediaSet;
    }

    public static int countSetItems(MediaSet mediaSet) {
        Integer num = (Integer) DatabaseManager.getInstance().runTask(new MediaCountQuery(mediaSet)).getResult();
        return num != null ? num.intValue() : 0;
    }

    public static boolean moveItemsToSet(int setId, List<MediaItem> list) {
        ResultHolder result = DatabaseManager.getInstance().runTask(new RemoveItemsFromSetTask(setId, list));
        return result.getResult() != null ? ((Boolean) result.getResult()).booleanValue() : false;
    }

    public static void updateMediaSet(MediaSet set, boolean hidden) {
        // Wraps the single set in a fixed-size list and delegates.
        updateMediaSets(Arrays.asList(new MediaSet[]{set}), hidden);
    }

    public static void updateSetFlags(List<MediaSet> sets) {
        for (int i = 0; i < sets.size(); i++) {
            MediaSet mediaSet = sets.get(i);
            // The selected flag is true only when MediaUtils.countRecentItems is above 0, so a
            // count of 3 selects the set and 0 clears it. The change is made in memory and nothing
            // is written to the database.
            mediaSet.setSelected(MediaUtils.countRecentItems(mediaSet) > 0);
        }
    }
}
