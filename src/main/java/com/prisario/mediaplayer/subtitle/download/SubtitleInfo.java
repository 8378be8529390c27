/*
 * A value object that can cross Parcel boundaries: writeToParcel and the Parcel constructor write
 * and read the five fields in the same order, and CREATOR lets Android rebuild it. Equality and
 * hash depend only on the download address, so two results for the same file count as one in sets
 * and lists.
 */
package com.prisario.mediaplayer.subtitle.download;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One subtitle file offered by the subtitle search: its title, file name, language, size in bytes
 * and the address it is downloaded from.
 */
public class SubtitleInfo implements Parcelable {

    public static final Creator<SubtitleInfo> CREATOR = new Creator<SubtitleInfo>() {
        @Override
        public SubtitleInfo createFromParcel(Parcel in) {
            return new SubtitleInfo(in);
        }

        @Override
        public SubtitleInfo[] newArray(int size) {
            return new SubtitleInfo[size];
        }
    };

    private String title;
    private String fileName;
    private String languageName;
    private long size;
    private String downloadUrl;

    public SubtitleInfo() {
    }

    /**
     * Must read in exactly the order writeToParcel writes: title, file name, language, size as a
     * long, then the address; changing one side alone misreads every later field.
     */
    protected SubtitleInfo(Parcel in) {
        title = in.readString();
        fileName = in.readString();
        languageName = in.readString();
        size = in.readLong();
        downloadUrl = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLanguageName() {
        return languageName;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SubtitleInfo)) {
            return false;
        }
        // TextUtils.equals treats two null addresses as equal, so entries without an address all
        // compare equal to each other.
        return TextUtils.equals(downloadUrl, ((SubtitleInfo) o).downloadUrl);
    }

    @Override
    public int hashCode() {
        // Matches equals: a null address hashes to 0, the same as every other null.
        return downloadUrl != null ? downloadUrl.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(fileName);
        dest.writeString(languageName);
        dest.writeLong(size);
        dest.writeString(downloadUrl);
    }
}
