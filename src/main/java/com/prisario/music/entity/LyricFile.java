/*
 * Parcelable record of a file or folder path for lyric lists, built from a File or a path string,
 * whose identity is its absolute path. Numeric slots carry list state: index, rank and
 * lastModified, the last two also filled by setMediaType and setId. Instances travel through
 * writeToParcel and the Parcel constructor, and copyFrom copies the same seven fields.
 */
package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lb.library.ListUtil;

import java.io.File;

public class LyricFile implements Parcelable {

	private long lastModified;
	private String name;
	private String absolutePath;
	private String parentPath;
	private boolean directory;
	private int index;
	private int rank;
	/**
	 * flagged is neither parceled nor copied by copyFrom, so a parceled or copied instance starts
	 * unflagged.
	 */
	private boolean flagged;

	public LyricFile() {}

	/**
	 * lastModified, index and rank stay 0 here; only the path fields and the directory bit come
	 * from the File.
	 */
	public LyricFile(File file) {
		setName(file.getName());
		setParentPath(file.getParent());
		setAbsolutePath(file.getAbsolutePath());
		setDirectory(file.isDirectory());
	}

	public LyricFile(String path) {
		this(new File(path));
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
	 * every later value.
	 */
	protected LyricFile(Parcel in) {
		lastModified = in.readLong();
		name = in.readString();
		absolutePath = in.readString();
		parentPath = in.readString();
		directory = in.readByte() != 0;
		index = in.readInt();
		rank = in.readInt();
	}

	public static final Creator<LyricFile> CREATOR = new Creator<LyricFile>() {
		@Override
		public LyricFile createFromParcel(Parcel in) {
			return new LyricFile(in);
		}

		@Override
		public LyricFile[] newArray(int size) {
			return new LyricFile[size];
		}
	};

	@Override
	public int hashCode() {
		// Every instance hashes to 0, which stays consistent with path-based equals; hash
		// collections fall back on equals for each lookup.
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Subclasses never equal a LyricFile, since the exact class must match; past that only
		// absolutePath decides.
		if ((obj == null) || (LyricFile.class != obj.getClass()))
			return false;
		LyricFile music;
		music = (LyricFile) obj;
		return ListUtil.isEqual(absolutePath, music.absolutePath);
	}

	public void setDirectory(boolean directory) {
		this.directory = directory;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public void setAbsolutePath(String absolutePath) {
		this.absolutePath = absolutePath;
	}

	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public boolean getFlagged() {
		return flagged;
	}

	public boolean isDirectory() {
		return directory;
	}

	public int getIndex() {
		return index;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	/**
	 * The media store row id is kept as lastModified, which LyricFileSource reads back.
	 */
	public void setId(long id) {
		this.lastModified = id;
	}

	/**
	 * The media type is kept as rank, which picks the icon of the file in lyric lists.
	 */
	public void setMediaType(int mediaType) {
		this.rank = mediaType;
	}

	public long getLastModified() {
		return lastModified;
	}

	public String getAbsolutePath() {
		return absolutePath;
	}

	public String getParentPath() {
		return parentPath;
	}

	public String getName() {
		return name;
	}

	public void copyFrom(LyricFile music) {
		setLastModified(music.getLastModified());
		setName(music.getName());
		setDirectory(music.isDirectory());
		setParentPath(music.getParentPath());
		setAbsolutePath(music.getAbsolutePath());
		setIndex(music.getIndex());
		setRank(music.getRank());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(lastModified);
		dest.writeString(name);
		dest.writeString(absolutePath);
		dest.writeString(parentPath);
		// directory travels as one byte, 1 for true and 0 for false, read back as nonzero.
		dest.writeByte((byte) (directory ? 1 : 0));
		dest.writeInt(index);
		dest.writeInt(rank);
	}
}
