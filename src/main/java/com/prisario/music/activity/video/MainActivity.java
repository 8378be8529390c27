/*
 * Hosts the main screen, built from a left drawer holding MoreFragment, a content container
 * swapped through replaceFragment, and two bottom controller containers. onMediaDisplayChanged
 * shows at most one controller, chosen by player type. On a fresh start initView adds all four
 * fragments in one transaction; after recreation the fragment manager restores them and only the
 * floating views are rebound. The shared floating button and location view are re-attached to the
 * current content fragment after each replacement and back-stack change. Results from the lock and
 * privacy screens switch between the local video and privacy pages, and Otto @Subscribe handlers
 * react to bus events.
 */
package com.prisario.music.activity.video;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.fragment.MainControlFragment;
import com.prisario.music.activity.sidebar.MoreFragment;
import com.prisario.music.activity.fragment2.LocalVideoFragment;
import com.prisario.music.activity.fragment2.PrivacyFragment;
import com.prisario.music.activity.fragment2.VideoToAudioControlFragment;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.mediaplayer.model.lock.LockTimeoutWatcher;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.player.module.AudioHelper;
import com.lb.library.AndroidUtil;
import com.lb.library.DensityUtils;
import com.lb.library.Logger;
import com.lb.library.ScreenUtils;

import com.squareup.otto.Subscribe;
import app.event.EventBus;
import app.equalizer.model.Anchor;
import app.equalizer.model.ValueHolder;
import app.intent.AdHelper;
import app.overlay.AppConstants;
import lib.common.media.dialog.exit.ExitDialog;
import app.wrap.item.FilterState;
import app.wrap.value.MediaSetHolder;
import app.player.bass.SurfaceOutput;
import app.update.UpdateManager2;

import video.player.mediaplayer.hdvideoplayer.R;

public class MainActivity extends BaseActivity {
    private DrawerLayout drawerLayout;
    private CustomFloatingActionButton floatingButton;
    private RecyclerLocationView locationView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        UpdateManager2.getInstance().checkUpdateInMainActivity(MainActivity.this, savedInstanceState);
        boolean isShowMenu = false;
        if (savedInstanceState != null) {
            // Restores whether the drawer was open, as written by onSaveInstanceState.
            isShowMenu = savedInstanceState.getBoolean("show_menu");
            savedInstanceState.getInt("index");
        }
        initViews(savedInstanceState, isShowMenu);
    }

    public void onMenuIndexChanged(int index) {
    }

    @Override
    public void recreate() {
        super.recreate();
    }

    private void setDrawerEnabled(boolean enabled) {
        // DrawerLayout lock modes: 0 unlocks and 1 locks the drawer closed, so it can't be swiped
        // open while pages sit on the back stack.
        drawerLayout.setDrawerLockMode(enabled ? 0 : 1);
    }

    private void initViews(Bundle savedInstanceState, boolean isShowMenu) {
        floatingButton = findViewById(R.id.main_float_button);
        floatingButton.hide(false);
        locationView = findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);
        // After every back-stack change, floating views are rebound to the now-current page, and
        // the drawer is allowed only when the stack is empty.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updateFloatingView();
                setDrawerEnabled(getSupportFragmentManager().getBackStackEntryCount() == 0);
            }
        });
        View mainMenuView = findViewById(R.id.main_menu);
        boolean isTablet = ScreenUtils.isTablet(MainActivity.this);
        // Drawer width is the screen width minus 64dp on tablets or 56dp on phones, capped at
        // 320dp or 280dp. For example, a 360dp phone gives min(304, 280), so 280dp.
        int menuWidth = isTablet ? ScreenUtils.getScreenWidth(MainActivity.this) - DensityUtils.dp2px(MainActivity.this, 64.0F) : ScreenUtils.getScreenWidth(MainActivity.this) - DensityUtils.dp2px(MainActivity.this, 56.0F);
        menuWidth = Math.min(menuWidth, DensityUtils.dp2px(MainActivity.this, isTablet ? 320.0F : 280.0F));
        // Height -1 is MATCH_PARENT; the menu is pinned to the left edge.
        DrawerLayout.LayoutParams layoutParams = new DrawerLayout.LayoutParams(menuWidth, -1);
        layoutParams.gravity = Gravity.LEFT;
        mainMenuView.setLayoutParams(layoutParams);
        drawerLayout = findViewById(R.id.main_drawer_layout);
        drawerLayout.setDrawerElevation(DensityUtils.dp2px(MainActivity.this, 4.0F));
        // Starts unlocked; the back-stack listener changes this later.
        drawerLayout.setDrawerLockMode(0);
        if (isShowMenu) drawerLayout.openDrawer(GravityCompat.START, false);
        // Fragments are added only on a fresh start; after recreation the fragment manager
        // restores them itself.
        if (savedInstanceState == null) {
            // Each fragment is tagged with its class name; onActivityResult finds the menu
            // fragment by that tag.
            BaseFragment contentFragment = MoreFragment.createFragment(0);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.main_menu, new MoreFragment(), MoreFragment.class.getName());
            fragmentTransaction.replace(R.id.main_fragment_container, contentFragment, contentFragment.getClass().getName());
            fragmentTransaction.replace(R.id.main_control_container, new MainControlFragment(), MainControlFragment.class.getName());
            fragmentTransaction.replace(R.id.video_controller_container, new VideoToAudioControlFragment(), VideoToAudioControlFragment.class.getName());
            fragmentTransaction.commit();
        } else {
            // After recreation the floating views are bound to the restored page once, after a 200
            // ms delay.
            drawerLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateFloatingView();
                }
            }, 200L);
        }
        // Swallow touches so they don't reach the content behind the menu
        findViewById(R.id.main_menu).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Sets controller visibility from the current playback status before any bus event
        // arrives.
        onMediaDisplayChanged(MediaSetHolder.of(AudioController.getInstance().getPlaybackStatus()));
    }

    @Override
    public void replaceFragment(BaseFragment bkFragment, boolean isAnimation) {
        // Pages are compared by class name, so replacing with the class already shown does
        // nothing. A call while the container is empty also does nothing.
        String lastTag = bkFragment.getClass().getName();
        BaseFragment lastFragment = getContentFragment();
        if (lastFragment != null && !lastFragment.getClass().getName().equals(lastTag)) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.main_fragment_container, bkFragment, bkFragment.getClass().getName());
            // Only animated replacements go on the back stack, so back returns to the earlier page
            // only for those.
            if (isAnimation) {
                fragmentTransaction.addToBackStack(null);
            }
            fragmentTransaction.commit();
            updateFloatingView();
        }
    }

    @Override
    public void updateFloatingView() {
        // Posted so it runs after the transaction committed just before it. With no content page,
        // the button is detached and the location view hidden.
        if (drawerLayout != null) {
            drawerLayout.post(new Runnable() {
                @Override
                public void run() {
                    BaseFragment contentFragment = getContentFragment();
                    if (contentFragment != null) {
                        contentFragment.attachFloatingViews(floatingButton, locationView);
                    } else {
                        floatingButton.attachRecyclerView(null, null);
                        locationView.setAllowShown(false);
                    }
                }
            });
        }
    }

    public BaseFragment getContentFragment() {
        try {
            // Returns null when the container is empty or holds something that isn't a
            // BaseFragment; the cast failure is logged.
            return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        } catch (Exception e) {
            Logger.error("MainActivity", e);
        }
        return null;
    }

    public BaseFragment getMenuFragment() {
        try {
            return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_menu);
        } catch (Exception e) {
            Logger.error("MainActivity", e);
        }
        return null;
    }


    public void toggleDrawer() {
        // Both directions skip the animation; opening also refreshes the menu state.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START,false);
        } else {
            drawerLayout.openDrawer(GravityCompat.START,false);
            if (getMenuFragment() != null) {
                ((MoreFragment) getMenuFragment()).refreshMenuState();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 20 is forwarded to the menu fragment, found by its class-name tag.
        if (20 == requestCode) {
            MoreFragment menuFragment = (MoreFragment) getSupportFragmentManager().findFragmentByTag(MoreFragment.class.getName());
            if (menuFragment != null) {
                menuFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        // Lock screen result: cancel falls back to the local video page with menu item 0, and OK
        // opens the privacy page with menu item 2.
        if (requestCode == AppConstants.lockRequestCode) {
            if (resultCode == RESULT_CANCELED) {
                if (getMenuFragment() != null) {
                    ((MoreFragment) getMenuFragment()).selectItem(0);
                }
                replaceFragment(LocalVideoFragment.newInstance(), false);
            }

            if (resultCode == RESULT_OK) {
                ((MoreFragment) getMenuFragment()).selectItem(2);
                replaceFragment(PrivacyFragment.newInstance(), false);
            }
        }
        // Privacy menu request: on OK the drawer is closed without animation before the privacy
        // page is shown.
        if (requestCode == AppConstants.requestCodePrivacyMenu) {
            if (resultCode == RESULT_OK) {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START,false);
                }
                if (getMenuFragment() != null) {
                    ((MoreFragment) getMenuFragment()).selectItem(2);
                }
                replaceFragment(PrivacyFragment.newInstance(), false);
            }
        }
        // On Android 11 and later, coming back from request 111 with all-files access granted
        // posts ValueHolder(0) on the bus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (requestCode == 111 && Environment.isExternalStorageManager()) {
                EventBus.getInstance().post(new ValueHolder(0));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled in order: close the drawer, let the page consume it, pop the back stack,
        // and only at the root show the exit interstitial.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        BaseFragment contentFragment = getContentFragment();
        if (contentFragment != null && contentFragment.onBackPressed()) {
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            AdHelper.showExitInterstitial(this, new Runnable() {
                @Override
                public void run() {
                    // After the interstitial, the exit dialog appears when nothing is playing;
                    // while audio plays, the activity just ends.
                    if (!AudioController.getInstance().isPlaying()) {
                        new ExitDialog().show();
                        return;
                    }
                    AndroidUtil.end(MainActivity.this);
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key toggles the drawer only at the root, matching the lock mode the back-stack
        // listener sets.
        if (keyCode == KeyEvent.KEYCODE_MENU && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            } else {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            outState = new Bundle();
        }
        // Drawer state and menu selection are saved under keys read back by initView and
        // onRestoreInstanceState.
        outState.putBoolean("show_menu", drawerLayout.isDrawerOpen(Gravity.LEFT));
        if (getMenuFragment() != null) {
            outState.putInt("menuIndex", ((MoreFragment) getMenuFragment()).getSelectedIndex());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reapplies the saved menu selection, defaulting to item 0 when none was stored.
        if (savedInstanceState != null && getMenuFragment() != null) {
            int index = savedInstanceState.getInt("menuIndex", 0);
            (((MoreFragment) getMenuFragment())).updateMenuSelection(index);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the lock expired while the user was away, the privacy page is swapped for the local
        // video page on return.
        if (getContentFragment() instanceof PrivacyFragment && LockTimeoutWatcher.lockExpired) {
            replaceFragment(LocalVideoFragment.newInstance(), false);
        }
    }

    @Subscribe
    public void resetFloatingViewState(Anchor changedType) {
        updateFloatingView();
    }

    @Subscribe
    public void onMediaDisplayChanged(MediaSetHolder mediaSetPair) {
        View videoController = findViewById(R.id.video_controller_container);
        View mainControlContainer = findViewById(R.id.main_control_container);
        // Returns early when either container is missing from the current layout.
        if (videoController == null || mainControlContainer == null) {
            return;
        }
        // Player type 3 shows the video controller, type 4 the main controller, and any other type
        // hides both.
        switch (mediaSetPair.getSet().getPlayerType()) {
            case 3:
                findViewById(R.id.main_control_container).setVisibility(View.GONE);
                findViewById(R.id.video_controller_container).setVisibility(View.VISIBLE);
                // For type 3, audio focus is requested. If it is denied while audio plays,
                // playback stops and setAutoPlayIfFocus(true) is set.
                if (!AudioHelper.getInstance().requestFocus()) {
                    if (AudioController.getInstance().isPlaying()) {
                        AudioController.getInstance().stopPlayback();
                        AudioHelper.getInstance().setAutoPlayIfFocus(true);
                    }
                }
                break;
            case 4:
                findViewById(R.id.main_control_container).setVisibility(View.VISIBLE);
                findViewById(R.id.video_controller_container).setVisibility(View.GONE);
                break;
            default:
                findViewById(R.id.main_control_container).setVisibility(View.GONE);
                findViewById(R.id.video_controller_container).setVisibility(View.GONE);
                break;
        }
    }

    @Subscribe
    public void onDataChanged(FilterState state) {
        // When the filter state is not mode zero and type-3 playback has no queue position (-1), a
        // none surface set is posted for onMediaDisplayChanged.
        if (state.isNotModeZero()) {
            if (AudioController.getInstance().getQueuePosition() == -1 && AudioController.getInstance().getPlaybackStatus().getPlayerType() == 3) {
                EventBus.getInstance().post(MediaSetHolder.of(SurfaceOutput.createNone()));
            }
        }
    }
}
