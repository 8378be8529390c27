/*
 * Parcelable record of a file or folder in a lyric-file list: name, absolute path, parent path,
 * folder flag, a list position and a size. Instances come from a File or path, from copyFrom,
 * which copies all six fields, or from a Parcel through CREATOR.
 */
package com.prisario.mediaplayer.lyric.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lb.library.ListUtil;

import java.io.File;

public class LyricFile implements Parcelable {
    private int position;
    private boolean directory;
    private String parentPath;
    private String name;
    private String path;
    private int size;
    public static final Creator<LyricFile> CREATOR = new Creator<LyricFile>() {
        public LyricFile createFromParcel(Parcel parcel) {
            return new LyricFile(parcel);
        }

        public LyricFile[] newArray(int size) {
            return new LyricFile[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public int getSize() {
        return this.size;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LyricFile)) {
            return false;
        }
        // Only the path counts: two entries with the same path are equal even if name, position or
        // size differ.
        return ListUtil.isEqual(this.path, ((LyricFile) obj).path);
    }

    public int getPosition() {
        return this.position;
    }

    public boolean isDirectory() {
        return this.directory;
    }

    public String getParentPath() {
        return this.parentPath;
    }

    public String getPath() {
        return this.path;
    }

    public String getName() {
        return this.name;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    /**
     * The path is wrapped in a File, so a relative path such as lyrics/a.lrc is stored absolute,
     * resolved against the working directory.
     */
    public LyricFile(String path) {
        this(new File(path));
    }

    public void copyFrom(LyricFile o) {
        setName(o.getName());
        setDirectory(o.isDirectory());
        setParentPath(o.getParentPath());
        setPath(o.getPath());
        setPosition(o.getPosition());
        setSize(o.getSize());
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * The folder flag is read from the file system at construction time; position and size stay 0.
     */
    public LyricFile(File file) {
        setName(file.getName());
        setParentPath(file.getParent());
        setPath(file.getAbsolutePath());
        setDirectory(file.isDirectory());
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: name, path, parent path, folder
     * byte, position, size; changing one side alone corrupts every later field.
     */
    protected LyricFile(Parcel parcel) {
        this.name = parcel.readString();
        this.path = parcel.readString();
        this.parentPath = parcel.readString();
        this.directory = parcel.readByte() != (byte) 0;
        this.position = parcel.readInt();
        this.size = parcel.readInt();
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.name);
        parcel.writeString(this.path);
        parcel.writeString(this.parentPath);
        // The boolean travels as one byte, 1 for a folder and 0 otherwise.
        parcel.writeByte((byte) (this.directory ? 1 : 0));
        parcel.writeInt(this.position);
        parcel.writeInt(this.size);
    }

    public LyricFile() {
    }
}
