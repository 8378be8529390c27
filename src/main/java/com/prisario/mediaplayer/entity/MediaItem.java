/*
 * Mutable, parcelable record for one music or video entry that also serves as FileOperationData
 * through getPath, getDisplayName and getUri. Items can be copied wholesale, tagged as numbered
 * copies through two static counters, or updated in place from another item with copyFrom. Two
 * items count as equal when they share a mediaId or a file path. Fields travel through a Parcel in
 * a fixed order shared by writeToParcel and the Parcel constructor.
 */
package com.prisario.mediaplayer.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.common.file.operation.FileOperationData;

public class MediaItem implements Parcelable, FileOperationData {

    /**
     * Static counters shared by all instances. copyWithNegativeId pre-decrements, so its first
     * copy gets -2, and copyWithPositiveId pre-increments, so its first copy gets 1. Other items
     * keep copyId 0 unless they are copied from one that has a copyId.
     */
    private static int negativeCopyCounter = -1;
    private static int positiveCopyCounter = 0;

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
    private String title = "";
    private long size;
    private long playTime;
    private String album = "";
    private String artist = "";
    private String displayName = "";
    private int mediaId;
    private String filePath = "";
    private int bucket;
    private String lyricPath;
    private String extraPath = null;
    private String genre;
    private int lyricOffset;
    private int year;
    private int startTime;
    private int videoWidth;
    private int videoHeight;
    private int kind;
    private int trackNumber;
    private long albumId;
    private boolean hidden;
    private boolean flagged;
    private int copyId;
    private int duration;
    private int category;
    private String albumArtPath;
    private int parentId;
    private long dateModified;
    private int sortKey;
    /**
     * Items created directly start with sourceType 1 rather than 0.
     */
    private int sourceType = 1;
    private int folderId;
    private int lyricPosition;
    private boolean ringtone;
    private long dateTaken;

    public MediaItem() {
        super();
    }

    public MediaItem(int mediaId) {
        super();
        this.mediaId = mediaId;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. hidden, displayName and
     * extraPath are not in the parcel, so they come back as false, "" and null.
     */
    protected MediaItem(Parcel in) {
        mediaId = in.readInt();
        parentId = in.readInt();
        folderId = in.readInt();
        title = in.readString();
        filePath = in.readString();
        size = in.readLong();
        duration = in.readInt();
        playTime = in.readLong();
        dateModified = in.readLong();
        copyId = in.readInt();
        kind = in.readInt();
        flagged = in.readByte() != 0;
        category = in.readInt();
        albumId = in.readLong();
        trackNumber = in.readInt();
        sourceType = in.readInt();
        dateTaken = in.readLong();
        bucket = in.readInt();
        sortKey = in.readInt();
        album = in.readString();
        artist = in.readString();
        genre = in.readString();
        albumArtPath = in.readString();
        lyricPath = in.readString();
        lyricOffset = in.readInt();
        lyricPosition = in.readInt();
        year = in.readInt();
        ringtone = in.readByte() != 0;
        videoWidth = in.readInt();
        videoHeight = in.readInt();
        startTime = in.readInt();
    }

    /**
     * Copies every field except displayName and extraPath, which keep "" and null.
     */
    public MediaItem(MediaItem data) {
        mediaId = data.mediaId;
        parentId = data.parentId;
        folderId = data.folderId;
        title = data.title;
        filePath = data.filePath;
        size = data.size;
        duration = data.duration;
        playTime = data.playTime;
        dateModified = data.dateModified;
        copyId = data.copyId;
        kind = data.kind;
        flagged = data.flagged;
        category = data.category;
        albumId = data.albumId;
        trackNumber = data.trackNumber;
        sourceType = data.sourceType;
        dateTaken = data.dateTaken;
        bucket = data.bucket;
        sortKey = data.sortKey;
        album = data.album;
        artist = data.artist;
        genre = data.genre;
        albumArtPath = data.albumArtPath;
        lyricPath = data.lyricPath;
        lyricOffset = data.lyricOffset;
        lyricPosition = data.lyricPosition;
        year = data.year;
        ringtone = data.ringtone;
        videoWidth = data.videoWidth;
        videoHeight = data.videoHeight;
        startTime = data.startTime;
        hidden = data.hidden;
    }

    /**
     * Builds a placeholder entry with mediaId -1, which isValid rejects. Category 0 is titled
     * "Music" and any other value "Video".
     */
    public static MediaItem createCategoryItem(int category) {
        MediaItem item = new MediaItem();
        item.setMediaId(-1);
        item.setTitle(category == 0 ? "Music" : "Video");
        item.setGenre("genres");
        item.setAlbum("album");
        item.setArtist("artist");
        item.setSize(1);
        item.setDuration(0);
        item.setCategory(category);
        return item;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public int getFolderId() {
        return folderId;
    }

    public String getTitle() {
        return title;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    public int getCategory() {
        return category;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getYear() {
        return year;
    }

    /**
     * Category 0 is music and 1 is video; any other value makes both isMusic and isVideo false.
     */
    public boolean isMusic() {
        return getCategory() == 0;
    }

    public boolean isFavourite() {
        // Kinds 1 and 3 are the ones setFavourite assigns for music and video.
        return kind == 1 || kind == 3;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * False for mediaId -1, -5 and -6; every other id, 0 included, counts as valid.
     */
    public boolean isValid() {
        return (-1 != mediaId) && (-5 != mediaId) && (-6 != mediaId);
    }

    public boolean isRingtone() {
        return ringtone;
    }

    public boolean isVideo() {
        return getCategory() == 1;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setAlbumArtPath(String albumArtPath) {
        this.albumArtPath = albumArtPath;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Reads the category at call time, so the category must be set first; an item later changed
     * from music to video keeps kind 1.
     */
    public void setFavourite(boolean favourite) {
        // Not in the favourites gives 0; otherwise music gives 1 and video gives 3.
        this.kind = favourite ? (isMusic() ? 1 : 3) : 0;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    @Override
    public Uri getUri(int fileIndex) {
        // Returns null for every index.
        return null;
    }

    public void setLyricOffset(int lyricOffset) {
        this.lyricOffset = lyricOffset;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    public void setLyricPath(String lyricPath) {
        this.lyricPath = lyricPath;
    }

    /**
     * Copies through the copy constructor, then gives the copy the next counter value; the source
     * item's copyId is unchanged.
     */
    public MediaItem copyWithNegativeId() {
        MediaItem newMediaItem = new MediaItem(this);
        newMediaItem.copyId = --negativeCopyCounter;
        return newMediaItem;
    }

    public void setLyricPosition(int lyricPosition) {
        this.lyricPosition = lyricPosition;
    }

    public MediaItem copyWithPositiveId() {
        MediaItem newMediaItem = new MediaItem(this);
        newMediaItem.copyId = ++positiveCopyCounter;
        return newMediaItem;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAlbum() {
        return album;
    }

    /**
     * Overwrites only path, tags, kind, lyric settings, art path and flag. Ids, size, duration,
     * category, dates, year and video sizes stay as they were.
     */
    public void copyFrom(MediaItem item) {
        this.filePath = item.getFilePath();
        this.album = item.getAlbum();
        this.artist = item.getArtist();
        this.title = item.getTitle();
        this.genre = item.getGenre();
        this.kind = item.getKind();
        this.lyricPath = item.getLyricPath();
        this.lyricOffset = item.getLyricOffset();
        this.lyricPosition = item.getLyricPosition();
        this.albumArtPath = item.getAlbumArtPath();
        this.flagged = item.isFlagged();
        this.lyricPosition = item.getLyricPosition();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing classes exactly means a subclass instance never equals a MediaItem.
        if (o == null || MediaItem.class != o.getClass()) {
            return false;
        }

        MediaItem mediaItem = (MediaItem) o;
        // Either match is enough: ids 5 and 5 with different paths are equal, and ids 3 and 7 with
        // the same path are equal too. TextUtils.equals also treats two null paths as equal.
        return mediaId == mediaItem.mediaId || TextUtils.equals(this.filePath, mediaItem.filePath);

    }

    public long getAlbumId() {
        return albumId;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getAlbumArtPath() {
        return albumArtPath;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String getPath() {
        return filePath;
    }

    public String getArtist() {
        return artist;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    @Override
    public int hashCode() {
        return this.mediaId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setRingtone(boolean ringtone) {
        this.ringtone = ringtone;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getDuration() {
        return duration;
    }

    public void setExtraPath(String extraPath) {
        this.extraPath = extraPath;
    }

    public String getGenre() {
        return genre;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getMediaId() {
        return mediaId;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public int getLyricOffset() {
        return lyricOffset;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public String getLyricPath() {
        return lyricPath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLyricPosition() {
        return lyricPosition;
    }

    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }

    public int getParentId() {
        return parentId;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getCopyId() {
        return copyId;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public long getPlayTime() {
        return playTime;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getKind() {
        return kind;
    }

    public long getSize() {
        return size;
    }

    /**
     * Field order here must match the Parcel constructor; booleans travel as one byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mediaId);
        dest.writeInt(parentId);
        dest.writeInt(folderId);
        dest.writeString(title);
        dest.writeString(filePath);
        dest.writeLong(size);
        dest.writeInt(duration);
        dest.writeLong(playTime);
        dest.writeLong(dateModified);
        dest.writeInt(copyId);
        dest.writeInt(kind);
        dest.writeByte((byte) (flagged ? 1 : 0));
        dest.writeInt(category);
        dest.writeLong(albumId);
        dest.writeInt(trackNumber);
        dest.writeInt(sourceType);
        dest.writeLong(dateTaken);
        dest.writeInt(bucket);
        dest.writeInt(sortKey);
        dest.writeString(album);
        dest.writeString(artist);
        dest.writeString(genre);
        dest.writeString(albumArtPath);
        dest.writeString(lyricPath);
        dest.writeInt(lyricOffset);
        dest.writeInt(lyricPosition);
        dest.writeInt(year);
        dest.writeByte((byte) (ringtone ? 1 : 0));
        dest.writeInt(videoWidth);
        dest.writeInt(videoHeight);
        dest.writeInt(startTime);
    }

    public String getExtraPath() {
        return extraPath;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getSourceType() {
        return sourceType;
    }
}
