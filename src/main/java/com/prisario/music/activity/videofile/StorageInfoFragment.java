/*
 * Shows used and total space for the primary storage and, when a second storage path exists, for
 * the SD card, each as a clickable row. Sizes come from StatFs on the storage root paths and are
 * refreshed when the view is built and on each storage change reported through FileUtil. Tapping a
 * row opens a VideoFileFragment for that storage through the hosting FileActivity. The storage
 * listener is added in initViews and removed in onDestroyView.
 */
package com.prisario.music.activity.videofile;

import android.content.Context;
import android.os.Bundle;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.video.FileActivity;
import com.lb.library.FileUtil;
import com.lb.library.FileUtil.StorageListener;

import app.theme.ThemeManager2;

import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class StorageInfoFragment extends BaseFragment implements View.OnClickListener, StorageListener {

    private ConstraintLayout sdcardLayout;
    private TextView storageSizeText;
    private TextView sdcardSizeText;
    // Clicks are ignored while the storage sizes are being updated
    private boolean ready;

    public static StorageInfoFragment newInstance() {
        return new StorageInfoFragment();
    }

    private String formatTotalSize(Context context, String path) {
        StatFs statFs = new StatFs(path);
        // Casting to long before multiplying keeps large volumes from overflowing int: 15,000,000
        // blocks of 4096 bytes make 61,440,000,000 bytes, far past 2,147,483,647.
        return Formatter.formatFileSize(context, (long) statFs.getBlockCount() * statFs.getBlockSize());
    }

    private String formatUsedSize(Context context, String path) {
        StatFs statFs = new StatFs(path);
        // Used space is all blocks minus the available ones; for example, 1000 total, 250
        // available and 4096-byte blocks give 750 × 4096 = 3,072,000 bytes.
        return Formatter.formatFileSize(context, (long) (statFs.getBlockCount() - statFs.getAvailableBlocks()) * statFs.getBlockSize());
    }

    @Override
    public void onStorageChanged() {
        updateStorageInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_file_info;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle inState) {
        rootView.findViewById(R.id.layout_file_storage).setOnClickListener(this);
        sdcardLayout = rootView.findViewById(R.id.layout_file_sdcard);
        sdcardLayout.setOnClickListener(this);
        storageSizeText = rootView.findViewById(R.id.tv_file_storage_size);
        sdcardSizeText = rootView.findViewById(R.id.tv_file_sdcard_size);

        updateStorageInfo();
        onThemeChanged(ThemeManager2.getInstance().getCurrentTheme());
        FileUtil.addStorageListener(this);
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    public void updateStorageInfo() {
        ready = false;
        // The first path is taken as primary storage and the second, if present, as the SD card;
        // index 0 is read unconditionally, so the code requires at least one path.
        List<String> roots = FileUtil.getStoragePaths(activity);
        if (roots.size() > 1) {
            sdcardLayout.setVisibility(View.VISIBLE);
            sdcardSizeText.setText(formatUsedSize(activity, roots.get(1)) + " / " +
                    formatTotalSize(activity, roots.get(1)));
        } else {
            // GONE removes the row from the layout, so a device with a single storage shows only
            // the storage row.
            sdcardLayout.setVisibility(View.GONE);
        }
        storageSizeText.setText(formatUsedSize(activity, roots.get(0)) + " / " +
                formatTotalSize(activity, roots.get(0)));
        ready = true;
    }

    @Override
    public void onClick(View v) {
        if (!ready) return;
        FileActivity main;
        VideoFileFragment fragment;
        switch (v.getId()) {
            case R.id.layout_file_storage:
                // The hosting activity must be a FileActivity, or this cast fails.
                main = (FileActivity) activity;
                fragment = VideoFileFragment.newInstance(false);
                main.replaceFragment(fragment, true);
                break;
            case R.id.layout_file_sdcard:
                main = (FileActivity) activity;
                // The true flag makes VideoFileFragment root its browser at the second storage
                // path.
                fragment = VideoFileFragment.newInstance(true);
                main.replaceFragment(fragment, true);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        FileUtil.removeStorageListener(this);
        super.onDestroyView();
    }
}
