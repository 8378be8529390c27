/*
 * Shows the privacy screen: a tabbed pager with a video list page and an audio set page, both
 * built from MediaSet(-14). The chosen tab index is static, so a new instance reopens the last
 * tab. The activity's floating button and location view are handed to the visible child page after
 * a 200 ms delay, and handed over again when the tab changes. On every resume, an expired lock
 * launches LockActivity. The options menu offers a settings dialog that receives the current
 * page's item count.
 */
package com.prisario.music.activity.fragment2;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.model.lock.LockTimeoutWatcher;
import com.prisario.mediaplayer.view.commen.AppWallView;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.mediaplayer.view.commen.MyTabLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.fragment.MediaSetListFragment;
import com.prisario.music.activity.video.LockActivity;
import com.prisario.music.activity.video.MainActivity;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.lb.library.Logger;

import app.overlay.AppConstants;
import app.theme.Theme;
import app.theme.ThemeManager2;
import app.ui.adapter.MusicPagerAdapter;
import app.subtitle.dialog.VideoListMenuDialog;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class PrivacyFragment extends BaseFragment implements TabLayout.OnTabSelectedListener {

    /**
     * Static, so it outlives this instance. initViews restores it with setCurrentItem, and
     * onTabSelected updates it.
     */
    private static int selectedTab = 0;
    private ViewPager viewPager;

    private MusicPagerAdapter pagerAdapter;

    private MyTabLayout tabLayout;
    private RecyclerLocationView locationView;
    /**
     * Non-null only after a child page has accepted the floating views. onTabSelected re-attaches
     * only in that case.
     */
    private CustomFloatingActionButton floatingButton;
    /**
     * Holds the item count of the current page from the last settings click, not a sort key. It
     * keeps its old value if that page's fragment is null.
     */
    private int sortOrder;
    //是否窗口可见
    private boolean windowVisible;

    /**
     * References to both pages are kept so the settings click can read their counts directly.
     */
    private VideoListFragment videoFragment;
    private MediaSetListFragment audioFragment;

    public static PrivacyFragment newInstance() {
        return new PrivacyFragment();
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        activity.updateFloatingView();
    }

    protected int getLayoutId() {
        return R.layout.video_fragment_safe;
    }

    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        CustomToolbarLayout toolbar = (CustomToolbarLayout) rootView.findViewById(R.id.custom_toolbar_layout);
        toolbar.setupToolbar((BaseActivity) activity, activity.getString(R.string.video_left_menu_privacy), R.drawable.vector_menu_left,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) activity).toggleDrawer();
                    }
                });

        tabLayout = (MyTabLayout) rootView.findViewById(R.id.tab_layout);

        viewPager = (ViewPager) rootView.findViewById(R.id.safe_viewPager);

        List<BaseFragment> fragments = new ArrayList<>(1);

        videoFragment = VideoListFragment.newInstance(new MediaSet(-14), false);
        audioFragment = MediaSetListFragment.newInstance(new MediaSet(-14));
        fragments.add(videoFragment);
        fragments.add(audioFragment);

        List<String> titles = new ArrayList<>(1);
        titles.add(activity.getString(R.string.hide_title_video));
        titles.add(activity.getString(R.string.hide_title_audio));

        pagerAdapter = new MusicPagerAdapter(this.getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // The pager moves to the saved tab before the tabs are bound, so the tab strip starts on
        // the restored page.
        viewPager.setCurrentItem(selectedTab);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);
        tabLayout.setOnWindowVisibilityCallback(new MyTabLayout.WindowVisibilityCallback() {
            @Override
            public void onVisible() {
                windowVisible = true;
            }
        });


        activity.invalidateOptionsMenu();
    }

    /**
     * When the pager exists, the handover waits 200 ms so the current child page can be found by
     * its pager tag. If it is found, that page takes the views and they are kept for later tab
     * changes. If not, the base class takes them. Without a pager, the base class takes them at
     * once. Exceptions are only logged.
     */
    @Override
    public void attachFloatingViews(final CustomFloatingActionButton floatingButton, final RecyclerLocationView locationView) {
        if (viewPager != null) {
            viewPager.postDelayed(new Runnable() {
                public void run() {
                    try {
                        BaseFragment baseFragment = (BaseFragment) PrivacyFragment.this.getCurrentChildFragment();
                        if (baseFragment != null) {
                            baseFragment.attachFloatingViews(floatingButton, locationView);
                            PrivacyFragment.this.floatingButton = floatingButton;
                            PrivacyFragment.this.locationView = locationView;
                        } else {
                            PrivacyFragment.super.attachFloatingViews(floatingButton, locationView);
                        }
                    } catch (Exception e) {
                        Logger.error("FragmentArtistMusic", e);
                    }
                }
            }, 200);
        } else {
            super.attachFloatingViews(floatingButton, locationView);
        }
    }

    public Fragment getCurrentChildFragment() {
        try {
            // The tag comes from the adapter for this pager id and the current position. The
            // result is null if that page is not added yet or if the lookup throws.
            return this.getChildFragmentManager().findFragmentByTag(this.pagerAdapter.fragmentTag(this.viewPager.getId(), viewPager.getCurrentItem()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void onDestroy() {
        super.onDestroy();
    }


    public void onPrepareOptionsMenu(Menu menu) {
        // Cleared and re-inflated on each invalidation so items are not duplicated.
        menu.clear();
        activity.getMenuInflater().inflate(R.menu.menu_fragment_privacy, menu);
        View view = menu.findItem(R.id.menu_setting).getActionView();
        if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(new LightingColorFilter(ThemeManager2.getInstance().getCurrentTheme().isLightTheme() ? -12566464 : -1, 1));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Page 0 reports the video count and any other page reports the audio song
                    // count. That count and the page index go to VideoListMenuDialog.
                    if (viewPager.getCurrentItem() == 0) {
                        if (videoFragment != null) {
                            sortOrder = videoFragment.getVideoCount();
                        }
                    } else {
                        if (audioFragment != null) {
                            sortOrder = audioFragment.getSongCount();
                        }
                    }
                    VideoListMenuDialog menu = new VideoListMenuDialog((BaseActivity) activity, sortOrder, viewPager.getCurrentItem());
                    menu.show(v);
                }
            });
        }

        AppWallView appwall = (AppWallView) menu.findItem(R.id.menu_appwall).getActionView();
        ThemeManager2.getInstance().applyTheme(appwall);
        if (appwall != null)
            appwall.postDelayed(new Runnable() {
                public void run() {
                    appwall.refresh();
                }
            }, 300);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The expired-lock flag is checked on every resume. The request is started from the
        // activity, so the result goes to the activity's onActivityResult, not to this fragment.
        if (LockTimeoutWatcher.lockExpired) {
            Intent intent = new Intent(activity, LockActivity.class);
            activity.startActivityForResult(intent, AppConstants.lockRequestCode);

        }
    }

    public void onTabReselected(TabLayout.Tab tab) {
    }

    public void onTabSelected(TabLayout.Tab tab) {
        // Only a real tab change updates the static index and re-sends the stored floating views,
        // so they bind to the new page's fragment.
        if (selectedTab != tab.getPosition()) {
            selectedTab = tab.getPosition();
            if (this.floatingButton != null)
                this.attachFloatingViews(this.floatingButton, this.locationView);
        }
    }

    public void onTabUnselected(TabLayout.Tab tab) {
    }

}
