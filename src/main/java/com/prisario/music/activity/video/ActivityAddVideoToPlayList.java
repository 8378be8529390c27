/*
 * Lets the user pick videos for a media set and then adds them to it. For set id -14, the picked
 * videos go to a lock dialog instead. The set arrives through start3. Two ViewPager pages are
 * built from it: a folder browser and a plain video list. The picks themselves live in the
 * VideoPlayQueue singleton. This activity reads the queue for the selected count in the title,
 * which is refreshed on Offset bus events, and for the done action. It clears the queue on
 * destroy. The toolbar holds a title row and a search row. Typed text is sent as a keyword to the
 * current page and sent again whenever the page changes.
 */
package com.prisario.music.activity.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.mediaplayer.view.commen.MyTabLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.fragment2.SelectMediaFragment;
import com.prisario.music.activity.fragment2.VideoOrFolderFragment;
import com.lb.library.AndroidUtil;
import com.lb.library.KeyboardUtils;
import com.lb.library.ToastUtil;
import com.lb.library.dialog.DialogUtils;
import com.lb.library.progress.ProgressDialogs;
import com.lb.library.thread.TaskExecutor;
import com.squareup.otto.Subscribe;

import app.media.playlist.MediaDatabase;
import app.overlay.MediaUtils;
import app.theme.ThemeManager2;
import app.ui.adapter.MusicPagerAdapter;
import app.equalizer.model.Offset;
import app.subtitle.dialog.MediaDialogs;
import app.subtitle.dialog.VideoSortMenu;
import app.subtitle.dialog.VideoSortMenu2;
import app.intent.ColorUtil;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class ActivityAddVideoToPlayList extends BaseActivity implements View.OnClickListener, TabLayout.OnTabSelectedListener, TextWatcher, ViewPager.OnPageChangeListener {
    private CustomToolbarLayout toolbarLayout;
    private LinearLayout titleLayout;
    private LinearLayout searchLayout;
    private EditText searchEdit;
    private TextView titleText;
    /**
     * Page that last received the keyword; it starts at 0 to match the initial tab.
     */
    private int lastPage;
    /**
     * Current search text, kept across page changes and saved in instance state.
     */
    private String editString = "";
    private MyTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Updated only from tab selection; it drives the back behavior and the choice of sort menu.
     */
    private int tabIndex = 0;
    private SelectMediaFragment videoFragment;
    private VideoOrFolderFragment folderFragment;
    private MusicPagerAdapter pagerAdapter;
    private MediaSet mediaSet;

    /**
     * The set travels as a parcelable extra under "KEY_VIDEO_SET", which initData reads back.
     */
    public static void start3(Context context, MediaSet id) {
        Intent intent = new Intent(context, ActivityAddVideoToPlayList.class);
        intent.putExtra("KEY_VIDEO_SET", id);
        context.startActivity(intent);
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            mediaSet = getIntent().getParcelableExtra("KEY_VIDEO_SET");
        }
        // With no set, initData returns true without running the base initData.
        if (mediaSet == null) {
            return true;
        }
        return super.initData(savedInstanceState);
    }

    private void clearSelection() {
        DialogUtils.dismissAll();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Emptying the shared queue here keeps this screen's picks from carrying into the next
        // use.
        VideoPlayQueue.getInstance().clear();
    }

    private void applySearch(String keyword) {
        // The fragment is looked up on each call. A folder page gets setKeyword, the video page
        // gets filterByKeyword, and a null or other fragment is ignored.
        if (currentFragment() instanceof VideoOrFolderFragment) {
            ((VideoOrFolderFragment) currentFragment()).setKeyword(keyword);
        } else if (currentFragment() instanceof SelectMediaFragment) {
            ((SelectMediaFragment) currentFragment()).filterByKeyword(keyword);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_select_layout;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        toolbarLayout = (CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setupToolbar(this, null, R.drawable.vector_menu_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        View titleView = getLayoutInflater().inflate(R.layout.layout_select_media_title, null);
        // The title view spans the toolbar width (-1 is MATCH_PARENT) with wrapped height (-2 is
        // WRAP_CONTENT) and is aligned to the end and centered vertically.
        ActionBar.LayoutParams params = new Toolbar.LayoutParams(-1, -2);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        toolbarLayout.getToolbar().addView(titleView, params);
        titleText = (TextView) titleView.findViewById(R.id.title1_text);
        titleLayout = (LinearLayout) titleView.findViewById(R.id.layout_title1);
        searchLayout = (LinearLayout) titleView.findViewById(R.id.layout_title2);
        titleView.findViewById(R.id.title1_search).setOnClickListener(this);
        titleView.findViewById(R.id.title2_clear).setOnClickListener(this);
        titleView.findViewById(R.id.select_media_sort).setOnClickListener(this);
        titleView.findViewById(R.id.select_media_done).setOnClickListener(this);

        searchEdit = (EditText) titleView.findViewById(R.id.title2_edittext);
        searchEdit.addTextChangedListener(this);
        // Search text is black on white themes and white otherwise; the hint uses the same color
        // at half alpha.
        searchEdit.setTextColor(ThemeManager2.getInstance().getCurrentTheme().isWhiteTheme() ? Color.BLACK : Color.WHITE);
        searchEdit.setHintTextColor(ThemeManager2.getInstance().getCurrentTheme().isWhiteTheme() ? ColorUtil.withAlpha(Color.BLACK, 0.5f) : ColorUtil.withAlpha(Color.WHITE, 0.5f));
        searchEdit.setHighlightColor(ThemeManager2.getInstance().getCurrentTheme().getThemeColor());

        tabLayout = (MyTabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.select_media_view_pager);

        List<BaseFragment> fragments = new ArrayList<>(1);

        folderFragment = VideoOrFolderFragment.newInstance(mediaSet);
        // The video page gets the set twice plus the current search text.
        videoFragment = SelectMediaFragment.newInstance(mediaSet, mediaSet, editString);

        // Adding order fixes the page indices, 0 for folders and 1 for videos, matching the titles
        // list below.
        fragments.add(folderFragment);
        fragments.add(videoFragment);
        List<String> titles = new ArrayList<>(1);
        titles.add(getString(R.string.folder_video));
        titles.add(getString(R.string.hide_title_video));

        pagerAdapter = new MusicPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // tabIndex is still 0 here, so the screen opens on the folder page.
        viewPager.setCurrentItem(tabIndex);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);
    }

    @Override
    public void onBackPressed() {
        // On the folder page, while a folder's videos are listed, back returns to the folder list
        // instead of closing the screen.
        if (tabIndex == 0 && folderFragment.isVideoType()) {
            folderFragment.switchToFolders();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title1_search:
                // Opening search swaps the title row for the search row, focuses the field, shows
                // the keyboard and colors the cursor with the theme color.
                titleLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                searchEdit.setFocusable(true);
                searchEdit.setFocusableInTouchMode(true);
                searchEdit.requestFocus();
                KeyboardUtils.showKeyboard(searchEdit, this);
                MediaUtils.setCursorColor(searchEdit, ThemeManager2.getInstance().getCurrentTheme().getThemeColor());
                break;
            case R.id.title2_clear:
                // A blank field collapses back to the title row; otherwise only the text is
                // cleared. setText("") then fires onTextChanged, which applies the empty keyword.
                if (searchEdit.getText().toString().trim().isEmpty()) {
                    searchLayout.setVisibility(View.GONE);
                    titleLayout.setVisibility(View.VISIBLE);
                }
                searchEdit.clearFocus();
                KeyboardUtils.hideKeyboard(searchEdit, this);
                searchEdit.setText("");
                break;
            case R.id.select_media_sort:
                (tabIndex == 0 && folderFragment.getType() == 0 ? new VideoSortMenu(this) : new VideoSortMenu2(this)).show3(v);
                break;
            case R.id.select_media_done:
                // Set id -14 goes to chooseAddTarget and returns early; any other set is added
                // through addToPlayList.
                if (mediaSet != null && mediaSet.getId() == -14) {
                    chooseAddTarget();
                    return;
                }
                addToPlayList();
                break;
            default:
                break;
        }
    }

    public void chooseAddTarget() {
        // The queue size is read off the UI thread. A non-empty queue opens the lock dialog on the
        // UI thread with a copy of the items and mode 1; an empty one shows a toast.
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int itemCount = VideoPlayQueue.getInstance().getItems().size();
                if (mediaSet.getId() == -14) {
                    if (itemCount == 0) {
                        ToastUtil.show(ActivityAddVideoToPlayList.this, R.string.select_videos_empty);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MediaDialogs.showLockMediaDialog(ActivityAddVideoToPlayList.this, new ArrayList<>(VideoPlayQueue.getInstance().getItems()), 1);
                            }
                        });
                    }
                }
            }
        });
    }

    private void showWaiting() {
        ProgressDialogs.show(ActivityAddVideoToPlayList.this, getString(R.string.common_waiting));
    }

    public void addToPlayList() {
        showWaiting();
        // Database work runs on a new thread while the waiting dialog shows. Afterwards the UI
        // thread dismisses dialogs and ends the activity, whatever the outcome.
        new Thread() {
            @Override
            public void run() {
                if (!VideoPlayQueue.getInstance().getItems().isEmpty()) {
                    // The returned count picks the toast: 3 gives the plural message with 3, 1
                    // gives the singular one, and 0 gives the "list contains video" message.
                    int count = MediaDatabase.countItemsInSet(mediaSet.getId(), VideoPlayQueue.getInstance().getItems());
                    // For set id 1, each queued item's kind is set to 1 and AudioController is
                    // given the updated items.
                    if (mediaSet.getId() == 1) {
                        for (MediaItem item : VideoPlayQueue.getInstance().getItems()) {
                            item.setKind(mediaSet.getId());
                        }
                        AudioController.getInstance().updateItems(VideoPlayQueue.getInstance().getItems());
                    }
                    ToastUtil.show(ActivityAddVideoToPlayList.this, count != 0 ? getResources().getString(count > 1 ? R.string.multy_video_add_to_list : R.string.single_video_add_to_list, count) : getResources().getString(R.string.list_contains_video));
                    AudioController.getInstance().notifyListChanged();
                } else {
                    // With nothing selected, the singular message is shown with a count of 0.
                    ToastUtil.show(ActivityAddVideoToPlayList.this, getResources().getString(R.string.single_video_add_to_list, 0));
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // dismissAll also closes the waiting dialog opened by showWaiting.
                        clearSelection();
                        AndroidUtil.end(ActivityAddVideoToPlayList.this);
                    }
                });
            }
        }.start();
    }

    public Fragment currentFragment() {
        try {
            // Finds the page by the tag MusicPagerAdapter.fragmentTag builds from the pager id and
            // the current position. Any exception is printed and gives null, which applySearch
            // ignores.
            return getSupportFragmentManager().findFragmentByTag(pagerAdapter.fragmentTag(viewPager.getId(), viewPager.getCurrentItem()));
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public void updateSelectCount() {
        // The title shows how many items are in the queue, through the select_media format string.
        titleText.setText(getString(R.string.select_media, VideoPlayQueue.getInstance().getItems().size()));
    }

    /**
     * Otto delivers Offset events from the bus here, and each one refreshes the count.
     */
    @Subscribe
    public void onSelectChange(Offset selectChangeEvent) {
        updateSelectCount();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        tabIndex = tab.getPosition();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every edit, including clearing to "", updates editString and filters the current page at
        // once.
        if (s != null) {
            editString = s.toString();
            applySearch(editString);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // On a page change the new page receives the current keyword, so both pages stay filtered
        // by the same text; reselecting the same position does nothing.
        if (position != lastPage) {
            applySearch(editString);
            lastPage = position;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Only the search text is saved here.
            outState.putString("editString", editString);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            editString = savedInstanceState.getString("editString", "");
            // Restored non-empty text reopens the search row. The null checks leave the rows alone
            // if they have not been created yet.
            if (!TextUtils.isEmpty(editString)) {
                if (titleLayout != null) {
                    titleLayout.setVisibility(View.GONE);
                }
                if (searchLayout != null) {
                    searchLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
