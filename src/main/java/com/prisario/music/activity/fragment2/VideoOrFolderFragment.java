/*
 * Hosts either the folder list (type 0) or the video selection list (type 1) in fl_container and
 * swaps between them. It passes its own set as the playlist to fill and the clicked folder as the
 * source of videos. Keywords are forwarded to whichever child is current.
 */
package com.prisario.music.activity.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseFragment;
import com.lb.library.MainHandler;

import video.player.mediaplayer.hdvideoplayer.R;

public class VideoOrFolderFragment extends BaseFragment {

    private MediaSet set;
    private BaseFragment currentFragment;
    private int type = 0; // 0: 文件夹, 1: 视频内容
    private String keyword;

    public static VideoOrFolderFragment newInstance(MediaSet set) {
        VideoOrFolderFragment fragment = new VideoOrFolderFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("set", set);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_fragment_video_or_folder;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        if (getArguments() != null) {
            set = getArguments().getParcelable("set");
        }
        // The first screen is shown after a 500 ms delay, unless the fragment is gone by then;
        // until then currentFragment is null and setKeyword only stores the keyword.
        MainHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    showContent(type, null);
                }
            }
        }, 500);
    }

    public boolean isVideoType() {
        return type == 1;
    }

    /**
     * Each call builds a fresh child with the current keyword, replaces the old one and adds the
     * swap to the back stack so back returns to the previous child. The commit is allowed after
     * state saving and runs later, so the new child has no views yet. For type 0 the set parameter
     * is ignored.
     */
    public void showContent(int type, MediaSet set) {
        this.type = type;
        currentFragment = type == 0
                ? VideoFolderFragment.newInstance(this.set, keyword)
                : SelectMediaFragment.newInstance(set, this.set, keyword);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_container, currentFragment, VideoFolderFragment.class.getSimpleName());
        transaction.addToBackStack(currentFragment.getTag());
        transaction.commitAllowingStateLoss();
    }

    /**
     * Stores the keyword for later children and forwards it to the current one; the cast follows
     * type, which showContent keeps in step with currentFragment.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        if (currentFragment == null) return;

        if (type == 0) {
            VideoFolderFragment folderFragment = (VideoFolderFragment) currentFragment;
            folderFragment.filterByKeyword(keyword);
        } else {
            SelectMediaFragment selectFragment = (SelectMediaFragment) currentFragment;
            selectFragment.filterByKeyword(keyword);
        }
    }

    /**
     * Does nothing while the folder list is already shown.
     */
    public void switchToFolders() {
        if (isVideoType()) {
            showContent(0, null);
        }
    }

    public int getType() {
        return type;
    }
}
