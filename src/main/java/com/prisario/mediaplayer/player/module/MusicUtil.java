/*
 * Static helpers for lists of MediaItem. mergeGift adds or updates a gift entry (media id -5) in a
 * list being played, and the index helpers find items using the isSameItem rule of same source
 * type plus same path. indexOfAndSync also copies the start time onto the match. Other helpers
 * make a song count string singular, remove duplicates, and insert or update a track in the
 * platform MediaStore audio table, storing the resulting row id on the item.
 */
package com.prisario.mediaplayer.player.module;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.util.Pair;

import com.prisario.appwall.GiftEntity;
import com.prisario.mediaplayer.entity.MediaItem;
import com.lb.library.IoUtil;
import com.lb.library.ListUtil;
import com.lb.library.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class MusicUtil {

    /**
     * Changes the given list in place. If the playing index points at an existing gift entry, that
     * entry takes the gift's fields, or is removed when gift is null, and the index is returned
     * unchanged. Otherwise a new gift entry goes at index 3 when the list has at least four items,
     * or at the end. For example, with two items it is appended and index 2 is returned. The
     * method returns null for an empty list, or when there is no gift entry to change and no gift
     * to add.
     */
    public static Pair<Integer, List<MediaItem>> mergeGift(Pair<Integer, List<MediaItem>> pair, GiftEntity gift) {
        int playingIndex = pair.first;
        List<MediaItem> player = pair.second;
        int size = ListUtil.getSize(player);
        if (size == 0) {
            return null;
        }
        if (playingIndex >= 0 && playingIndex < size && player.get(playingIndex).getMediaId() == -5) {
            if (gift != null) {
                MediaItem item = player.get(playingIndex);
                item.setTitle(gift.getTitle());
                item.setArtist(gift.getDetails());
                // The gift entry stores the gift's icon path in its lyric path field and the gift
                // details in its artist field.
                item.setLyricPath(gift.getIconPath());
            } else {
                player.remove(playingIndex);
            }
            return new Pair<>(playingIndex, player);
        }
        if (gift != null) {
            MediaItem giftItem = new MediaItem(-5);
            giftItem.setTitle(gift.getTitle());
            giftItem.setArtist(gift.getDetails());
            giftItem.setLyricPath(gift.getIconPath());
            int targetIndex;
            if (player.size() >= 4) {
                player.add(3, giftItem);
                targetIndex = 3;
            } else {
                player.add(giftItem);
                targetIndex = player.size() - 1;
            }
            return new Pair<>(targetIndex, player);
        }
        return null;
    }

    public static int indexOf(List<MediaItem> data, MediaItem item) {
        return indexOfOr(data, item, -1);
    }

    /**
     * Returns the index of the first element that isSameItem matches, or notFindIndex when the
     * item is null or not found.
     */
    public static int indexOfOr(List<MediaItem> data, MediaItem item, int notFindIndex) {
        if (item == null) return notFindIndex;
        int index = notFindIndex;
        for (int i = 0; i < data.size(); i++) {
            if (isSameItem(data.get(i), item)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Besides finding the index, copies a non-zero start time from the given item onto the
     * matching list entry, so that entry resumes at the same point.
     */
    public static int indexOfAndSync(List<MediaItem> data, MediaItem item, int notFindIndex) {
        if (item == null) return notFindIndex;
        int index = notFindIndex;
        for (int i = 0; i < data.size(); i++) {
            MediaItem mediaItem = data.get(i);
            if (isSameItem(mediaItem, item)) {
                index = i;
                if (item.getStartTime() != 0) {
                    mediaItem.setStartTime(item.getStartTime());
                }
                break;
            }
        }
        return index;
    }

    /**
     * For counts of 0 or 1, replaces every "songs" in the formatted resource string with "song";
     * strings without that word are unchanged.
     */
    public static String getSongCountText(Context context, int resId, int count) {
        String needText = context.getResources().getString(resId, count);
        if (count <= 1) {
            needText = needText.replace("songs", "song");
        }
        return needText;
    }

    /**
     * Looks up an audio row by its _data path; it inserts a new row when none exists, and
     * otherwise updates the first row found. In both cases the row id is written back to the item
     * as its media id. Returns false when the insert yields no URI or any exception is thrown.
     */
    public static boolean saveToMediaStore(Context context, MediaItem item) {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("title", item.getTitle());
        contentvalues.put("_display_name", new File(item.getPath()).getName());
        contentvalues.put("mime_type", "audio/mpeg");
        contentvalues.put("_data", item.getPath());
        contentvalues.put("_size", item.getSize());
        contentvalues.put("duration", item.getDuration());
        contentvalues.put("album", item.getAlbum());
        contentvalues.put("album_id", item.getLyricOffset());
        contentvalues.put("artist", item.getArtist());
        contentvalues.put("date_modified", item.getAlbumId());
        contentvalues.put("is_music", Boolean.valueOf(true));
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{"_id",}, "_data=?", new String[]{item.getPath(),
            }, null);
            // A null cursor and an empty result are both handled by inserting.
            if (cursor == null || !cursor.moveToFirst()) {
                uri = resolver.insert(uri, contentvalues);
                if (uri == null) {
                    return false;
                }
                item.setMediaId((int) ContentUris.parseId(uri));
            } else {
                int id = cursor.getInt(0);
                resolver.update(uri, contentvalues, "_id=?", new String[]{String.valueOf(id),
                });
                item.setMediaId(id);
            }
            return true;
        } catch (Exception e) {
            Logger.error("MusicUtil", e);
            return false;
        } finally {
            // The cursor is closed on every exit, including the early false return.
            IoUtil.close(cursor);
        }
    }

    /**
     * Only the category is compared; two null items count as the same, and one null item does not
     * match anything.
     */
    public static boolean isSameMediaType(MediaItem a, MediaItem b) {
        if (a == null) {
            return b == null;
        } else if (b == null) {
            return false;
        } else {
            if (a.getCategory() != b.getCategory()) {
                return false;
            }
            return true;
        }
    }

    public static boolean isSameItem(MediaItem a, MediaItem b) {
        if (a == null) {
            return b == null;
        } else if (b == null) {
            return false;
        } else {
            // Items are the same when they share source type and path (compared with
            // ListUtil.isEqual); all other fields are ignored.
            if (a.getSourceType() != b.getSourceType() || !ListUtil.isEqual(a.getPath(), b.getPath())) {
                return false;
            }
            return true;
        }
    }

    /**
     * Keeps the first occurrence of each element in order, using MediaItem's equals and hashCode,
     * not the isSameItem rule.
     */
    public static List<MediaItem> removeDuplicates(List<MediaItem> list) {
        // 使用 LinkedHashSet 去重并保持插入顺序
        LinkedHashSet<MediaItem> set = new LinkedHashSet<>(list);
        return new ArrayList<>(set);
    }

    /**
     * Unlike Collections.singletonList, the result is a mutable ArrayList that callers can add to.
     */
    public static <T> List<T> singletonList(T t) {
        List<T> list = new ArrayList<>(1);
        list.add(t);
        return list;
    }
}
