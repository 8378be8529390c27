/*
 * Callback both list adapters use to report a tapped folder or file, along with the tapped view.
 */
package com.prisario.music.activity.videofile;

import android.view.View;

import com.prisario.music.activity.playlisttree.PlaylistNode;

public interface FileItemListener {
    void onItemClick(PlaylistNode entry, View view);
}
