/*
 * Carries one media set between screens and components as a Parcelable, with counts, album artwork
 * references, sort order and visibility flags alongside its identity. Identity is the id, plus the
 * name for the shared-id kinds. equals and hashCode both follow that rule, so sets work as map
 * keys and in list lookups. The parcel constructor and writeToParcel must keep the same field
 * order, and copyFrom overwrites every field of an existing object in place.
 */
package com.prisario.mediaplayer.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A group of media items: a built-in list (negative id), a playlist (positive id), or one album,
 * artist, folder or genre, whose name tells it apart from the others of its kind.
 */
public class MediaSet implements Parcelable {

    /**
     * Lets the platform rebuild sets from a parcel, either one at a time or as a typed array.
     */
    public static final Creator<MediaSet> CREATOR = new Creator<MediaSet>() {
        @Override
        public MediaSet createFromParcel(Parcel in) {
            return new MediaSet(in);
        }

        @Override
        public MediaSet[] newArray(int size) {
            return new MediaSet[size];
        }
    };

    /**
     * The no-argument constructor keeps these defaults: id -1 and an empty name rather than null.
     */
    private int id = -1;
    private int type;
    private String name = "";
    private String des;
    private long albumId;
    private String albumNetPath;
    private int musicCount;
    private int albumCount;
    private long date;
    private int sort;
    private int year;
    private boolean hidden;
    private boolean selected;
    private boolean reserved;

    public MediaSet() {
        super();
    }

    public MediaSet(int id) {
        super();
        this.id = id;
    }

    public MediaSet(int id, String name, int musicCount) {
        super();
        this.id = id;
        this.name = name;
        this.musicCount = musicCount;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, with each boolean sent as
     * one byte where nonzero means true. Changing one side without the other shifts every later
     * field.
     */
    protected MediaSet(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        name = in.readString();
        des = in.readString();
        albumId = in.readLong();
        albumNetPath = in.readString();
        musicCount = in.readInt();
        albumCount = in.readInt();
        date = in.readLong();
        sort = in.readInt();
        year = in.readInt();
        hidden = in.readByte() != 0;
        selected = in.readByte() != 0;
        reserved = in.readByte() != 0;
    }

    /**
     * Copies all fields, the selection flag included, so the receiver becomes equal to the source
     * while staying a separate object. The argument must not be null.
     */
    public void copyFrom(MediaSet set) {
        this.id = set.id;
        this.type = set.type;
        this.name = set.name;
        this.des = set.des;
        this.albumId = set.albumId;
        this.albumNetPath = set.albumNetPath;
        this.musicCount = set.musicCount;
        this.albumCount = set.albumCount;
        this.date = set.date;
        this.sort = set.sort;
        this.year = set.year;
        this.hidden = set.hidden;
        this.selected = set.selected;
        this.reserved = set.reserved;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Type 0 holds music.
     */
    public boolean isNormalType() {
        return type == 0;
    }

    /**
     * Type 1 holds video.
     */
    public boolean isSpecialType() {
        return type == 1;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getAlbumNetPath() {
        return albumNetPath;
    }

    public void setAlbumNetPath(String albumNetPath) {
        this.albumNetPath = albumNetPath;
    }

    public int getMusicCount() {
        return musicCount;
    }

    public void setMusicCount(int musicCount) {
        this.musicCount = musicCount;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setReserved(boolean reserved) {
        this.reserved = reserved;
    }

    /**
     * Artist (-4), album (-5), folder (-6), genre (-8) and hidden folder (-17) sets share their id
     * with every set of their kind.
     */
    private boolean isNamedKind() {
        return id == -4 || id == -5 || id == -6 || id == -8 || id == -17;
    }

    /**
     * Sets of other kinds compare by id alone: two playlists with id 3 and different names are
     * equal, while albums (-5) named A and B are not. The exact class check keeps subclasses
     * unequal to MediaSet, and TextUtils.equals treats two null names as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || MediaSet.class != o.getClass()) {
            return false;
        }
        MediaSet other = (MediaSet) o;
        return id == other.id && (!isNamedKind() || TextUtils.equals(name, other.name));
    }

    @Override
    public int hashCode() {
        // Agrees with equals, because equal sets share an id and so agree on whether the name
        // counts. Example: a playlist with id 3 hashes to 93 whatever its name.
        return 31 * id + (isNamedKind() && name != null ? name.hashCode() : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This field order is the wire format that the parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(des);
        dest.writeLong(albumId);
        dest.writeString(albumNetPath);
        dest.writeInt(musicCount);
        dest.writeInt(albumCount);
        dest.writeLong(date);
        dest.writeInt(sort);
        dest.writeInt(year);
        dest.writeByte((byte) (hidden ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (reserved ? 1 : 0));
    }
}
