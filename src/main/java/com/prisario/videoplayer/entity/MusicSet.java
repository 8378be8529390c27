/*
 * Holds one music group (its id, display name, song count, cover album id and sort order) and
 * converts it to and from a small JSON text. The constants give fixed ids for group kinds, and a
 * new or defaulted set carries ID_LOCAL with an empty name. toJson and parseJson carry only id,
 * name and musicCount, so albumId, sort and hasChanged are lost on a round trip. equals compares
 * id and hasChanged, and for artist, album, folder and genre groups also the name; equals2 applies
 * the same rule without hasChanged.
 */
package com.prisario.videoplayer.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音乐分组实体类
 * 
 */
@SuppressWarnings("serial")
public class MusicSet implements Serializable {

	private static final long serialVersionUID = -2016092313523845600L;

	public static final int ID_LOCAL = -1;
	public static final int ID_FRAVOURITE = 1;
	public static final int ID_RECENTPLAY = -2;
	public static final int ID_RECENTADD = -3;

	public static final int ID_ARTIST = -4;
	public static final int ID_ALBUM = -5;
	public static final int ID_FOLDER = -6;
	public static final int ID_EXTRA = -7;
	public static final int ID_GENRES = -8;
	public static final int ID_QUEUE = -9;

	private int sort;
	/**
	 * Any instance built with the no-argument constructor, including the one from getDefaultList,
	 * starts with ID_LOCAL.
	 */
	private int id = ID_LOCAL;
	private String name = "";
	private int albumId;
	private int musicCount;

	/**
	 * Takes part in equals but is left out of setMusicSet, toJson and parseJson.
	 */
	private boolean hasChanged;// 是否有变化

	public MusicSet() {
		super();
	}

	public MusicSet(int id) {
		super();
		this.id = id;
	}

	public MusicSet(int id, String name, int musicCount) {
		super();
		this.id = id;
		this.name = name;
		this.musicCount = musicCount;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAlbumId() {
		return albumId;
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	public int getMusicCount() {
		return musicCount;
	}

	public void setMusicCount(int musicCount) {
		this.musicCount = musicCount;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public boolean isHasChanged() {
		return hasChanged;
	}

	public void setHasChanged(boolean hasChanged) {
		this.hasChanged = hasChanged;
	}

	/**
	 * Returns a fresh instance on each call, with ID_LOCAL, an empty name and zero counts;
	 * parseJson falls back to it.
	 */
	public static MusicSet getDefaultList() {
		return new MusicSet();
	}

	/**
	 * 更新音乐分组信息
	 * 
	 * @param set
	 */
	public void setMusicSet(MusicSet set) {
		// Copies every field except hasChanged, so the receiver keeps its own change flag.
		this.id = set.id;
		this.name = set.name;
		this.musicCount = set.musicCount;
		this.albumId = set.albumId;
		this.sort = set.sort;
	}

	/**
	 * On JSONException the trace is printed and null is returned instead of a string.
	 */
	public String toJson() {
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("id", id);
			jObj.put("name", name);
			jObj.put("musicCount", musicCount);
			return jObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A missing key, wrong type or malformed text throws JSONException and is caught here, so the
	 * caller gets a default set instead of an exception. For example, {"id":-4,"name":"x"} has no
	 * musicCount, so it yields an ID_LOCAL set.
	 */
	public static MusicSet parseJson(String json) {
		try {
			JSONObject jObj = new JSONObject(json);
			int id = jObj.getInt("id");
			String name = jObj.getString("name");
			int musicCount = jObj.getInt("musicCount");
			return new MusicSet(id, name, musicCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return getDefaultList();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MusicSet other = (MusicSet) obj;
		// For example, two ID_ALBUM sets with different names are unequal, while two ID_LOCAL sets
		// with different names are equal.
		if (id != other.id)
			return false;
		if (hasChanged != other.hasChanged)
			return false;
		// For any other id the name is ignored.
		if (id == MusicSet.ID_ALBUM || id == MusicSet.ID_ARTIST || id == ID_FOLDER || id == ID_GENRES) {
			// 根据歌手，专辑，文件分组根据name判断新增或减少
			if (name == null) {
				if (other.name != null)
					return false;
			} else if (!name.equals(other.name))
				return false;
		}
		return true;
	}

	/**
	 * Unlike equals, this takes only a MusicSet, skips the class check and ignores hasChanged, so
	 * two sets that differ only in their change flag match here.
	 */
	public boolean equals2(MusicSet other) {
		if (this == other)
			return true;
		if (other == null)
			return false;
		if (id != other.id)
			return false;
		if (id == MusicSet.ID_ALBUM || id == MusicSet.ID_ARTIST || id == ID_FOLDER || id == ID_GENRES) {
			// 根据歌手，专辑，文件分组根据name判断新增或减少
			if (name == null) {
				if (other.name != null)
					return false;
			} else if (!name.equals(other.name))
				return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "MusicSet [id=" + id + ", name=" + name + ", musicCount=" + musicCount + ", sort=" + sort + "]";
	}

}
