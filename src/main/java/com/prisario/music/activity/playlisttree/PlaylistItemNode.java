package com.prisario.music.activity.playlisttree;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

/**
 * 表示树中的一项。
 * 该类是 PlaylistNode 类的子类，用于表示播放列表中的具体项目。
 */
public class PlaylistItemNode extends PlaylistNode {

    /**
     * 播放列表项的媒体对象
     */
    private MediaItem mediaItem;

    /**
     * 构造函数
     *
     * @param parent 父播放列表文件夹
     */
    public PlaylistItemNode(PlaylistFolder parent) {
        super(parent);
    }

    /**
     * 判断该节点是否是文件夹
     * 由于该类表示的是具体项目，所以返回 false
     *
     * @return 是否为文件夹的标志
     */
    @Override
    public boolean isFolder() {
        return false;
    }

    /**
     * 获取与该节点关联的媒体项
     *
     * @return 关联的媒体项对象
     */
    public MediaItem getMediaItem() {
        return mediaItem;
    }

    /**
     * 将当前播放列表项转换为 MediaSet 对象
     *
     * @return 转换后的 MediaSet 对象
     */
    public MediaSet toMediaSet() {
        // Builds a set for this item's parent folder: id -6, the parent path as name, and the
        // parent name as description.
        MediaSet set = new MediaSet();
        set.setId(-6); // 设置播放集合的ID
        set.setName(getParent().getPath()); // 设置集合的名称，父节点的路径
        set.setDes(getParent().getName()); // 设置集合的描述，父节点的名称
        // Needs both a parent and a media item; a root item or one with no media fails here.
        set.setType(mediaItem.getCategory()); // 设置集合的类型，基于媒体项的类别
        return set;
    }

    /**
     * 设置该播放列表项关联的媒体项
     *
     * @param mediaItem 要关联的媒体项
     */
    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }
}
