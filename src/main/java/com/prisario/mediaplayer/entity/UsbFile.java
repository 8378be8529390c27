/*
 * Holds a file name and folder path, plus a title field, and lets instances travel between Android
 * components as Parcelables. create is a static shortcut for the two-string constructor.
 */
package com.prisario.mediaplayer.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class UsbFile implements Parcelable {
	private String name;
	private String path;

	private String title;
	

	public static UsbFile create(String fileName, String folderPath) {
		return new UsbFile(fileName, folderPath);
	}

	public UsbFile(String fileName, String folderPath) {
		this.name = fileName;
		this.path = folderPath;
	}
	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Fields must be read in the same order writeToParcel writes them: title, name, path. Title is
	 * only ever filled from a parcel, so objects built by the constructor parcel a null title.
	 */
	protected UsbFile(Parcel in) {
		title = in.readString();
		name = in.readString();
		path = in.readString();
	}

	public static final Creator<UsbFile> CREATOR = new Creator<UsbFile>() {
		@Override
		public UsbFile createFromParcel(Parcel in) {
			return new UsbFile(in);
		}

		@Override
		public UsbFile[] newArray(int size) {
			return new UsbFile[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(name);
		dest.writeString(path);
	}
}
