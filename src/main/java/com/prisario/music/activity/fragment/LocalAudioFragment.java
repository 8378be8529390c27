/*
 * Hosts the audio section as six tabbed pages in a ViewPager: a track list, four AlbumFragment
 * grouping pages and a playlist page. initViews builds the pages and their titles in matching
 * order and restores the last tab index, which onPause saves to MusicPreferences. It then posts
 * one onTabSelected call for that page. getCurrentFragment resolves the visible page through the
 * adapter's tag scheme; the floating views, the layout type change and the "more" popup all rely
 * on it. The options menu is rebuilt on every prepare, and its search, more and app-wall items are
 * visible only inside MainActivity.
 */
package com.prisario.music.activity.fragment;

import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.AppWallView;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.mediaplayer.view.commen.MyTabLayout;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.video.MainActivity;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import app.intent.ClickThrottle;
import com.lb.library.Logger;

import app.popup.ListPopup;
import app.theme.Theme;
import app.theme.ThemeManager2;
import app.overlay.MusicPreferences;
import app.ui.adapter.MusicPagerAdapter;
import app.menu.media.MainMorePopup;
import app.menu.media.MediaSetMenu;
import app.menu.media.PlaylistListMenu;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class LocalAudioFragment extends BaseFragment implements TabLayout.OnTabSelectedListener {
    private MusicPagerAdapter pagerAdapter;
    private MyTabLayout tabLayout;
    private ViewPager viewPager;

    public static LocalAudioFragment newInstance() {
        return new LocalAudioFragment();
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_local;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        List<BaseFragment> fragmentList;
        setHasOptionsMenu(true);
        ((CustomToolbarLayout) rootView.findViewById(R.id.custom_toolbar_layout)).setupToolbar((BaseActivity) this.activity, ((BaseActivity) this.activity).getString(R.string.video_left_menu_audio), R.drawable.vector_menu_left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) LocalAudioFragment.this.activity).toggleDrawer();
            }
        });
        // The page order must match titleList below, the position switch in the more popup and the
        // playlist check in onTabSelected: 0 tracks, 1 albums (-5), 2 artists (-4), 3 genres (-8),
        // 4 folders (-6), 5 playlists.
        fragmentList = new ArrayList<>(6);
        fragmentList.add(MediaSetListFragment.newInstance(new MediaSet(-1)));
        fragmentList.add(AlbumFragment.newInstance(-5));
        fragmentList.add(AlbumFragment.newInstance(-4));
        fragmentList.add(AlbumFragment.newInstance(-8));
        fragmentList.add(AlbumFragment.newInstance(-6));
        fragmentList.add(PlaylistFragment.newInstance());
        List<String> titleList = new ArrayList<>(fragmentList.size());
        titleList.add(this.activity.getString(R.string.tracks));
        titleList.add(this.activity.getString(R.string.albums));
        titleList.add(this.activity.getString(R.string.artists));
        titleList.add(this.activity.getString(R.string.genres));
        titleList.add(this.activity.getString(R.string.folders));
        titleList.add(this.activity.getString(R.string.playlists));
        this.viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        MusicPagerAdapter musicPagerAdapter = new MusicPagerAdapter(getChildFragmentManager(), fragmentList, titleList);
        this.pagerAdapter = musicPagerAdapter;
        this.viewPager.setAdapter(musicPagerAdapter);
        this.tabLayout = (MyTabLayout) rootView.findViewById(R.id.tab_layout);
        this.tabLayout.setupWithViewPager(this.viewPager);
        this.tabLayout.addOnTabSelectedListener(this);
        // Restores the page saved in onPause. The posted call runs onTabSelected for that page
        // once the pager has processed it, including when the restored index is 0 and no selection
        // change fires.
        this.viewPager.setCurrentItem(MusicPreferences.getInstance().getTabIndex());
        this.viewPager.post(new Runnable() {
            @Override
            public void run() {
                LocalAudioFragment.this.onTabSelected(LocalAudioFragment.this.tabLayout.getTabAt(LocalAudioFragment.this.viewPager.getCurrentItem()));
            }
        });
        // Makes the activity call onPrepareOptionsMenu again so this fragment's items are
        // installed.
        this.activity.invalidateOptionsMenu();
    }

    @Override
    public void attachFloatingViews(final CustomFloatingActionButton floatingActionButton, final RecyclerLocationView locationView) {
        // Posted so the current page is looked up after pending pager work. The visible page
        // handles the floating views, and a MediaSetListFragment also refreshes its location view.
        // If no page is found, the base handling applies; exceptions are only logged.
        if (this.viewPager != null) {
            this.viewPager.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        BaseFragment fragment = (BaseFragment) LocalAudioFragment.this.getCurrentFragment();
                        if (fragment != null) {
                            fragment.attachFloatingViews(floatingActionButton, locationView);
                            if (fragment instanceof MediaSetListFragment) {
                                ((MediaSetListFragment) fragment).updateLocationView();
                                return;
                            }
                            return;
                        }
                        LocalAudioFragment.super.attachFloatingViews(floatingActionButton, locationView);
                    } catch (Exception e) {
                        Logger.error("FragmentLocalAudio", e);
                    }
                }
            });
        } else {
            super.attachFloatingViews(floatingActionButton, locationView);
        }
    }

    /**
     * Relies on the adapter's fragmentTag(containerId, position) producing the tag under which the
     * page was added. Returns null when the page is not added yet or when the lookup throws, for
     * example before initViews has set pagerAdapter.
     */
    public Fragment getCurrentFragment() {
        try {
            return getChildFragmentManager().findFragmentByTag(this.pagerAdapter.fragmentTag(this.viewPager.getId(), this.viewPager.getCurrentItem()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs only while MusicPreferences reports the guide flag as set. It clears the playlist guide
     * flag and adds PlayListGuideFragment over the activity's content on the back stack, so Back
     * removes it.
     */
    public void showLrcGuide() {
        if (this.activity != null && MusicPreferences.getInstance().isGide()) {
            MusicPreferences.getInstance().setPlaylistGide(false);
            FragmentTransaction ft = this.activity.getSupportFragmentManager().beginTransaction();
            ft.add(android.R.id.content, new PlayListGuideFragment(), PlayListGuideFragment.class.getSimpleName());
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    /**
     * Applies layoutType only to the page currently visible, which is cast to AlbumFragment.
     */
    public void notifyCurrentPage(int position, int layoutType) {
        AlbumFragment fragment = (AlbumFragment) getCurrentFragment();
        if (fragment != null) {
            fragment.setLayoutType(layoutType);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the visible page so the next initViews reopens it.
        MusicPreferences.getInstance().setTabIndex(this.viewPager.getCurrentItem());
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        boolean isMain = this.activity instanceof MainActivity;
        // The menu is cleared and inflated again on each prepare, so items never pile up across
        // calls.
        menu.clear();
        this.activity.getMenuInflater().inflate(R.menu.menu_fragment_audio, menu);
        View view = menu.findItem(R.id.menu_search).getActionView();
        menu.findItem(R.id.menu_search).setVisible(isMain);
        if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(new LightingColorFilter(ThemeManager2.getInstance().getCurrentTheme().isLightTheme() ? -16777216 : -1, 1));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ClickThrottle drops taps that come too quickly after the previous one.
                    if (ClickThrottle.shouldAcceptClick()) {
                        ActivitySearch.start(LocalAudioFragment.this.activity);
                    }
                }
            });
        }
        view = menu.findItem(R.id.menu_more).getActionView();
        menu.findItem(R.id.menu_more).setVisible(isMain);
        if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(new LightingColorFilter(ThemeManager2.getInstance().getCurrentTheme().isLightTheme() ? -16777216 : -1, 1));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v != null) {
                        ListPopup<? extends BaseActivity> popup;
                        // Pages 1 to 4 are albums, artists, genres and folders
                        switch (LocalAudioFragment.this.viewPager.getCurrentItem()) {
                            // Tracks page: the popup acts on the list fragment's own media set,
                            // and nothing happens if that page is not found.
                            case 0:
                                MediaSetListFragment fragment = (MediaSetListFragment) LocalAudioFragment.this.getCurrentFragment();
                                if (fragment == null) {
                                    return;
                                }
                                popup = new MediaSetMenu((BaseActivity) LocalAudioFragment.this.activity, fragment.mediaSet);
                                break;
                            case 1:
                                // These ids are the same ones the matching pages were created with
                                // in initViews.
                                popup = new MainMorePopup((BaseActivity) LocalAudioFragment.this.activity, -5);
                                break;
                            case 2:
                                popup = new MainMorePopup((BaseActivity) LocalAudioFragment.this.activity, -4);
                                break;
                            case 3:
                                popup = new MainMorePopup((BaseActivity) LocalAudioFragment.this.activity, -8);
                                break;
                            case 4:
                                popup = new MainMorePopup((BaseActivity) LocalAudioFragment.this.activity, -6);
                                break;
                            default:
                                // Any other position, which is the playlist page, shows the
                                // playlist menu only when the page really is a PlaylistFragment.
                                Fragment fragment2 = LocalAudioFragment.this.getCurrentFragment();
                                if (!(fragment2 instanceof PlaylistFragment)) {
                                    return;
                                }
                                popup = new PlaylistListMenu((BaseActivity) LocalAudioFragment.this.activity, ((PlaylistFragment) fragment2).getPlaylistSets());
                                break;
                        }
                        popup.show3(v);
                    }
                }
            });
        }
        AppWallView appWallView = (AppWallView) menu.findItem(R.id.menu_appwall).getActionView();
        menu.findItem(R.id.menu_appwall).setVisible(isMain);
        // The app-wall view is themed and, if present, plays its scale animation 300 ms later.
        ThemeManager2.getInstance().applyTheme(appWallView);
        if (appWallView != null) {
            final AppWallView finalAppWallView = appWallView;
            appWallView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finalAppWallView.playScaleAnimation();
                }
            }, 300);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        this.activity.updateFloatingView();
        // Position 5 is the playlist page, which may show the one-time guide.
        if (tab.getPosition() == 5) {
            showLrcGuide();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
