/*
 * Parcelable album entry built either from a single MediaItem (type 0) or from a MediaSet (type
 * 1). It carries an id, a path, an artist, an album name and an extra string, which is the only
 * field with a setter.
 */
package com.prisario.mediaplayer.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class AlbumData implements Parcelable {

    public static final Creator<AlbumData> CREATOR = new Creator<AlbumData>() {

        @Override
        public AlbumData createFromParcel(Parcel source) {
            return new AlbumData(source);
        }

        @Override
        public AlbumData[] newArray(int size) {
            return new AlbumData[size];
        }
    };
    /**
     * mediaSet and selected are not written to the parcel, so an unparceled copy has null and
     * false.
     */
    public MediaSet mediaSet;
    public boolean selected;
    private int type;
    private int mediaId;
    private String path;
    private String extra;
    private String artist; // 歌手
    private String albumName;  // 专辑名称

    /**
     * Reads in the exact order writeToParcel writes; changing one side requires the same change on
     * the other.
     */
    protected AlbumData(Parcel in) {
        type = in.readInt();
        mediaId = in.readInt();
        path = in.readString();
        artist = in.readString();
        albumName = in.readString();
        extra = in.readString();
    }

    public AlbumData(MediaItem item) {
        type = 0;
        mediaId = item.getMediaId();
        path = item.getFilePath();
        albumName = item.getAlbum();
        artist = item.getArtist();
        // For an item, extra holds the album art path; for a set it holds the set's net path.
        extra = item.getAlbumArtPath();
    }

    public AlbumData(MediaSet item) {
        mediaSet = item;
        type = 1;
        mediaId = item.getId();
        path = item.getName();
        extra = item.getAlbumNetPath();
        // Set id -6 takes the last path segment of the name as album name, so "/music/rock" gives
        // "rock". Id -4 uses the name as artist, and any other id uses it as album name, leaving
        // the other field empty.
        if (item.getId() == -6) {
            albumName = new File(item.getName()).getName();
            artist = "";
            return;
        }
        if (item.getId() == -4) {
            artist = item.getName();
            albumName = "";
            return;
        }
        albumName = item.getName();
        artist = "";
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getArtist() {
        return artist;
    }

    public String getPath() {
        return path;
    }

    public int getMediaId() {
        return mediaId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getExtra() {
        return extra;
    }

    public int getType() {
        return type;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(mediaId);
        dest.writeString(path);
        dest.writeString(artist);
        dest.writeString(albumName);
        dest.writeString(extra);
    }
}
