/*
 * Shows the local video screen: a toolbar that opens the drawer, a swipe-to-refresh wrapper, and a
 * two-page tabbed pager with a folder view and an all-videos list. A refresh can start from a
 * swipe, from a Cursor2 event on the event bus, or on its own 1.5 seconds after the view is
 * created on first start. Each start sets refreshPending and asks MediaScanManager to rescan. The
 * spinner stops only when a later FilterState event arrives with a non-zero mode. The options menu
 * is rebuilt on every invalidation, and its action views send clicks back to onClick.
 */
package com.prisario.music.activity.fragment2;

import android.content.res.Configuration;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.mediaplayer.view.commen.CustomSwipeRefreshLayout;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.mediaplayer.view.commen.MyTabLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.videofile.MediaFileScanner;
import com.prisario.music.activity.video.HistoryVideoActivity;
import com.prisario.music.activity.video.MainActivity;
import com.prisario.music.activity.video.SearchVideoActivity;
import com.lb.library.AndroidUtil;

import com.squareup.otto.Subscribe;
import app.media.sync.MediaScanManager;
import app.wrap.item.FilterState;
import app.overlay.MusicPreferences;
import app.overlay.PlayerPrefs;
import app.theme.Theme;
import app.theme.ThemeManager2;
import app.ui.adapter.MusicPagerAdapter;
import app.subtitle.dialog.VideoFolderMenu;
import app.equalizer.model.Cursor2;
import app.equalizer.model.Slot;
import app.intent.AdHelper;
import app.intent.MediaSetUtil;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class LocalVideoFragment extends BaseFragment implements View.OnClickListener, TabLayout.OnTabSelectedListener,
        SwipeRefreshLayout.OnRefreshListener {

    private CustomSwipeRefreshLayout refreshLayout;
    private MyTabLayout tabLayout;
    private ViewPager viewPager;
    private MusicPagerAdapter adapter;
    /**
     * Pager position of the visible page: 0 is the folder page and 1 is the all-videos page,
     * matching the order the fragments are added in initViews. It is passed to VideoFolderMenu.
     */
    private int selectedTab = 0;
    /**
     * True from onRefresh until the next FilterState event with a non-zero mode. Because of it,
     * that event clears only a spinner this fragment started.
     */
    private boolean refreshPending = false;

    public static LocalVideoFragment newInstance() {
        LocalVideoFragment fragment = new LocalVideoFragment();
        return fragment;
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // Floating views and every themed child view under rootView are restyled so they pick up
        // the new theme.
        activity.updateFloatingView();
        ThemeManager2.getInstance().applyTheme(rootView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_fragment_local_video;
    }


    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // Without this flag onPrepareOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
        CustomToolbarLayout toolbar = (CustomToolbarLayout) rootView.findViewById(R.id.custom_toolbar_layout);
        // The navigation click casts the host to MainActivity, so this fragment can only be hosted
        // there.
        toolbar.setupToolbar((BaseActivity) activity, activity.getString(R.string.video_left_menu_video), R.drawable.vector_menu_left,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) activity).toggleDrawer();
                    }
                });


        refreshLayout = (CustomSwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        tabLayout = (MyTabLayout) rootView.findViewById(R.id.tab_layout);


        // Fragments and titles are matched by index: title i labels page i. selectedTab and
        // VideoFolderMenu depend on this order.
        List<BaseFragment> fragments = new ArrayList<>(2);
        fragments.add(VideoFragment.newInstance());//文件夹
        fragments.add(VideoListFragment.newInstance(MediaSetUtil.createSongsSet(activity, 1), false));//全部视频
        List<String> titles = new ArrayList<>(2);
        titles.add(activity.getString(R.string.folder_video));
        titles.add(activity.getString(R.string.all_video));

        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        adapter = new MusicPagerAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // Tab selections come back to onTabSelected, which tracks the page index.
        tabLayout.addOnTabSelectedListener(this);

        // The menu is rebuilt once the views exist, so onPrepareOptionsMenu can wire the action
        // views.
        activity.invalidateOptionsMenu();
    }


    @Subscribe
    public void clickToRefresh(Cursor2 event) {
        // setRefreshing(true) does not call the refresh listener, so after showing the spinner the
        // method calls onRefresh itself. The measure pass gives the layout a size before the
        // spinner is shown.
        refreshLayout.measure(0, 0);
        refreshLayout.setRefreshing(true);
        onRefresh();
    }


    /**
     * Receives clicks from the action views wired in onPrepareOptionsMenu, not from regular menu
     * item selection.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_search:
                AndroidUtil.start(activity, SearchVideoActivity.class);
                // Sets a pending flag that AdHelper.showPendingAd reads in onResume when the user
                // comes back from search.
                AdHelper.setAdPending(true);
                break;
            case R.id.menu_more:
                VideoFolderMenu menu = new VideoFolderMenu(activity, this.selectedTab, null);
                menu.show(v);
                break;
            case R.id.menu_appwall:
                AndroidUtil.start(activity, HistoryVideoActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroyView() {
        // The scanner cache is dropped whenever this view is torn down, so a new view rescans
        // rather than reusing old results.
        MediaFileScanner.invalidateCache();
        super.onDestroyView();
    }

    @Subscribe
    public void onMediaQueueChanged(FilterState event) {
        // Only events whose mode is not zero count. The first one clears the first-start flag, so
        // the automatic refresh in onViewCreated runs only until a scan has reported back.
        if (event.isNotModeZero()) {
            MusicPreferences.getInstance().setFirstStart(false);
            if (this.refreshPending) {
                refreshLayout.setRefreshing(false);
                refreshPending = false;
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // This runs on every invalidateOptionsMenu, so the menu is cleared before inflating to
        // avoid duplicate items.
        menu.clear();
        activity.getMenuInflater().inflate(R.menu.menu_fragment_video, menu);
        View view = menu.findItem(R.id.menu_search).getActionView();
        if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(new LightingColorFilter(ThemeManager2.getInstance().getCurrentTheme().getAccentIconColor(), 1));
            view.setOnClickListener(this);
        }
        view = menu.findItem(R.id.menu_more).getActionView();
        if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(new LightingColorFilter(ThemeManager2.getInstance().getCurrentTheme().getAccentIconColor(), 1));
            view.setOnClickListener(this);
        }
        // The history item follows a preference. A Slot event or resuming the fragment re-runs
        // this method so a changed preference takes effect.
        if (!PlayerPrefs.getInstance().isShowRecentPlayOnPage()) {
            menu.findItem(R.id.menu_appwall).setVisible(false);
        } else {
            menu.findItem(R.id.menu_appwall).setVisible(true);
            view = menu.findItem(R.id.menu_appwall).getActionView();
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(new LightingColorFilter(ThemeManager2.getInstance().getCurrentTheme().getAccentIconColor(), 1));
                view.setOnClickListener(this);
            }
        }
    }

    @Subscribe
    public void onRecentShowChange(Slot event) {
        activity.invalidateOptionsMenu();
    }

    public void onResume() {
        super.onResume();
        // The menu is rebuilt on resume so preference or theme changes made in other screens show
        // up here.
        activity.invalidateOptionsMenu();
        AdHelper.showPendingAd(activity);
    }

    public void onTabReselected(TabLayout.Tab tab) {
    }

    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        // The floating view is refreshed only when the page really changes. Repeated callbacks for
        // the same tab are ignored.
        if (this.selectedTab != position) {
            this.selectedTab = position;
            activity.updateFloatingView();
        }
    }

    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (MusicPreferences.getInstance().isFirstStart()) {
            // Posting on refreshLayout runs the refresh on the main thread after 1500 ms. Going
            // through clickToRefresh shows the spinner as well as starting the scan.
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickToRefresh(new Cursor2());
                }
            }, 1500);
        }
    }

    @Override
    public void onRefresh() {

        // This runs after a user swipe, where the layout already shows the spinner, or from
        // clickToRefresh. The scan result arrives later as a FilterState event, which clears the
        // spinner.
        refreshLayout.measure(0, 0);
        refreshPending = true;

        MediaScanManager.getInstance().refresh();

    }
}
