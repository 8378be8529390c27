/*
 * Hosts the main screen: a left drawer holding MenuFragment, a content container whose fragment
 * selectPage and onPlayerStateChanged swap, and two bottom controller containers whose visibility
 * depends on the media display type. Back-stack changes, page swaps and FloatingViewResetEvent all
 * lead to onAfterCreate, which later hands the floating button and index view to the current
 * content fragment. The drawer's open state and the page index are saved in instance state and
 * restored in initViews. A back press first closes the drawer, then lets the content fragment
 * handle it, then pops the back stack, and only then asks to confirm exit.
 */
package com.prisario.music.activity.music;

import android.app.Activity;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prisario.mediaplayer.activity.BaseMediaFragment;
import com.prisario.mediaplayer.player.module.MediaPlayerManager;
import com.prisario.music.activity.base.BaseMediaActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.mediaplayer.activity.BaseApplication;
import com.prisario.music.model.lock.LockManager;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.lb.library.AndroidUtil;
import com.lb.library.ApplicationHolder;
import com.lb.library.DensityUtils;
import com.lb.library.Logger;
import com.lb.library.ScreenUtils;
import com.lb.library.StatusBarUtil;

import app.event.EventBus;
import core.app.music.model.event.FloatingViewResetEvent;
import core.app.music.model.event.StorageGrantedEvent;
import app.theme.Theme;
import app.theme.ThemeManager2;
import core.app.music.ui.fragment.main.DetailFragment;
import core.app.music.ui.fragment.main.ImmersiveFragment;
import core.app.music.ui.fragment.main.MainControlFragment;
import core.app.music.ui.fragment.main.MenuFragment;
import core.app.music.ui.fragment.main.SecondPageFragment;
import core.app.music.ui.fragment.page.HomeFragment;
import core.app.music.ui.fragment.page.PrivateFragment;
import core.app.music.ui.fragment.page.VideoControlFragment;
import core.app.music.util.ActivityHelper;
import core.app.music.util.RequestCodes;
import core.app.player.event.state.MediaDisplayEvent;
import com.squareup.otto.Subscribe;

import video.player.mediaplayer.hdvideoplayer.R;

public class MainActivity extends BaseMediaActivity {

	private CustomFloatingActionButton floatButton;
	private DrawerLayout drawerLayout;
	private RecyclerLocationView locationView;
    /**
     * The last page passed to selectPage: 0 is home, 1 the second page and 2 the private page. It
     * is restored from the "index" key.
     */
    private int currentIndex;


	private void setDrawerLocked(boolean isLocked) {
        // Passing true unlocks the drawer and false locks it closed. The back-stack listener
        // passes true only when the stack is empty, so the drawer can be swiped only at the top
        // level.
        drawerLayout.setDrawerLockMode(isLocked ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	private void applyFragmentStatusBar(BaseMediaFragment fragment) {
        // ImmersiveFragment and DetailFragment get a non-light status bar. Every other fragment
        // gets the theme's status bar.
        if (fragment instanceof ImmersiveFragment || fragment instanceof DetailFragment) {
            StatusBarUtil.setLightStatusBar(this, false);
        } else {
            ThemeManager2.getInstance().applyStatusBar(this);
        }
	}

	private void initLayout(Bundle savedInstanceState, boolean drawerStatus) {
		floatButton = findViewById(R.id.main_float_button);
		floatButton.setShowing(false);
		locationView = findViewById(R.id.recyclerview_location);
		locationView.setAllowShown(false);
        // After every push or pop, the floating views are rebound to the fragment now shown and
        // the drawer lock is updated.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                onAfterCreate();
                setDrawerLocked(getSupportFragmentManager().getBackStackEntryCount() == 0);
            }
        });
		View menuView = findViewById(R.id.main_menu);
		int maxWidth;
		float standardDp;
        // The drawer width is the smaller of a fixed width and the screen width minus a margin. On
        // a phone 360 dp wide, min(304, 280) gives 280 dp. On one 300 dp wide, min(244, 280) gives
        // 244 dp.
        if (ScreenUtils.isTablet(this)) {
            maxWidth = ScreenUtils.getScreenWidth(this) - DensityUtils.dp2px(this, 64);
            standardDp = 320;

        } else {
            maxWidth = ScreenUtils.getScreenWidth(this) - DensityUtils.dp2px(this, 56);
            standardDp = 280;
        }
		DrawerLayout.LayoutParams menuParams = new DrawerLayout.LayoutParams(Math.min(maxWidth, DensityUtils.dp2px(this, standardDp)), -1);
		menuParams.gravity = Gravity.LEFT;
        menuView.setLayoutParams(menuParams);
		drawerLayout = findViewById(R.id.main_drawer_layout);
        drawerLayout.setDrawerElevation(DensityUtils.dp2px(this, 4f));
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		if (drawerStatus)
            drawerLayout.openDrawer(GravityCompat.START, false);

		// A fresh start adds the menu, home, music-control and video-control fragments in one
		// transaction. After recreation the fragment manager restores them, so only the
		// floating-view binding is redone, 200 ms later.
		if (savedInstanceState == null) {
			HomeFragment fragment = HomeFragment.newInstance();
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.replace(R.id.main_menu, new MenuFragment(), MenuFragment.class.getName());
            trans.replace(R.id.main_fragment_container, fragment, fragment.getClass().getName());
            trans.replace(R.id.main_control_container, new MainControlFragment(), MainControlFragment.class.getName());
            trans.replace(R.id.video_controller_container, new VideoControlFragment(), VideoControlFragment.class.getName());
            trans.commit();
		} else
			drawerLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					onAfterCreate();
				}
			}, 200);
		// Returning true consumes every touch on the drawer area, so touches do not reach the
		// content beneath it.
		findViewById(R.id.main_menu).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

        // Sets the controller visibility from the player's current display before any event
        // arrives.
        onMediaDisplayChanged(MediaDisplayEvent.create(MediaPlayerManager.getInstance().getMediaDisplay()));
    }

	public BaseFragment getFragmentContainerFragment() {
		// Returns null when the container is empty, or when the cast to BaseFragment fails and the
		// error is logged.
		try {
			return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
		} catch (Exception e) {
			Logger.error("MainActivity", e);
		}
		return null;
	}

    public int getCurrentIndex() {
        return currentIndex;
    }

	public BaseFragment getMenuFragment() {
		try {
			return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_menu);
		} catch (Exception e) {
			Logger.error("MainActivity", e);
		}
		return null;
	}

    /**
     * Opens or closes the drawer without animation, and tells the menu fragment only when the
     * drawer opens.
     */
    public void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START, false);
        } else {
            drawerLayout.openDrawer(GravityCompat.START, false);
            if (getMenuFragment() != null) {
                ((MenuFragment) getMenuFragment()).onMenuOpened();
            }
        }
    }

    /**
     * Each page is shown with a plain replace and no back-stack entry. A value outside 0 to 2 is
     * still stored in currentIndex but swaps nothing. The menu then refreshes its selection from
     * currentIndex.
     */
    public void selectPage(int page) {
        if (page == 0) {
            onPlayerStateChanged(HomeFragment.newInstance(), false);
        }
        if (page == 1) {
            onPlayerStateChanged(SecondPageFragment.newInstance(), false);
        }
        if (page == 2) {
            onPlayerStateChanged(PrivateFragment.newInstance(), false);
        }
        currentIndex = page;
        if (getMenuFragment() != null) {
            ((MenuFragment) getMenuFragment()).refreshSelection();
        }
    }

    public void onIndexChanged(int page) {

    }

	@Override
	protected void initViews(View rootView, Bundle savedInstanceState) {
        boolean showDrawer = false;
        // Restores the drawer state and page index written by onSaveInstanceState.
        if (savedInstanceState != null) {
            showDrawer = savedInstanceState.getBoolean("show_menu");
            currentIndex = savedInstanceState.getInt("index");
        }
        initLayout(savedInstanceState, showDrawer);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 20 is forwarded to the menu fragment, found by its tag.
		if (20 == requestCode) {
			Fragment menuFragment = (MenuFragment) getSupportFragmentManager().findFragmentByTag(
                    MenuFragment.class.getName());
			if (menuFragment != null)
				menuFragment.onActivityResult(requestCode, resultCode, data);
		}
        // Returning from the unlock screen, a cancel goes back to home and a success opens the
        // private page.
        if (requestCode == RequestCodes.REQUEST_UNLOCK) {
            if (resultCode == Activity.RESULT_CANCELED) {
                selectPage(0);
            }
            if (resultCode == Activity.RESULT_OK) {
                selectPage(2);
            }
        }
        if (requestCode == RequestCodes.REQUEST_SET_LOCK && resultCode == Activity.RESULT_OK) {
            selectPage(2);
        }
        // On Android 11 and later, a return from request code 111 posts StorageGrantedEvent once
        // all-files access has been granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && requestCode == 111) {
            if (Environment.isExternalStorageManager()) {
                EventBus.getInstance().post(new StorageGrantedEvent(0));
            }
        }
	}

	@Override
	public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
		} else if (getFragmentContainerFragment() != null && getFragmentContainerFragment().onBackPressed()) {
            return;
		} else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			super.onBackPressed();
			// After a pop, the status bar is set again to suit the fragment that is now showing.
			if (getFragmentContainerFragment() != null)
                applyFragmentStatusBar(getFragmentContainerFragment());
		} else {
            // Once confirmed, only this activity ends if media is playing. Otherwise the whole
            // application's exit() is called.
            ActivityHelper.confirmExit(this, new Runnable() {
                @Override
                public void run() {
                    if (MediaPlayerManager.getInstance().isPlaying()) {
                        AndroidUtil.end(MainActivity.this);
                    } else {
                        ((BaseApplication) ApplicationHolder.getInstance().getApplication()).exit();
                    }
                }
            });
		}
	}

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key toggles the drawer only at the top level, with an empty back stack.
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

	@Subscribe
	public void onMediaDisplayChanged(MediaDisplayEvent mediaDisplayChange) {
        View mainControl = findViewById(R.id.main_control_container);
        View videoControl = findViewById(R.id.video_controller_container);
        // Events can arrive before the layout holds these containers, and in that case nothing is
        // changed.
        if (mainControl == null || videoControl == null) {
            return;
        }
        // 3 shows the video controller, 4 the music controller, anything else neither
		switch (mediaDisplayChange.getMediaDisplay().getType()) {
        case 3:
            findViewById(R.id.main_control_container).setVisibility(View.GONE);
            findViewById(R.id.video_controller_container).setVisibility(View.VISIBLE);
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

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Leaves the private page for home on resume while LockManager.locked is set.
        if (getFragmentContainerFragment() instanceof PrivateFragment && LockManager.locked) {
            onPlayerStateChanged(HomeFragment.newInstance(), false);
        }
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            outState = new Bundle();
        }
        // Read back in initViews.
        outState.putBoolean("show_menu", drawerLayout.isDrawerOpen(Gravity.LEFT));
        outState.putInt("index", currentIndex);
        super.onSaveInstanceState(outState);
	}

	@Override
	@Subscribe
	public void onThemeChanged(Theme themeConfig) {
		super.onThemeChanged(themeConfig);
	}

	@Override
	public void recreate() {
		super.recreate();
	}

	@Subscribe
    public void resetFloatingViewState(FloatingViewResetEvent floatChange) {
        onAfterCreate();
	}

    @Override
    public void onAfterCreate() {
		// The null check covers an event arriving before initLayout has run. The work is posted
		// because commit() does not apply a transaction at once, so the container may not yet hold
		// the new fragment.
		if (drawerLayout != null) {
			drawerLayout.post(new Runnable() {

				@Override
				public void run() {
                    BaseFragment fragment = getFragmentContainerFragment();
                    if (fragment != null) {
                        fragment.attachFloatingViews(floatButton, locationView);
					} else {
                        // With no content fragment, the floating button is detached and the index
                        // view kept hidden.
                        floatButton.attachTo(null, null);
                        locationView.setAllowShown(false);
                    }
                }
            });
        }
    }

	@Override
    public void onPlayerStateChanged(BaseMediaFragment fragment, boolean fromLock) {
		String fragmentName = fragment.getClass().getName();
        BaseFragment original = getFragmentContainerFragment();
		// Does nothing when a fragment of the same class already fills the container. This is how
		// selectPage avoids reloading the current page.
		if (original != null && original.getClass() == fragment.getClass())
			return;
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		// Coming from the lock flow, the new fragment slides in over the hidden old one and gets a
		// back-stack entry, so back returns to it. The back-stack listener then rebinds the
		// floating views.
		if (fromLock) {
            trans.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
			if (original != null)
                trans.hide(original);
            trans.add(R.id.main_fragment_container, fragment, fragmentName);
		} else {
            trans.replace(R.id.main_fragment_container, fragment, fragmentName);
		}
		if (fromLock)
            trans.addToBackStack(null);
        trans.commit();
		// A plain replace adds no back-stack entry and so never fires the listener, which is why
		// the floating views are rebound here.
		if (!fromLock)
            onAfterCreate();
        applyFragmentStatusBar(fragment);
	}
}
