/*
 * Serializable holder for a song or album entry; type holds TYPE_MUSIC or TYPE_ALBUM, and the
 * three-argument constructor stores its text in name, leaving album and artist null.
 */
package com.prisario.videoplayer.mode.music;

import java.io.Serializable;

/**
 * 歌曲或专辑声明
 */
public class AlbumData implements Serializable {
    private static final long serialVersionUID = 20161010170746348L;
    public static final int TYPE_MUSIC = 0, TYPE_ALBUM = 1;
    public int type;// 数据类型
    public int id;
    public String name;
    public String album;
    public String artist;

    public AlbumData() {
    }

    public AlbumData(int type, int id, String data) {
        this.type = type;
        this.id = id;
        this.name = data;
    }
}
