/*
 * Hides, restores, deletes and renames media files by building batches of file tasks and
 * submitting them to the OperationManager, then mirroring each finished file in the media
 * database, the player queue and a JSON index of hidden items. The index lives in two files under
 * hideDirectory, one for music (type 0) and one for video (type 1); loadHiddenItems parses a file
 * and saveHiddenItems rewrites it whole from a list. The batch methods load that list before
 * submitting, change it in each per-item success callback and save it again right away, so the
 * file follows every success as it happens. Per-item work runs in OperationListener.onItemDone and
 * the closing toast in the finished listener.
 */
package app.video.hide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.player.module.MusicUtil;
import com.prisario.mediaplayer.player.module.PlayerQueue.ItemPairAction;
import com.prisario.mediaplayer.player.module.PlayerQueue.QueueResult;
import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.video.LockActivity;
import com.prisario.music.activity.video.VideoFolderEditActivity;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.lb.library.FileUtil;
import com.lb.library.IoUtil;
import com.lb.library.ListUtil;
import com.lb.library.Logger;
import com.lb.library.MainHandler;
import com.lb.library.ToastUtil;
import com.lb.library.thread.TaskExecutor;

import app.intent.AdHelper;
import app.intent.StoragePaths;
import app.intent.UiUtils;
import app.player.bass.MediaPlayerListener;
import app.media.playlist.MediaDatabase;
import app.sort.ItemSort;
import app.overlay.AppConstants;
import app.overlay.MediaUtils;
import app.overlay.PlayerPrefs;
import app.common.file.operation.FileOperationData;
import app.common.file.operation.OperationData;
import app.common.file.operation.OperationNotifier;
import app.common.file.operation.MediaRecordManager;
import app.common.file.operation.OperationManager;
import app.common.file.operation.HiddenSourceTask;
import app.common.file.operation.HideItemTask;
import app.common.file.operation.MediaItemTask;
import app.common.file.operation.MoveItemTask;
import app.common.file.operation.OperationBatch;
import app.common.file.operation.OperationResult;
import app.common.file.operation.RenameItemTask;
import app.common.file.operation.OperationListener;
import app.common.file.operation.MediaPathHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import video.player.mediaplayer.hdvideoplayer.R;

public class MediaHider {

    // Folder holding the hidden files and the JSON index files
    public static final String hideDirectory = Environment.getExternalStorageDirectory() + "/VideoPlayer/Hide_File/";

    /**
     * Moves the given hidden items back out: createTasks runs with needTempName false, so each
     * item goes to its stored source path or a name derived from it, and each success drops it
     * from the hidden index; type 0 picks the music index, any other value the video index.
     */
    public static void hideMedia(final Context context, List<MediaItem> mediaItems, int type) {
        // Loaded once before submission and shared by every callback of this batch, so removals
        // accumulate and each save writes the list minus all items restored so far.
        final List<MediaItem> list = type == 0 ? MediaHider.loadHiddenMusic() : MediaHider.loadHiddenVideos();
        OperationBatch operations = new OperationBatch(context, createTasks(mediaItems, false));
        operations.setShowProgress(true);
        operations.setNotifier(new OperationNotifier());
        operations.setListener(new OperationListener() {
            public void onStart(Context context, OperationResult<? extends OperationData> result) {
            }

            public void onItemDone(Context context1, OperationResult<? extends OperationData> result, boolean success) {
                if (success) {
                    FileOperationData data = (FileOperationData) result.getData();
                    // Matches on the path the finished task started from; an item not found in
                    // mediaItems is left alone.
                    MediaItem item = MediaHider.findItemByPath(mediaItems, data.getPath());
                    if (item != null) {
                        // Removal uses MediaItem equality, and the remaining list is written back
                        // at once, so the file is rewritten after each restored item rather than
                        // at the end.
                        list.remove(item);
                        saveHiddenItems(list, type);
                        item.setFilePath(data.getNewPath());
                        if (item.isVideo()) {
                            item.setTitle(FileUtil.getNameWithoutExtension(item.getFilePath()));
                        }

                        // Any non-zero source type is reset to 1; an item with source type 0 keeps
                        // it.
                        if (item.getSourceType() != 0) {
                            item.setSourceType(1);
                        }

                        List<MediaItem> changedList = MusicUtil.singletonList(item);
                        MediaDatabase.updateMediaItems(changedList);
                        // notifyListChanged runs here only when removeItems returns null or
                        // reports no queue change.
                        QueueResult result1 = AudioController.getInstance().removeItems(changedList);
                        if (result1 == null || !result1.isQueueChanged()) {
                            AudioController.getInstance().notifyListChanged();
                        }

                        // Asks the media scanner to index the file at its new location.
                        MediaUtils.scanMediaFile(context1, item.getFilePath());
                    }
                }

            }
        });
        operations.setFinishedListener(new OperationBatch.OperationFinishedListener() {
            public void onFinished(List<OperationResult<? extends OperationData>> results, int pathLen) {
                // A non-null result list with pathLen above zero counts as success; otherwise the
                // unhide_error string is shown.
                ToastUtil.show(context, results != null && pathLen > 0 ? R.string.cancel_hide : R.string.unhide_error);
                AudioController.getInstance().notifyListChanged();
            }
        });
        // Nothing runs until the OperationManager takes the batch; the callbacks above fire as its
        // tasks finish.
        OperationManager.getInstance().submit(operations);
    }

    /**
     * With delete true the files are removed through MediaItemTask batches; with delete false only
     * the app's lists drop the items, on a background thread, and the files stay. removeList
     * chooses whether each deleted file also leaves the hidden index of the given type.
     */
    public static void deleteMedia(final Context context, final List<MediaItem> mediaItems, final int type, final boolean removeList, boolean delete) {
        if (delete) {
            OperationBatch operations = new OperationBatch(context, MediaHider.toMediaItemTasks(mediaItems));
            operations.setNotifier(new OperationNotifier());
            operations.setListener(new OperationListener() {
                public void onStart(Context context, OperationResult<? extends OperationData> result) {
                }

                public void onItemDone(Context context1, OperationResult<? extends OperationData> result, boolean success) {
                    if (success) {
                        OperationData data = result.getData();
                        MediaItem item = MediaHider.findItemByPath(mediaItems, data.getPath());
                        List<MediaItem> list = MusicUtil.singletonList(item);
                        if (item != null) {
                            if (removeList) {
                                // The index is reloaded for each deleted item, so the file written
                                // here includes removals made by earlier items in the same batch.
                                List<MediaItem> list1 = type == 0 ? MediaHider.loadHiddenMusic() : MediaHider.loadHiddenVideos();
                                list1.remove(item);
                                MediaHider.saveHiddenItems(list1, type);
                            } else {
                                // Without removeList, the item is passed to setItemsFavorite with
                                // true instead of being removed from the hidden index.
                                MediaDatabase.setItemsFavorite(list, true);
                            }

                            QueueResult result1 = AudioController.getInstance().removeItems(list);
                            if (result1 == null || !result1.isQueueChanged()) {
                                AudioController.getInstance().notifyListChanged();
                            }
                        }
                    }

                }
            });
            // DeleteCallback shows the toast, runs removeAndRefresh on the executor and closes a
            // VideoPlayActivity once the batch is over.
            operations.setFinishedListener(new DeleteCallback(context, mediaItems));
            OperationManager.getInstance().submit(operations);
        } else {
            // removeAndRefresh calls into MediaDatabase, so it runs on the executor; the toast and
            // finish are posted back to the main thread afterwards.
            TaskExecutor.getExecutor().execute(new Runnable() {
                public void run() {
                    MediaHider.removeAndRefresh(context, mediaItems, true);
                    MainHandler.getInstance().post(new Runnable() {
                        public void run() {
                            ToastUtil.show(context, R.string.delete_succeed);
                            if (context instanceof VideoPlayActivity) {
                                ((VideoPlayActivity) context).finish();
                            }
                        }
                    });
                }
            });
        }

    }

    /**
     * Calls setItemsFavorite with false for all items, removes them from the player queue only
     * when move is true, always notifies list listeners, and then clears the selection of an
     * ActivityEdit or VideoFolderEditActivity; any other context gets no selection reset.
     */
    public static void removeAndRefresh(Context context, List<MediaItem> items, boolean move) {
        MediaDatabase.setItemsFavorite(items, false);
        if (move) {
            AudioController.getInstance().removeItems(items);
        }

        AudioController.getInstance().notifyListChanged();
        // The selection reset is posted to the main handler because both callers here run this
        // method on executor threads.
        MainHandler.getInstance().post(new Runnable() {
            public void run() {
                if (context instanceof ActivityEdit) {
                    ((ActivityEdit) context).resetSelection();
                } else if (context instanceof VideoFolderEditActivity) {
                    ((VideoFolderEditActivity) context).clearSelection();
                }
            }
        });
    }

    // Reads the JSON index of hidden items; entries whose file no longer exists are skipped
    private static ArrayList<MediaItem> loadHiddenItems(int type) {
        // A LinkedHashSet keeps file order while dropping entries that MediaItem equality treats
        // as duplicates.
        LinkedHashSet<MediaItem> items = new LinkedHashSet<MediaItem>();
        List<String> list = new ArrayList<String>();
        // For video, the names of the sets from querySets(1, 5, false) are gathered; an entry
        // whose source path has one of those names as its parent gets source type 0 below.
        if (type == 1) {
            List<MediaSet> media = MediaDatabase.querySets(1, 5, false);

            for (int index = 0; index < media.size(); ++index) {
                list.add(media.get(index).getName());
            }
        }

        String fileName = type == 0 ? ".hide_music" : ".hide_video";
        // An empty index string makes the JSONArray constructor throw, so a blank index ends in
        // the catch with an empty list and no backup.
        String content = IoUtil.readString(new File(hideDirectory, fileName));

        try {
            JSONArray array = new JSONArray(content);

            JSONObject jsonObject;
            MediaItem item;
            for (int i = 0; i < array.length(); ++i) {
                jsonObject = array.getJSONObject(i);
                item = new MediaItem();
                // The stored _id becomes the parent id and local_id the media id, which falls back
                // to the parent id when absent or not positive, e.g. _id 42 with no local_id gives
                // media id 42.
                item.setParentId(jsonObject.optInt(MediaStore.Audio.Media._ID, 0));
                if (item.getParentId() <= 0 && item.getFilePath() != null) {
                    item.setParentId(item.getFilePath().hashCode());
                }
                item.setParentId(item.getParentId());
                item.setMediaId(jsonObject.optInt("local_id", 0));
                if (item.getMediaId() <= 0) {
                    item.setMediaId(item.getParentId());
                }

                item.setTitle(jsonObject.optString(MediaStore.Audio.Media.TITLE, "unknown"));
                item.setArtist(jsonObject.optString(MediaStore.Audio.Media.ARTIST, "unknown"));
                item.setFilePath(jsonObject.optString("path", "unknown"));
                // saveHiddenItems writes the same keys, so the two methods must be changed
                // together.
                item.setSize(jsonObject.optLong("size", 0));
                item.setDuration(jsonObject.optInt("duration", 0));
                item.setAlbum(jsonObject.optString(MediaStore.Audio.Media.ALBUM, "unknown"));
                item.setAlbumId(jsonObject.optInt("albumId", 0));
                item.setGenre(jsonObject.optString("genres", "unknown"));
                // source_path can be absent because saveHiddenItems leaves out keys whose value is
                // null; the null check below then derives it from the hidden file path.
                item.setExtraPath(jsonObject.optString("source_path", null));
                // Entries without oldHidden load as hidden, which sends them down the
                // HiddenSourceTask branch of createTasks when restored.
                item.setHidden(jsonObject.optBoolean("oldHidden", true));
                item.setYear(jsonObject.optInt("year", 0));
                item.setAlbumArtPath(jsonObject.optString("albumNetPath"));
                item.setLyricPath(jsonObject.optString("lrcPath", null));
                item.setTrackNumber(jsonObject.optInt("track"));
                item.setDateModified(jsonObject.optLong("dateTaken", 0L));
                item.setVideoWidth(jsonObject.optInt("width", 0));
                item.setVideoHeight(jsonObject.optInt("height", 0));
                item.setPlayTime(jsonObject.optLong("recentPlayTime", 0L));
                item.setStartTime(jsonObject.optInt("rememberTime", 0));
                // Every loaded entry is flagged and first gets the requested type as its category.
                item.setFlagged(true);
                item.setCategory(type);
                if (item.getExtraPath() == null) {
                    item.setExtraPath(MediaPathHelper.getSourcePath(item.getFilePath()));
                }

                // The category is then corrected from the data: a video with both dimensions above
                // zero becomes 1, a music item with album and artist set becomes 0, and anything
                // else keeps the requested type.
                if (item.isVideo() && item.getVideoWidth() > 0 && item.getVideoHeight() > 0) {
                    item.setCategory(1);
                } else if (item.isMusic() && !ListUtil.isEmpty(item.getAlbum()) && !ListUtil.isEmpty(item.getArtist())) {
                    item.setCategory(0);
                }

                if (!list.isEmpty() && item.isVideo() && item.getExtraPath() != null) {
                    File file = new File(item.getExtraPath());
                    if (list.contains(file.getParent())) {
                        item.setSourceType(0);
                    }
                }

                // Only entries whose hidden file still exists are returned; the others are lost
                // from the file when a list from this method is saved.
                if (FileUtil.exists(item.getFilePath())) {
                    items.add(item);
                }
            }
        } catch (Exception exception) {
            // Parsing stops at the first failure; entries added before it are still returned.
            Logger.error("MediaSafe", exception);
            // Keep a copy of the unparsed index, since the next save rewrites the file from this list.
            if (!TextUtils.isEmpty(content)) {
                try {
                    IoUtil.writeString(content, new File(hideDirectory, fileName + ".bak"), false);
                } catch (Exception e) {
                    Logger.error("MediaSafe", e);
                }
            }
        }

        return new ArrayList<MediaItem>(items);
    }

    /**
     * Music entries come back in file order, unsorted.
     */
    public static ArrayList<MediaItem> loadHiddenMusic() {
        return loadHiddenItems(0);
    }

    public static ArrayList<MediaItem> loadHiddenVideos() {
        // Video entries are sorted with ItemSort before being returned.
        ItemSort comparator = ItemSort.create(1, -14);
        ArrayList<MediaItem> result = loadHiddenItems(1);
        comparator.sort(result);
        return result;
    }

    /**
     * Linear scan returning the first item whose file path equals oldPath, or null when none does;
     * each item scanned must have a non-null file path.
     */
    private static MediaItem findItemByPath(List<MediaItem> list, String oldPath) {
        Iterator iterator = list.iterator();

        MediaItem item;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            item = (MediaItem) iterator.next();
        } while (!item.getFilePath().equals(oldPath));

        return item;
    }

    /**
     * Returns true when the hide batch was submitted. When either UiUtils check fails, it clears
     * both stored passwords, opens LockActivity with a copy of the items for a result under
     * requestCodeLock, marks an ad as pending if asked, and returns false without moving anything.
     */
    public static boolean hideWithLock(final Activity activity, List<MediaItem> mediaItems, int type, boolean isInterstitialAd) {
        if (UiUtils.hasOnlineInfo() && UiUtils.hasDownloadInfo()) {
            // The hidden index is loaded once; each success appends an entry and saves the whole
            // list.
            final List<MediaItem> list = type == 0 ? MediaHider.loadHiddenMusic() : MediaHider.loadHiddenVideos();
            StoragePaths.ensureDirs();
            // needTempName true gives every item a MoveItemTask to createPrivacyFilePath() plus
            // its index, e.g. the third item gets the suffix 2.
            OperationBatch operations = new OperationBatch(activity, MediaHider.createTasks(mediaItems, true));
            operations.setNotifier(new OperationNotifier());
            operations.setShowProgress(true);
            operations.setListener(new OperationListener() {
                public void onStart(Context context, OperationResult<? extends OperationData> result) {
                }

                public void onItemDone(Context context, OperationResult<? extends OperationData> result, boolean success) {
                    if (success) {
                        FileOperationData data = (FileOperationData) result.getData();
                        MediaItem item = MediaHider.findItemByPath(mediaItems, data.getPath());
                        item.setSourceType(3);
                        if (item != null) {
                            List<MediaItem> changedList = MusicUtil.singletonList(item);
                            MediaDatabase.updateMediaItems(changedList);
                            // The index entry is a copy whose source path is the original location
                            // and whose file path is the hidden one, with hidden set to false, so
                            // a later restore takes the MoveItemTask branch with the _1 name built
                            // in createTasks.
                            MediaItem newItem = new MediaItem(item);
                            newItem.setExtraPath(item.getFilePath());
                            newItem.setFilePath(data.getNewPath());
                            newItem.setHidden(false);
                            list.add(newItem);
                            MediaHider.saveHiddenItems(list, type);
                            MediaPlayerListener playerStatus = AudioController.getInstance().getPlaybackStatus();
                            // The queue is pruned, and listeners notified, only when the player
                            // type is neither 0 nor 1.
                            if (playerStatus.getPlayerType() != 0 && playerStatus.getPlayerType() != 1) {
                                QueueResult result1 = AudioController.getInstance().removeItems(changedList);
                                if (result1 == null || !result1.isQueueChanged()) {
                                    AudioController.getInstance().notifyListChanged();
                                }
                            }

                            // The original path is recorded in MediaRecordManager after the index
                            // is saved.
                            MediaRecordManager.getInstance().addRecord(data.getPath());
                        }
                    }

                }
            });
            operations.setFinishedListener(new OperationBatch.OperationFinishedListener() {
                public void onFinished(List<OperationResult<? extends OperationData>> results, int pathLen) {
                    // Success needs a non-null result list and pathLen above zero; only then are
                    // listeners notified once more.
                    if (results != null && pathLen > 0) {
                        AudioController.getInstance().notifyListChanged();
                        ToastUtil.show(activity, R.string.hide_success);
                    } else {
                        ToastUtil.show(activity, R.string.hide_error);
                    }

                }
            });
            OperationManager.getInstance().submit(operations);
            return true;
        } else {
            PlayerPrefs.getInstance().setSafePassword("");
            PlayerPrefs.getInstance().setHidePassword("");
            Intent intent = new Intent(activity, LockActivity.class);
            intent.putParcelableArrayListExtra(AppConstants.intentKeyHideMedias, new ArrayList<MediaItem>(mediaItems));
            activity.startActivityForResult(intent, AppConstants.requestCodeLock);
            if (isInterstitialAd) {
                AdHelper.setAdPending(true);
            }

            return false;
        }
    }

    /**
     * The display name is written onto the item before the RenameItemTask is built from it; the
     * batch holds this single task and shows one toast for its outcome.
     */
    public static void renameMedia(final Context context, final MediaItem item, final String displayName) {
        List<OperationResult<? extends OperationData>> list = new ArrayList<OperationResult<? extends OperationData>>();
        item.setDisplayName(displayName);
        list.add(new RenameItemTask(item));
        OperationBatch operations = new OperationBatch(context, list);
        operations.setNotifier(new OperationNotifier());
        operations.setListener(new OperationListener() {
            public void onStart(Context context, OperationResult<? extends OperationData> result) {
            }

            public void onItemDone(Context context1, OperationResult<? extends OperationData> result, boolean success) {
                int strId;
                if (success) {
                    final FileOperationData newItem = (FileOperationData) result.getData();
                    // A copy carries the new path and a title from the new file name; the database
                    // gets this copy, and queue entries are updated through updateItemWith by
                    // copying from it.
                    final MediaItem oldItem = new MediaItem(item);
                    oldItem.setFilePath(newItem.getNewPath());
                    oldItem.setTitle(FileUtil.getNameWithoutExtension(newItem.getNewPath()));
                    MediaDatabase.updateMediaItems(MusicUtil.singletonList(oldItem));
                    MediaRecordManager.getInstance().updateRecord(newItem.getPath(), newItem.getNewPath());
                    AudioController.getInstance().updateItemWith(item, new ItemPairAction<MediaItem>() {
                        public void accept(MediaItem item, MediaItem target) {
                            item.copyFrom(oldItem);
                        }
                    });
                    AudioController.getInstance().notifyListChanged();
                    strId = R.string.rename_success;
                } else {
                    strId = R.string.rename_error;
                }

                ToastUtil.show(context1, strId);
            }
        });
        OperationManager.getInstance().submit(operations);
    }

    /**
     * oldName and newName are used as folder paths: files move to newName plus their own file
     * name, and index entries are matched by the parent of their source path against oldName.
     */
    public static void renameFolder(final Context context, final List<MediaItem> items, final String oldName, final String newName) {
        List<OperationResult<? extends OperationData>> list = new ArrayList<OperationResult<? extends OperationData>>();
        // The video index is read before any file moves; the finished listener rewrites this
        // snapshot.
        final List<MediaItem> hiddenItems = loadHiddenItems(1);
        Iterator iterator = items.iterator();

        while (iterator.hasNext()) {
            MediaItem item = (MediaItem) iterator.next();
            item.setDisplayName(newName + File.separator + FileUtil.getFileName(item.getFilePath(), true));
            list.add(new MoveItemTask(item));
        }

        OperationBatch operations = new OperationBatch(context, list);
        operations.setNotifier(new OperationNotifier());
        operations.setShowProgress(true);
        operations.setListener(new OperationListener() {
            public void onStart(Context context, OperationResult<? extends OperationData> result) {
                // File.mkdir creates only the last folder level, so the parent of newName must
                // already exist; an existing folder is left as is.
                File folder = new File(newName);
                if (!folder.exists()) {
                    folder.mkdir();
                }

            }

            public void onItemDone(Context context, OperationResult<? extends OperationData> result, boolean success) {
                if (success) {
                    FileOperationData data = (FileOperationData) result.getData();
                    // Each success updates the record, the database and the queue entry with a
                    // copy pointing at the new path.
                    final MediaItem oldItem = MediaHider.findItemByPath(items, data.getPath());
                    final MediaItem newItem = new MediaItem(oldItem);
                    newItem.setFilePath(data.getNewPath());
                    MediaRecordManager.getInstance().updateRecord(((FileOperationData) result.getData()).getPath(), data.getNewPath());
                    MediaDatabase.updateMediaItems(MusicUtil.singletonList(newItem));
                    AudioController.getInstance().updateItemWith(oldItem, new ItemPairAction<MediaItem>() {
                        public void accept(MediaItem item, MediaItem target) {
                            item.copyFrom(newItem);
                        }
                    });
                    AudioController.getInstance().notifyListChanged();
                }

            }
        });
        operations.setFinishedListener(new OperationBatch.OperationFinishedListener() {
            public void onFinished(List<OperationResult<? extends OperationData>> results, int pathLen) {
                // The hidden index is rewritten only when pathLen equals the item count, e.g. 3 of
                // 3 yes, 2 of 3 no, while the toast below still reports success for any pathLen
                // above zero.
                if (pathLen == ListUtil.getSize(items)) {
                    // All files moved: point the hidden entries of the old folder to the new one
                    TaskExecutor.getExecutor().execute(new Runnable() {
                        public void run() {
                            Iterator items = hiddenItems.iterator();

                            while (items.hasNext()) {
                                MediaItem item = (MediaItem) items.next();
                                // Entries whose source path sits directly in oldName get newName
                                // as album art path and a source path under newName with the same
                                // file name; other entries are saved unchanged.
                                if (TextUtils.equals(oldName, FileUtil.getParentPath(item.getExtraPath()))) {
                                    item.setAlbumArtPath(newName);
                                    item.setExtraPath(newName + File.separator + FileUtil.getFileName(item.getExtraPath(), true));
                                }

                                MediaHider.saveHiddenItems(hiddenItems, 1);
                            }

                        }
                    });
                }

                if (results != null && pathLen > 0) {
                    MediaDatabase.isSetNameUsed(oldName, newName);
                    ToastUtil.show(context, R.string.rename_success);
                } else {
                    ToastUtil.show(context, R.string.rename_error);
                }

            }
        });
        OperationManager.getInstance().submit(operations);
    }

    // Writes the hidden items as a JSON array into the index file of the given type
    public static void saveHiddenItems(List<MediaItem> items, int type) {
        try {
            JSONArray array = new JSONArray();

            JSONObject jsonObject;
            for (Iterator iterator = items.iterator(); iterator.hasNext(); array.put(jsonObject)) {
                MediaItem item = (MediaItem) iterator.next();
                jsonObject = new JSONObject();
                // A media id of zero or below is stored as 0, which the loader then replaces with
                // the parent id.
                jsonObject.put("local_id", item.getMediaId() <= 0 ? 0 : item.getMediaId());
                int id = 0;
                // The _id key falls back to the file path hash when the parent id is 0, e.g.
                // parent id 0 and path "/a" store 1554; with neither, 0 is stored.
                if (item.getParentId() != 0) {
                    id = item.getParentId();
                } else if (item.getFilePath() != null) {
                    id = item.getFilePath().hashCode();
                }

                jsonObject.put(MediaStore.Audio.Media._ID, id);
                jsonObject.put(MediaStore.Audio.Media.TITLE, item.getTitle());
                jsonObject.put(MediaStore.Audio.Media.ARTIST, item.getArtist());
                jsonObject.put("path", item.getFilePath());
                // org.json drops a key whose value is null, so items without a source path are
                // written without source_path.
                jsonObject.put("source_path", item.getExtraPath());
                jsonObject.put("oldHidden", item.isHidden());
                jsonObject.put("size", item.getSize());
                jsonObject.put("duration", item.getDuration());
                jsonObject.put(MediaStore.Audio.Media.ALBUM, item.getAlbum());
                jsonObject.put("albumId", item.getAlbumId());
                jsonObject.put("genres", item.getGenre());
                jsonObject.put("year", item.getYear());
                jsonObject.put("albumNetPath", item.getAlbumArtPath());
                jsonObject.put("lrcPath", item.getLyricPath());
                jsonObject.put("track", item.getTrackNumber());
                jsonObject.put("recentPlayTime", item.getPlayTime());
                jsonObject.put("rememberTime", item.getStartTime());
                jsonObject.put("dateTaken", item.getDateModified());
                jsonObject.put("width", item.getVideoWidth());
                jsonObject.put("height", item.getVideoHeight());
            }

            String fileName = type == 0 ? ".hide_music" : ".hide_video";
            File file = new File(hideDirectory, fileName);
            FileUtil.createFile(file.getAbsolutePath(), false);
            IoUtil.writeString(array.toString(), file, false);
        } catch (Exception exception) {
            Logger.error("MediaSafe", exception);
        }

    }

    /**
     * One MediaItemTask per item, in list order; the for loop's update clause adds each task.
     */
    private static List<OperationResult<? extends OperationData>> toMediaItemTasks(List<MediaItem> mediaItems) {
        ArrayList<OperationResult<? extends OperationData>> tasks = new ArrayList<OperationResult<? extends OperationData>>();

        MediaItem item;
        for (Iterator iterator = mediaItems.iterator(); iterator.hasNext(); tasks.add(new MediaItemTask(item))) {
            item = (MediaItem) iterator.next();
        }

        return tasks;
    }

    // Hidden items that still know their source path are restored there; items without one are skipped
    private static List<OperationResult<? extends OperationData>> createTasks(List<MediaItem> mediaItems, boolean needTempName) {
        ArrayList<OperationResult<? extends OperationData>> list = new ArrayList<OperationResult<? extends OperationData>>();
        int i = 0;

        // The index i counts every item, skipped ones included, and is appended to generated names
        // so items in one batch get different names.
        for (int len = mediaItems.size(); i < len; ++i) {
            MediaItem item = (MediaItem) mediaItems.get(i);
            String displayName;
            if (needTempName) {
                displayName = StoragePaths.createPrivacyFilePath() + i;
                item.setDisplayName(displayName);
            } else if (item.isHidden()) {
                displayName = item.getExtraPath();
                // Only this branch skips an item; the other two always produce a task.
                if (displayName == null) {
                    continue;
                }

                item.setDisplayName(displayName);
            } else {
                if (item.getExtraPath() != null) {
                    // A visible item with a source path is restored next to it under a name built
                    // by appendToName with _1; without a source path it gets
                    // createPlayerFilePath() plus its index.
                    displayName = FileUtil.appendToName(item.getExtraPath(), "_1");
                } else {
                    displayName = StoragePaths.createPlayerFilePath() + i;
                }

                item.setDisplayName(displayName);
            }

            HideItemTask operation;
            // Temp-name and visible items get a MoveItemTask; hidden items get a HiddenSourceTask.
            if (needTempName) {
                operation = new MoveItemTask(item);
            } else if (item.isHidden()) {
                operation = new HiddenSourceTask(item);
            } else {
                operation = new MoveItemTask(item);
            }

            list.add(operation);
        }

        return list;
    }

    /**
     * Only category 1 does anything: the first video index entry that ListUtil.isEqual matches
     * takes the given item's lyric path, offset and position, and the whole list is saved and
     * listeners notified even when no entry matched.
     */
    public static void updateHiddenItem(int category, MediaItem mediaItem) {
        if (category == 1) {
            List<MediaItem> list = loadHiddenItems(1);

            for (int i = 0; i < list.size(); ++i) {
                MediaItem item = (MediaItem) list.get(i);
                if (ListUtil.isEqual(item, mediaItem)) {
                    item.setLyricPath(mediaItem.getLyricPath());
                    item.setLyricOffset(mediaItem.getLyricOffset());
                    item.setLyricPosition(mediaItem.getLyricPosition());
                    break;
                }
            }

            saveHiddenItems(list, 1);
            AudioController.getInstance().notifyListChanged();
        }

    }
}
