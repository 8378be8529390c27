/*
 * Shows the album or artist list for one media set, chosen by the set id passed in the intent,
 * with the player control bar below it. initViews commits the list fragment and the control bar,
 * and onAfterCreate hands the floating button and location view to whichever fragment sits in the
 * container. onPlayerStateChanged swaps or stacks fragments. The back-stack listener and
 * onBackPressed keep the floating views and status bar matched to the fragment on top.
 */
package com.prisario.music.activity.music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseMediaActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.lb.library.Logger;
import com.lb.library.StatusBarUtil;

import app.media.core.prefs.PlayerPreferences;
import app.theme.Theme;
import app.theme.ThemeManager2;
import app.media.music.ui.fragment.main.AlbumFragment;
import app.media.music.ui.fragment.main.ArtistFragment;
import app.media.music.ui.fragment.main.ControlFragment;
import com.squareup.otto.Subscribe;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * 相关专辑界面
 */
public class ActivityRelativeAlbum extends BaseMediaActivity {

    /**
     * Shared floating button; its visibility is set once from the preference for the set id, and
     * after attachFloatingViews the current fragment drives it.
     */
    private CustomFloatingActionButton fab;
    private RecyclerLocationView locationView;

    /**
     * The set travels under KEY_OPEN_FRAGMENT_SET and is read back only on a fresh start.
     */
    public static void start(Context context, MediaSet mediaSet) {
        Intent intent = new Intent(context, ActivityRelativeAlbum.class);
        intent.putExtra("KEY_OPEN_FRAGMENT_SET", mediaSet);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_relative_album;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        fab = (CustomFloatingActionButton) findViewById(R.id.main_float_button);
        fab.enableAutoHide(false);
        locationView = (RecyclerLocationView) findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);
        // Every push or pop re-runs onAfterCreate, so the floating views follow the fragment that
        // ends up on top.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {
                onAfterCreate();
            }
        });
        if (savedInstanceState == null) {
            MediaSet set = getIntent().getParcelableExtra("KEY_OPEN_FRAGMENT_SET");
            BaseFragment fragment = null;
            if (set != null) {
                // Id -5 selects the album view and -4 the artist view; the same id keys the
                // floating-button preference.
                if (set.getId() == -5) {
                    fragment = AlbumFragment.newInstance(set, false, false);
                    if (PlayerPreferences.getInstance().isShowFloatingButton(-5)) {
                        fab.setVisibility(View.VISIBLE);
                    } else {
                        fab.setVisibility(View.INVISIBLE);
                    }
                } else if (set.getId() == -4) {
                    if (PlayerPreferences.getInstance().isShowFloatingButton(-4)) {
                        fab.setVisibility(View.VISIBLE);
                    } else {
                        fab.setVisibility(View.INVISIBLE);
                    }
                    fragment = ArtistFragment.newInstance(set, false);
                }
                // Any other id closes the activity before anything is committed.
                if (fragment == null) {
                    finish();
                    return;
                }
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(com.google.android.material.R.id.container, fragment, fragment.getClass().getName());
                transaction.replace(R.id.main_control_container, new ControlFragment(), ControlFragment.class.getName());
                // Allowing state loss lets the commit go through even if the activity state was
                // already saved.
                transaction.commitAllowingStateLoss();
                updateStatusBar(fragment);
            }
        }
        // Also runs after recreation, so a restored fragment gets the floating views again.
        onAfterCreate();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the pop, the status bar is restyled for whatever fragment is now in the container.
        if (getCurrentFragment() != null) {
            updateStatusBar(getCurrentFragment());
        }
    }

    @Override
    @Subscribe
    public void onThemeChanged(Theme theme) {
        ThemeManager2.getInstance().applyTheme(getRootView(), this);
    }

    @Override
    public void onAfterCreate() {
        if (getRootView() != null) {
            getRootView().post(new Runnable() {
                @Override
                public void run() {
                    BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(com.google.android.material.R.id.container);
                    if (fragment != null) {
                        fragment.attachFloatingViews(fab, locationView);
                    } else {
                        fab.attachTo(null, null);
                        locationView.setAllowShown(false);
                    }
                }
            });
        }
    }

    @Override
    public void onPlayerStateChanged(BaseFragment fragment, boolean hideCurrentFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        String tag = fragment.getClass().getName();
        BaseFragment currentFragment = getCurrentFragment();
        // Does nothing when a fragment of the same class is already shown, so repeated requests do
        // not stack copies.
        if (currentFragment == null || currentFragment.getClass() != fragment.getClass()) {
            // Hiding keeps the old fragment alive under the new one, with slide animations and a
            // back-stack entry, so back returns to it; otherwise the old one is replaced and
            // cannot be returned to.
            if (hideCurrentFragment) {
                transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
                if (currentFragment != null) {
                    transaction.hide(currentFragment);
                }
                transaction.add(com.google.android.material.R.id.container, fragment, tag);
            } else {
                transaction.replace(com.google.android.material.R.id.container, fragment, tag);
            }
            if (hideCurrentFragment) {
                transaction.addToBackStack(null);
            }
            transaction.commitAllowingStateLoss();
            // The stacked case needs no call here, because adding to the back stack triggers the
            // listener registered in initViews.
            if (!hideCurrentFragment) {
                onAfterCreate();
            }
            updateStatusBar(fragment);
        }
    }

    public BaseFragment getCurrentFragment() {
        // A fragment that is not a BaseFragment, or any other failure, is logged and treated as no
        // fragment.
        try {
            return (BaseFragment) getSupportFragmentManager().findFragmentById(com.google.android.material.R.id.container);
        } catch (Exception e) {
            Logger.error("ActivityRelativeAlbum", e);
            return null;
        }
    }

    private void updateStatusBar(BaseFragment fragment) {
        // Album and artist views get a non-light status bar; every other fragment takes the
        // theme's styling.
        if (fragment instanceof AlbumFragment || fragment instanceof ArtistFragment) {
            StatusBarUtil.setLightStatusBar(this, false);
        } else {
            ThemeManager2.getInstance().applyTheme(this);
        }
    }
}
