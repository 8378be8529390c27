/*
 * Converts lists of Video and Music entities to and from JSON array text and passes that text to
 * HideFileUtil, which stores it and hands it back. Each save method builds one JSONObject per
 * entity under fixed keys, serializes the whole array into one string and returns HideFileUtil's
 * result. Each load method reads that string back and rebuilds entities from the same keys. The
 * key names in a save method and in its matching load method must stay identical, or saved data
 * will no longer load.
 */
package com.prisario.videoplayer.util;

import com.prisario.videoplayer.entity.Music;
import com.prisario.videoplayer.entity.Video;

import java.util.ArrayList;

public class JsonUtil {

    //视频隐藏文件夹保存
    public static boolean setVideoHideJson(ArrayList<Video> videoList) {
        // Stays false for a null list or when building the JSON throws, so callers can read false
        // as "nothing was saved".
        boolean isOk = false;
        if (videoList != null) {
            try {
                org.json.JSONArray mArray = new org.json.JSONArray();
                for (Video ent : videoList) {
                    org.json.JSONObject mObj = new org.json.JSONObject();
                    //设置唯一ID
                    mObj.put("_id", ent.getId());
                    // org.json removes the mapping when put receives a null value, so a null name
                    // leaves the key out entirely; this is why getVideoHideJson reads name, path
                    // and bucketName only after has() finds them.
                    mObj.put("name", ent.getName());
                    mObj.put("duration", ent.getDuration());
                    mObj.put("size", ent.getSize());
                    //设置文件路径
                    mObj.put("path", ent.getPath());
                    mObj.put("resolution", ent.getResolution());
                    mObj.put("datetaken", ent.getDatetaken());
                    mObj.put("bucketId", ent.getBucketId());
                    mObj.put("bucketName", ent.getBucketName());
                    mObj.put("width", ent.getWidth());
                    mObj.put("height", ent.getHeight());
                    mArray.put(mObj);
                }
                // The whole list goes out as one string; an empty list saves "[]" and loads back
                // as an empty list rather than null.
                isOk = HideFileUtil.saveVideoHideFile(mArray.toString());

            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
        }
        return isOk;
    }

    //读取视频隐藏文件夹
    public static ArrayList<Video> getVideoHideJson() {
        // A null result returns null at once, before any parsing.
        String mResult = HideFileUtil.getVideoHideFile();
        if (mResult == null) {
            return null;
        }
        ArrayList<Video> videoList = null;
        try {
            // The list is created inside the try so that a failure part way through can be
            // replaced by null below instead of returning a partial list.
            videoList = new ArrayList<>();
            org.json.JSONArray mArray = new org.json.JSONArray(mResult);
            for (int i = 0; i < mArray.length(); i++) {
                org.json.JSONObject mObj = mArray.getJSONObject(i);
                Video ent = new Video();
                //视频唯一ID
                ent.setId(mObj.getInt("_id"));
                //视频名称
                if (mObj.has("name")) {
                    ent.setName(mObj.getString("name"));
                }
                //视频时长
                ent.setDuration(mObj.getInt("duration"));
                //视频大小
                ent.setSize(mObj.getLong("size"));
                //设置文件路径
                if (mObj.has("path")) {
                    ent.setPath(mObj.getString("path"));
                }
                //设置视频分辨率
                ent.setResolution(mObj.getLong("resolution"));
                //设置视频创建时间
                ent.setDatetaken(mObj.getLong("datetaken"));
                ent.setBucketId(mObj.getInt("bucketId"));
                if (mObj.has("bucketName")) {
                    ent.setBucketName(mObj.getString("bucketName"));
                }
                ent.setWidth(mObj.getInt("width"));
                ent.setHeight(mObj.getInt("height"));
                videoList.add(ent);
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
            // Discards entries already parsed, so callers receive either every record or null.
            videoList = null;
        }
        return videoList;
    }

    //保存音乐文件
    public static boolean setMusicHideJson(ArrayList<Music> musicList) {
        // Same contract as setVideoHideJson: false for a null list or a JSON failure, otherwise
        // HideFileUtil's own result.
        boolean isOk = false;
        if (musicList != null) {
            try {
                org.json.JSONArray mArray = new org.json.JSONArray();
                for (Music ent : musicList) {
                    org.json.JSONObject mObj = new org.json.JSONObject();
                    mObj.put("_id", ent.getId());
                    mObj.put("title", ent.getTitle());
                    mObj.put("duration", ent.getDuration());
                    mObj.put("size", ent.getSize());
                    mObj.put("path", ent.getPath());
                    mObj.put("dateAdded", ent.getDateAdded());
                    mObj.put("albumId", ent.getAlbumId());
                    mObj.put("album", ent.getAlbum());
                    mObj.put("artist", ent.getArtist());
                    mObj.put("genres", ent.getGenres());
                    mObj.put("folderPath", ent.getFolderPath());
                    mArray.put(mObj);
                }
                // Music goes to its own store through saveMusicHideFile, kept apart from the video
                // data.
                isOk = HideFileUtil.saveMusicHideFile(mArray.toString());

            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
        }
        return isOk;
    }

    //读取音乐文件
    public static ArrayList<Music> getMusicHideJson() {
        String mResult = HideFileUtil.getMusicHideFile();
        if (mResult == null) {
            return null;
        }
        ArrayList<Music> musicList = null;
        try {
            musicList = new ArrayList<>();
            // _id, duration, size, dateAdded and albumId are required; title, path, album, artist,
            // genres and folderPath are optional and are skipped when absent, matching what put
            // drops for null values on save.
            org.json.JSONArray mArray = new org.json.JSONArray(mResult);
            for (int i = 0; i < mArray.length(); i++) {
                org.json.JSONObject mObj = mArray.getJSONObject(i);
                Music ent = new Music();
                ent.setId(mObj.getInt("_id"));
                if (mObj.has("title")) {
                    ent.setTitle(mObj.getString("title"));
                }
                ent.setDuration(mObj.getInt("duration"));
                ent.setSize(mObj.getLong("size"));
                if (mObj.has("path")) {
                    ent.setPath(mObj.getString("path"));
                }
                ent.setDateAdded(mObj.getLong("dateAdded"));
                ent.setAlbumId(mObj.getInt("albumId"));
                if (mObj.has("album")) {
                    ent.setAlbum(mObj.getString("album"));
                }
                if (mObj.has("artist")) {
                    ent.setArtist(mObj.getString("artist"));
                }
                if (mObj.has("genres")) {
                    ent.setGenres(mObj.getString("genres"));
                }
                if (mObj.has("folderPath")) {
                    ent.setFolderPath(mObj.getString("folderPath"));
                }
                musicList.add(ent);
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
            // As with videos, any bad record turns the whole result into null.
            musicList = null;
        }
        return musicList;
    }

}
