/*
 * Base of a playlist tree in which each node keeps its parent, a path and a list of names from the
 * root down to itself. The constructor copies the parent's names and appends a slot for its own
 * name, which setName later fills. Two nodes are equal when their paths match.
 */
package com.prisario.music.activity.playlisttree;

import com.lb.library.ListUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 表示树中的节点的抽象类
 * 此类是文件夹和项目的基类，提供了一些公共的属性和方法，例如获取名称、父节点等
 */
public abstract class PlaylistNode {

    // 父节点
    private PlaylistFolder parent;

    // 节点路径
    private String path;

    // 节点名称（路径层次）
    private final List<String> names = new ArrayList<>();

    // 节点名称
    private String name;

    // 构造函数，初始化父节点，并构建节点的路径名称列表
    public PlaylistNode(PlaylistFolder parent) {
        this.parent = parent;

        // 如果父节点不为空，则继承父节点的路径
        if (parent != null) {
            // Copied once, so renaming an ancestor later does not change this node's list.
            names.addAll(parent.getNames());
        }

        // 为自身名称预留路径列表中的最后一项（由 setName 更新）
        names.add(name);
    }

    // 获取父节点
    public PlaylistFolder getParent() {
        return parent;
    }

    // 获取节点路径
    public String getPath() {
        return path;
    }

    // 获取该节点的所有路径名称（包括父路径）
    public List<String> getNames() {
        return names;
    }

    // 获取节点名称
    public String getName() {
        return name;
    }

    // 抽象方法，判断该节点是否是文件夹
    public abstract boolean isFolder();

    // 重写equals方法，比较节点路径
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // 如果o不是PlaylistNode的实例，返回false
        if (!(o instanceof PlaylistNode)) {
            return false;
        }

        // 比较两个节点的路径
        PlaylistNode item = (PlaylistNode) o;
        // Only path is compared; name, parent and node kind play no part.
        return ListUtil.isEqual(path, item.path);
    }

    // 设置节点路径
    public void setPath(String path) {
        this.path = path;
    }

    // 设置节点名称并更新名称列表
    public void setName(String name) {
        this.name = name;
        // 更新路径名称列表中的最后一个元素为当前的节点名称
        names.set(names.size() - 1, name);
    }
}
