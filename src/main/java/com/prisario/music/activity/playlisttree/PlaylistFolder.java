package com.prisario.music.activity.playlisttree;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 表示树中的文件夹。
 * 该类是 PlaylistNode 类的子类，用于表示和操作播放列表文件夹。
 * 它包含了文件夹的相关信息，例如子节点、位置和展开状态等。
 */
public class PlaylistFolder extends PlaylistNode {

    /**
     * 文件夹的子节点
     * 可能是文件夹或播放项。
     */
    private List<PlaylistNode> children;

    /**
     * 文件夹的位置。
     */
    private int position;

    /**
     * 文件夹的大小。
     */
    private int size;

    /**
     * Pixel offset of the first visible row, saved with position.
     */
    private int offset;

    /**
     * 该文件夹中的视频数量和文件夹数量。
     */
    private int videoCount;
    private int folderCount;

    /**
     * 文件夹是否已展开。
     */
    private boolean expanded;

    /**
     * 构造函数
     *
     * @param parent 父文件夹，即当前文件夹的父级文件夹。
     */
    public PlaylistFolder(PlaylistFolder parent) {
        super(parent);
    }

    /**
     * 该节点是文件夹，返回 true。
     *
     * @return 是否为文件夹的标志
     */
    @Override
    public boolean isFolder() {
        return true;
    }

    /**
     * 获取视频数量与文件夹数量之和。
     *
     * @return 总数量。
     */
    public int getCount() {
        // The total counts videos plus subfolders and is kept separate from size.
        return videoCount + folderCount;
    }

    /**
     * 获取文件夹的子节点。
     * 在同步块中读取，确保在多线程访问时的数据一致性。
     *
     * @return 该文件夹的子节点列表。
     */
    public List<PlaylistNode> getChildren() {
        synchronized (this) {
            return children;
        }
    }
    /**
     * 收集当前文件夹中与给定媒体项类别相同的直接子项的媒体项，
     * 若给定媒体项不在结果中则追加到末尾。
     *
     * @param current 当前媒体项
     * @return 媒体项列表
     */
    public List<MediaItem> getMediaItems(MediaItem current) {
        List<MediaItem> outputList = new ArrayList<>();
        // Reads the field without the lock used by get/setChildren, then works on that one list
        // even if it is swapped later.
        List<PlaylistNode> children = this.children;

        if (children != null) {
            for (PlaylistNode item : children) {
                if (!item.isFolder()) {
                    MediaItem mediaItem = ((PlaylistItemNode) item).getMediaItem();
                    // With a null current there is no category to match, so no child is collected.
                    if(mediaItem!=null && current != null && mediaItem.getCategory() == current.getCategory())
                        outputList.add(mediaItem);
                }
            }
        }
        // Ensures the current item is always in the result; when it is not already there, it goes
        // last.
        if(current != null && !outputList.contains(current))
            outputList.add(current);
        return outputList;
    }

    /**
     * Returns the chain from the root down to this folder, with the root at index 0 and this
     * folder last.
     */
    public List<PlaylistFolder> getAncestors() {
        List<PlaylistFolder> folders = new ArrayList<>();

        PlaylistFolder ancestor = this;
        while (ancestor != null) {
            // Inserting at the front reverses the upward walk, which gives root-first order.
            folders.add(0, ancestor);
            ancestor = ancestor.getParent();
        }

        return folders;
    }
    /**
     * 获取该文件夹的位置。
     *
     * @return 文件夹的位置。
     */
    public int getPosition() {
        return position;
    }

    /**
     * 获取文件夹的大小。
     *
     * @return 文件夹的大小。
     */
    public int getSize() {
        return size;
    }

    /**
     * 获取该文件夹中的视频数量。
     *
     * @return 视频数量。
     */
    public int getVideoCount() {
        return videoCount;
    }
    public int getFolderCount() {
        return folderCount;
    }

    /**
     * 判断文件夹是否展开。
     *
     * @return 文件夹是否展开。
     */
    public boolean isExpanded() {
        return expanded;
    }

    /**
     * 设置文件夹的子节点。
     * 该操作是线程安全的。
     *
     * @param children 文件夹的子节点列表。
     */
    public void setChildren(List<PlaylistNode> children) {
        synchronized (this) {
            this.children = children;
        }
    }

    /**
     * 设置该文件夹的位置。
     *
     * @param position 文件夹的位置。
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * 设置文件夹的大小。
     *
     * @param size 文件夹的大小。
     */
    public void setSize(int size) {
        this.size = size;
    }

    /**
     * 设置该文件夹中的视频数量。
     *
     * @param videoCount 文件夹中的视频数量。
     */
    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    /**
     * 设置文件夹的展开状态。
     *
     * @param expanded 如果文件夹应展开，则为 true，否则为 false。
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
    public void setFolderCount(int folderCount) {
        this.folderCount = folderCount;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
