/*
 * Syncs the app's music database with the device media store: scanned songs are matched by path
 * against stored ones and inserted or updated, system playlists newer than a saved timestamp are
 * copied with their members, duplicates are removed and the play queue is checked against the
 * final list. Everything runs through MusicDBManager and content-resolver queries, blocking the
 * calling thread meanwhile.
 */
package com.prisario.videoplayer.mode.music;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.videoplayer.activity.base.MyApplication;
import com.prisario.videoplayer.entity.Music;
import com.prisario.videoplayer.entity.MusicSet;
import com.prisario.videoplayer.mode.AudioManager;
import com.prisario.videoplayer.service.MusicPlayService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MediaStoreMusicManager {
    public static void updateMusicDatabase(Context context) {// add the music from media database
        ArrayList<Music> list = AudioManager.getInstance().loadMusicList(context);

        MusicDBManager.getInstance().doDatabaseSelfCheckOpreation(list);

        // Newly found songs are appended here, so a second scanned entry with the same path counts
        // as existing instead of being inserted twice.
        ArrayList<Music> dblist = MusicDBManager.getInstance().getMusicByPlaylist(-1);

        ArrayList<Music> insertMusics = new ArrayList<>();
        ArrayList<Music> updateMusics = new ArrayList<>();
        for (Music ent : list) {
            int result = isExist(dblist, ent);
            // 0 inserts, 1 updates, 2 (unchanged) is skipped.
            if (result == 0) {
                insertMusics.add(ent);
                dblist.add(ent);
            } else if (result == 1) {
                updateMusics.add(ent);
            }
        }
        MusicDBManager.getInstance().insertMusic(insertMusics);
        MusicDBManager.getInstance().updateMusic(updateMusics);

        // add the music to play list
        addPlaylistFromMediaDataBase(context);

        // Playlists are imported before duplicates are removed and the list is re-read, so the
        // queue check sees the final state.
        MusicDBManager.getInstance().removeRepeatedMusicAtList();

        list = MusicDBManager.getInstance().getMusicByPlaylist(-1);

        MusicPlayService.checkMusicQueue(context, list);
    }

    // 0: not in list, 1: in list but changed, 2: in list and unchanged
    private static int isExist(ArrayList<Music> list, Music music) {
        // Paths match ignoring case, lowercased with a fixed locale; 2 needs equal id, genres and
        // exact-case path. Stored /m/A.mp3 and scanned /m/a.mp3, same id and genres, give 1. The
        // scanned path and genres must be non-null; stored null paths are skipped.
        for (Music ent : list) {
            if (ent.getPath() != null &&
                ent.getPath().toLowerCase(Locale.CHINA).equals(music.getPath().toLowerCase(Locale.CHINA))) {
                return ent.getId() == music.getId() && music.getGenres().equals(ent.getGenres()) &&
                    ent.getPath().equals(music.getPath()) ? 2 : 1;
            }
        }
        return 0;
    }

    private static void addPlaylistFromMediaDataBase(Context context) {// 添加android系统媒体中的播放列表
        long time;
        ArrayList<MusicSet> list = new ArrayList<MusicSet>();
        // Only playlists added after this time are read; the largest DATE_ADDED seen is saved
        // back, so saved 100 with playlists at 120 and 150 stores 150.
        time = MyApplication.mPreference.getPlayListTimeValue();
        String[] projection = { MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME,
            MediaStore.Audio.Playlists.DATE_ADDED };
        Cursor c =
            context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Playlists.DATE_ADDED + ">" + time, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                MusicSet set = new MusicSet();
                set.setId(c.getInt(0));
                set.setName(c.getString(1));
                time = Math.max(c.getLong(2), time);
                // Skips names already in the database or already picked in this run.
                if (!MusicDBManager.getInstance().isListNameExist(set.getName()) && !containMusicSet(list, set)) {
                    list.add(set);
                }
            }
            c.close();
        }
        // Saved even when nothing qualifies, and before the inserts below run.
        MyApplication.mPreference.setPlayListTimeValue(time);

        if (!list.isEmpty()) {
            // insert the play list to the database
            ArrayList<Music> musics = new ArrayList<>();
            List<Music> localMusics = MusicDBManager.getInstance().getMusicByPlaylist(-1);
            String[] projection2 = { MediaStore.Audio.Playlists.Members.AUDIO_ID };
            for (MusicSet set : list) {
                // Each imported playlist gets a new database id, while its members are fetched by
                // the system playlist id.
                int newId = MusicDBManager.getInstance().insertPlayList(set.getName()).getId();
                musics.clear();
                Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", set.getId());
                c = context.getContentResolver().query(uri, projection2, null, null, null);
                if (c != null) {
                    while (c.moveToNext()) {
                        Music m = new Music();
                        m.setId(c.getInt(0));
                        // The Music built here carries only an id; a member is kept only if
                        // Music.equals finds it in the local list.
                        if (localMusics.contains(m)) {
                            musics.add(m);
                        }
                    }
                    MusicDBManager.getInstance().addMusicSetToList(musics, newId);
                    c.close();
                }
            }
        }
    }

    /**
     * Matches by name; entries with a null name never match.
     */
    public static boolean containMusicSet(ArrayList<MusicSet> list, MusicSet set) {
        for (MusicSet temp : list) {
            if (temp.getName() != null && temp.getName().equals(set.getName())) {
                return true;
            }
        }
        return false;
    }
}
