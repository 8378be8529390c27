/*
 * Backs up the playlists of a given type to timestamped database files, keeps the five newest, and
 * restores backups into the media database. A backup queries every playlist with its track paths
 * and hands them to DatabaseBackup. A restore first reads names and album pictures to match
 * playlists, then maps each backed-up track path to a current media id, and inserts only the
 * playlist-track pairs that are not already stored. backingUp is raised while either operation
 * runs and is read through isRunning.
 */
package app.playlist.backup;

import android.content.Context;
import android.util.Log;

import app.media.playlist.MediaDatabase;
import app.media.playlist.ResultHolder;
import app.db.update.AlbumPicSave;
import app.overlay.StorageDirs;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.lb.library.FileUtil;
import com.lb.library.Logger;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BackupManager {
    private static final int MAX_SIZE = 5;
    private static boolean backingUp = false;

    private static String backupFileName() {
        // listBackupFiles finds these files by the backup_ prefix and the .db suffix.
        return "backup_" + System.currentTimeMillis() + ".db";
    }

    private static void trimBackups(Context context, int type) {
        List<File> list = listBackupFiles(context, type);
        // The list is newest first, so removing from the end deletes the oldest; with seven files
        // the last two go, together with any -journal companions.
        while (list.size() > MAX_SIZE) {
            File file = list.remove(list.size() - 1);
            FileUtil.delete(file);
            File journalFile = new File(file.getParent(), file.getName() + "-journal");
            FileUtil.delete(journalFile);
        }
    }

    public static boolean backup(Context context, int type) {
        backingUp = true;
        BackupDatabaseContext databaseContext = new BackupDatabaseContext(context, backupDirectory(context, type));
        boolean success;
        DatabaseBackup backup = new DatabaseBackup(databaseContext, backupFileName());
        List<BackupData> backupData = queryBackupRecords(type);
        if (Logger.DEBUG) {
            Log.e("BackupHandler", backupData.toString());
        }
        if (type == 0) {
            success = backup.writeMainBackup(backupData);
        } else {
            success = backup.writeOtherBackup(backupData);
        }
        // Old files are trimmed only after a successful write, so a failed backup does not delete
        // earlier ones.
        if (success) {
            trimBackups(context, type);
        }
        backingUp = false;
        return success;
    }

    public static boolean restore(Context context, File dbFile, int type) {
        // 标记正在执行
        backingUp = true;

        // With no media there is nothing to map tracks onto, so restore stops early.
        List<MediaItem> newList = MediaDatabase.queryItemsInSet(type, new MediaSet(-1), false);
        if (newList.isEmpty()) {
            // 如果媒体数据库为空，就不需要继续
            backingUp = false;
            return false;
        }
        DatabaseBackup backup = new DatabaseBackup(new BackupDatabaseContext(context, dbFile.getParent()), dbFile.getName());
        List<BackupData> oldList;
        if (type == 0) {
            oldList = backup.readMapsMain();
        } else {
            oldList = backup.readMapsOther();
        }
        // Matching runs first so that the track pass below can look up playlist ids by name in the
        // returned list.
        List<MediaSet> playlists = matchPlaylists(oldList, type);

        oldList.clear();

        if (type == 0) {
            oldList = backup.readPlaylistsMain();
        } else {
            oldList = backup.readPlaylistsOther();
        }
        List<PlaylistMapping> insertMaps = new ArrayList<>();
        for (BackupData data : oldList) {
            int playlistId = findPlaylistId(data.name, playlists);
            if (playlistId == -1) {
                continue;
            }
            int size = data.tracks.size();
            for (int i = 0; i < size; i++) {
                // A track whose path is no longer present is dropped without notice.
                int mediaId = findMediaId(data.tracks.get(i), newList);
                if (mediaId != -1) {
                    PlaylistMapping playlistMapping = new PlaylistMapping();
                    playlistMapping.playlistId = playlistId;
                    playlistMapping.mediaId = mediaId;
                    insertMaps.add(playlistMapping);
                }
            }
            data.tracks.clear();
            data.name = null;
        }
        oldList.clear();
        playlists.clear();
        newList.clear();

        // A null result here aborts the restore with false before any playlist-track pair is
        // written.
        List<PlaylistMapping> oldMaps = queryPlaylistMaps();
        if (oldMaps == null) {
            backingUp = false;
            return false;
        }
        // This relies on PlaylistMapping.equals comparing both ids, so pairs that already exist
        // are not inserted again.
        insertMaps.removeAll(oldMaps);
        boolean success = insertPlaylistMaps(insertMaps);
        backingUp = false;
        return success;
    }

    /**
     * The first set whose name equals the given name wins; -1 is returned when none does.
     */
    private static int findPlaylistId(String name, List<MediaSet> sets) {
        for (MediaSet set : sets) {
            if (set.getName().equals(name)) {
                return set.getId();
            }
        }
        return -1;
    }

    /**
     * This is a linear scan, so a restore costs tracks times media items comparisons; items
     * without a path never match.
     */
    private static int findMediaId(String path, List<MediaItem> items) {
        for (MediaItem item : items) {
            if (item.getFilePath() != null && item.getFilePath().equals(path)) {
                return item.getMediaId();
            }
        }
        return -1;
    }

    private static List<BackupData> queryBackupRecords(int type) {
        PlaylistBackupQuery query = new PlaylistBackupQuery(type);
        return MediaDatabase.execute(query).getResult();
    }

    private static String backupDirectory(Context context, int type) {
        // The package name's hash code is appended as a subfolder of the type's storage directory,
        // so the backup location depends on the package name.
        int code = context.getPackageName().hashCode();
        return StorageDirs.getDirectory(type) + code + "/";
    }

    private static List<PlaylistMapping> queryPlaylistMaps() {
        return MediaDatabase.execute(new PlaylistMapQuery()).getResult();
    }

    public static List<File> listBackupFiles(Context context, int type) {
        List<File> files = new ArrayList<>();
        File directory = new File(backupDirectory(context, type));
        File[] backups = directory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                String name = pathname.getName();
                return name.startsWith("backup_") && name.endsWith(".db");
            }
        });
        // A missing or unreadable directory makes listFiles return null, which yields an empty
        // list.
        if (backups != null && backups.length != 0) {
            Collections.addAll(files, backups);
        }
        // 文件时间倒序排序，最新的放在前面
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                // The result is taken from the sign of the long difference instead of casting it
                // to int, which could overflow. For example, o1 at 100 and o2 at 200 give a diff
                // of 100 and a result of 1, so o2 sorts first.
                long diff = o2.lastModified() - o1.lastModified();
                return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
            }
        });
        return files;
    }

    private static boolean insertPlaylistMaps(List<PlaylistMapping> maps) {
        // An empty list counts as success without touching the database.
        if (maps.isEmpty()) {
            return true;
        }
        ResultHolder<Boolean> holder = MediaDatabase.execute(new PlaylistMapWriter(maps));
        if (holder != null) {
            return holder.getResult();
        }
        return false;
    }

    /**
     * 根据备份恢复的歌单名字匹配当前数据库的歌单
     */
    private static List<MediaSet> matchPlaylists(List<BackupData> oldList, int type) {
        // 数据库的所有歌单获取出来
        List<MediaSet> dbs = MediaDatabase.queryPlaylists(type, true, true);
        // Ids 1 and 3 are renamed with the same rule PlaylistBackupQuery uses, so favourites match
        // between a backup and the current database.
        for (MediaSet set : dbs) {
            // 收藏列表统一使用固定名称
            if (set.getId() == 1 || set.getId() == 3) {
                set.setName("My favorite");
            }
        }
        for (BackupData data : oldList) {
            boolean found = false;
            MediaSet set = null;
            for (MediaSet dbSet : dbs) {
                if (dbSet.getName().equals(data.name)) {
                    found = true;
                    set = dbSet;
                    break;
                }
            }
            // An unmatched name is resolved through findSetByName and appended to dbs, so a later
            // backup entry with the same name finds that set in the loop above.
            if (!found) {
                set = MediaDatabase.findSetByName(data.name, type);
                dbs.add(set);
            }
            // Only type 0 restores album pictures, saving the backup's picture for the matched
            // set.
            if (type == 0) {
                MediaDatabase.execute(new AlbumPicSave(set.getId(), set.getName(), data.albumPicture, false));
            }
        }
        return dbs;
    }

    public static boolean isRunning() {
        return backingUp;
    }
}
