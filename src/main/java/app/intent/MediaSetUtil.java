/*
 * Helpers that build and describe media sets for the player screens. Special sets are told apart
 * by numeric ids: negative ids mark built-in sets such as songs (-1), recent play (-2), recent add
 * (-3) and most played (-11), while the favorite set gets id 1 or 3. Icon getters read the current
 * theme's light flag at call time to choose a day or night drawable. Count labels join a number to
 * singular, plural or quantity text, and sets round-trip to JSON through matching keys. A gift
 * entry with media id -5 can be placed into, refreshed in or removed from an item list.
 */
package app.intent;

import android.content.Context;

import com.prisario.appwall.GiftEntity;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.lb.library.ApplicationHolder;
import com.lb.library.ListUtil;
import com.lb.library.Logger;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

import app.theme.ThemeManager2;

import video.player.mediaplayer.hdvideoplayer.R;

public class MediaSetUtil {
    // Updates, removes or inserts the gift entry (media id -5) and returns its position with the list
    public static androidx.core.util.Pair<Integer, List<MediaItem>> applyGiftToList(androidx.core.util.Pair<Integer, List<MediaItem>> indexAndList, GiftEntity giftEntity) {
        // The pair carries the position where a gift entry was last placed and the list to work
        // on; the list is changed in place and that same list object goes back in the result pair.
        int intValue = indexAndList.first.intValue();
        List<MediaItem> list = indexAndList.second;
        int d = ListUtil.getSize(list);
        // With no items there is nothing to attach a gift to, so null is returned even when a gift
        // is given.
        if (d == 0) {
            return null;
        }
        // The recorded position is used only if it lies inside the list and still holds an item
        // with media id -5; otherwise a new entry may be inserted below.
        if (intValue >= 0 && intValue < d) {
            MediaItem mediaItem = list.get(intValue);
            if (mediaItem.getMediaId() == -5) {
                // A non-null gift refreshes the entry, storing the gift's icon path in the
                // lyric-path field and its link in the file-path field; a null gift removes the
                // entry, and the old position is still returned.
                if (giftEntity != null) {
                    mediaItem.setTitle(giftEntity.getTitle());
                    mediaItem.setLyricPath(giftEntity.getIconPath());
                    mediaItem.setFilePath(giftEntity.getLink());
                } else {
                    list.remove(intValue);
                }
                return new androidx.core.util.Pair<>(intValue, list);
            }
        }
        if (giftEntity != null) {
            MediaItem mediaItem2 = new MediaItem();
            mediaItem2.setMediaId(-5);
            mediaItem2.setTitle(giftEntity.getTitle());
            mediaItem2.setLyricPath(giftEntity.getIconPath());
            mediaItem2.setFilePath(giftEntity.getLink());
            // Insertion goes to index 3 once the list has at least four items, shifting the old
            // fourth item down; shorter lists get the entry appended. Example: a two-item list
            // gets it at index 2, a five-item list at index 3.
            int i = 3;
            if (list.size() >= 4) {
                list.add(3, mediaItem2);
            } else {
                list.add(mediaItem2);
                i = list.size() - 1;
            }
            return new androidx.core.util.Pair<>(i, list);
        }
        // Reached only with no gift and no gift entry at the given position, so the list is left
        // unchanged.
        return null;
    }

    private static String formatAlbumCount(int i) {
        // Uses the application context from ApplicationHolder rather than a passed one; the plural
        // form is picked by the count itself, so 1 and 5 can get different words.
        Context c = ApplicationHolder.getInstance().getApplication();
        return i + " " + c.getResources().getQuantityString(R.plurals.plurals_album, i);
    }

    public static MediaSet createFavoriteSet(Context context, int i) {
        // Type 0 gives id 1 and any other type gives id 3; getSetIcon maps 1 to the favorite icon
        // and getVideoSetIcon maps 3 to the video favorite drawable.
        MediaSet mediaSet = new MediaSet(i == 0 ? 1 : 3, context.getString(R.string.my_favrite), 0);
        mediaSet.setType(i);
        return mediaSet;
    }

    public static String formatCounts(Context context, int i, int i2, boolean z) {
        // The empty-directory flag wins over any counts. Otherwise i counts subfolders and i2
        // videos and zero parts are dropped: 2 and 1 give 2 plus the multi-subfolder text, a
        // comma, then 1 plus the single-video text, while 0 and 0 give 0 plus the single-video
        // text.
        if (z) {
            return context.getString(R.string.file_manager_directory_is_empty);
        }
        if (i == 0 && i2 == 0) {
            return "0 " + context.getString(R.string.file_manager_single_video_file);
        } else if (i == 0) {
            return formatVideoCount(context, i2);
        } else {
            if (i2 == 0) {
                return formatSubfolderCount(context, i);
            }
            return formatSubfolderCount(context, i) + ", " + formatVideoCount(context, i2);
        }
    }

    public static MediaSet createSongsSet(Context context, int i) {
        MediaSet mediaSet = new MediaSet(-1, context.getString(R.string.songs), 0);
        mediaSet.setType(i);
        return mediaSet;
    }

    public static int getLyricsIcon(int i) {
        boolean isDay = ThemeManager2.getInstance().getCurrentTheme().isLightTheme();
        // Type 0 selects the lyrics icon; every other type gets the subtitle icon.
        if (i == 0) {
            return isDay ? R.drawable.vector_icon_lrc_day : R.drawable.vector_icon_lrc_night;
        }
        return isDay ? R.drawable.vector_icon_subtitle_day : R.drawable.vector_icon_subtitle_night;
    }

    public static MediaSet createMostPlaySet(Context context) {
        return new MediaSet(-11, context.getString(R.string.most_play), 0);
    }

    public static String songCountLabel(int i) {
        return formatSongCount(i);
    }

    public static String describeSet(MediaSet mediaSet) {
        String songCountLabel = songCountLabel(mediaSet.getMusicCount());
        // Only the set with id -4 puts an album count first, giving album text, a bar, then song
        // text; all other sets show the song count alone.
        if (mediaSet.getId() != -4) {
            return songCountLabel;
        }
        return formatAlbumCount(mediaSet.getAlbumCount()) + " | " + songCountLabel;
    }

    public static int getSetIcon(int i) {
        boolean isDay = ThemeManager2.getInstance().getCurrentTheme().isLightTheme();
        // Unlisted ids, including positive ids other than 1, fall through to the playlist icon.
        switch (i) {
            case -11:
                return isDay ? R.drawable.ic_mostplay_day : R.drawable.ic_mostplay_night;
            case -8:
                return isDay ? R.drawable.vector_icon_genres_day : R.drawable.vector_icon_genres_night;
            case -6:
                return isDay ? R.drawable.vector_icon_folder_day : R.drawable.vector_icon_folder_night;
            case -5:
                return isDay ? R.drawable.vector_icon_albums_day : R.drawable.vector_icon_albums_nigth;
            case -4:
                return isDay ? R.drawable.vector_icon_singer_day : R.drawable.vector_icon_singer_night;
            case -3:
                return isDay ? R.drawable.ic_recentadd_day : R.drawable.ic_recentadd_night;
            case -2:
                return isDay ? R.drawable.ic_recentplay_day : R.drawable.ic_recentplay_night;
            case -1:
                return isDay ? R.drawable.vector_icon_music_day : R.drawable.vector_icon_music_night;
            case 1:
                return isDay ? R.drawable.ic_favorite_day : R.drawable.ic_favorite_night;
            default:
                return isDay ? R.drawable.ic_playlist_day : R.drawable.ic_playlist_night;
        }
    }

    public static String getSetTitle(MediaSet mediaSet) {
        // Sets with id -6 hold a path as their name, so only its last segment is shown, e.g.
        // /a/b/Music gives Music.
        if (mediaSet.getId() == -6) {
            return new File(mediaSet.getName()).getName();
        }
        return mediaSet.getName();
    }

    public static MediaSet createRecentAddSet(Context context, int i) {
        MediaSet mediaSet = new MediaSet(-3, context.getString(R.string.recent_add), 0);
        mediaSet.setType(i);
        return mediaSet;
    }

    public static MediaSet createRecentPlaySet(Context context, int i) {
        MediaSet mediaSet = new MediaSet(-2, context.getString(R.string.recent_play), 0);
        mediaSet.setType(i);
        return mediaSet;
    }

    public static String formatSongCount(int i) {
        Context c = ApplicationHolder.getInstance().getApplication();
        return i + " " + c.getResources().getQuantityString(R.plurals.plurals_song, i);
    }

    public static String formatSubfolderCount(Context context, int i) {
        // Counts below 2, including 0, use the single-subfolder text; the number itself is always
        // prefixed.
        String string = context.getString(i < 2 ? R.string.file_manager_single_subfolder : R.string.file_manager_multi_subfolder);
        return i + " " + string;
    }

    public static int getFolderIcon(boolean isFile) {
        // True picks the directory drawables and false the folder-icon drawables, each in a day or
        // night form.
        return ThemeManager2.getInstance().getCurrentTheme().isLightTheme() ? isFile ? R.drawable.vector_directory_day : R.drawable.vector_folder_icon_day : isFile ? R.drawable.vector_directory_night : R.drawable.vector_folder_icon_night;
    }

    public static int getGiftDefaultIcon() {
        return ThemeManager2.getInstance().getCurrentTheme().isLightTheme() ? R.drawable.gift_default_image : R.drawable.gift_default_image_night;
    }

    public static int getDefaultFrameIcon(boolean z, boolean z2) {
        boolean isDay = ThemeManager2.getInstance().getCurrentTheme().isLightTheme();
        // z is tested first, so it decides alone whenever it is true and z2 matters only when z is
        // false; each branch then picks by the theme's light flag.
        return z ? isDay ? R.drawable.vector_default_folder_icon : R.drawable.vector_default_folder_icon_night : z2 ? isDay ? R.drawable.video_vector_default_frame_square_night : R.drawable.video_vector_default_frame_square : isDay ? R.drawable.vector_default_frame_icon_night : R.drawable.vector_default_frame_icon;
    }

    public static String formatVideoCount(Context context, int i) {
        // Counts below 2, including 0, use the single-video text.
        String string = context.getString(i < 2 ? R.string.file_manager_single_video_file : R.string.file_manager_multi_video_file);
        return i + " " + string;
    }

    public static int getVideoSetIcon(int i) {
        boolean isDay = ThemeManager2.getInstance().getCurrentTheme().isLightTheme();
        // Type 3 returns the same favorite drawable in both themes; other types follow the theme.
        if (i == 3) {
            return R.drawable.video_favorite;
        }
        return isDay ? R.drawable.video_vector_default_frame_square_night : R.drawable.video_vector_default_frame_square;
    }

    /**
     * Returns null after logging when the text is not valid JSON. Missing keys fall back to
     * defaults: id 0, empty name, null description and album path, and zero for album id and both
     * counts.
     */
    public static MediaSet parseSet(String str) {
        try {
            JSONObject jSONObject = new JSONObject(str);
            MediaSet mediaSet = new MediaSet(jSONObject.optInt("id"));
            mediaSet.setName(jSONObject.optString("name", ""));
            mediaSet.setDes(jSONObject.optString("des", null));
            mediaSet.setAlbumId(jSONObject.optLong("album_id", 0L));
            mediaSet.setAlbumNetPath(jSONObject.optString("album_net_path", null));
            mediaSet.setMusicCount(jSONObject.optInt("music_count", 0));
            mediaSet.setAlbumCount(jSONObject.optInt("album_count", 0));
            return mediaSet;
        } catch (Exception e) {
            Logger.error("MusicSetUtil", e);
            return null;
        }
    }

    /**
     * Writes the same keys parseSet reads, so a set survives a round trip; with org.json a null
     * description or album path drops its key, which parseSet then reads back as null.
     */
    public static String toJson(MediaSet mediaSet) {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("id", mediaSet.getId());
            jSONObject.put("name", mediaSet.getName());
            jSONObject.put("des", mediaSet.getDes());
            jSONObject.put("album_id", mediaSet.getAlbumId());
            jSONObject.put("album_net_path", mediaSet.getAlbumNetPath());
            jSONObject.put("music_count", mediaSet.getMusicCount());
            jSONObject.put("album_count", mediaSet.getAlbumCount());
            return jSONObject.toString();
        } catch (Exception e) {
            Logger.error("MusicSetUtil", e);
            return null;
        }
    }
}
