/*
 * Runs the side drawer of the main screen: taps switch the main content between video, audio and
 * privacy lists, open settings, folders, playlists, the app wall, sharing and rating, and toggle
 * night mode. Three menu rows in menuIds are highlighted by applyGroupStyle, either from an index
 * in updateMenuSelection or by matching the content fragment's tag in refreshMenuState, which runs
 * on every theme change. Opening privacy goes through AdHelper.showFeatureAd and then to
 * LockActivity when LockTimeoutWatcher.lockExpired is set, or else to the PrivacyFragment. Most
 * actions cast the host to MainActivity, so this fragment expects to be hosted there.
 */
package com.prisario.music.activity.sidebar;

import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.appwall.AppWallManager;
import com.prisario.appwall.AppWallAnimLayout;
import com.prisario.appwall.util.BrowserUtils;
import com.prisario.mediaplayer.model.lock.LockTimeoutWatcher;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.fragment.LocalAudioFragment;
import com.prisario.music.activity.fragment2.LocalVideoFragment;
import com.prisario.music.activity.fragment2.PrivacyFragment;
import com.prisario.music.activity.video.FileActivity;
import com.prisario.music.activity.video.LockActivity;
import com.prisario.music.activity.video.MainActivity;
import com.prisario.music.activity.video.VideoPlayListActivity;
import com.prisario.music.activity.video.VideoSettingsActivity;
import com.lb.library.AndroidUtil;
import com.lb.library.DensityUtils;
import app.intent.UiUtils;
import com.lb.library.MainHandler;

import app.overlay.AppConstants;
import app.overlay.MediaUtils;
import app.overlay.PlayerPrefs;
import app.core.player.model.ItemOrderType;
import app.theme.Theme;
import app.theme.ThemeManager2;
import app.intent.AdHelper;
import app.theme.color.ColorThemeFactory;
import app.equalizer.model.ValueHolder;
import com.squareup.otto.Subscribe;

import video.player.mediaplayer.hdvideoplayer.R;

public class MoreFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Index 2 gives privacy and 1 gives audio; every other value, including 0 and out-of-range
     * numbers, gives the video list, matching the order of menuIds.
     */
    public static BaseFragment createFragment(int index) {
        if (2 == index)
            return PrivacyFragment.newInstance();
        return 1 == index ? LocalAudioFragment.newInstance() : LocalVideoFragment.newInstance();
    }

    private ImageView nightModeImage;
    private TextView nightModeText;
    private AppWallAnimLayout appWallLayout;
    private View rootView;
    /**
     * Last index passed to updateMenuSelection or selectItem; refreshMenuState does not change it.
     */
    private int currentIndex = 0;
    /**
     * A row's position here is the index used by createFragment and updateMenuSelection.
     */
    private int[] menuIds = {R.id.sliding_menu_video, R.id.sliding_menu_audio, R.id.sliding_menu_privacy};


    /**
     * Returns an empty string when there is no content fragment, so the class-name comparisons in
     * refreshMenuState simply fail and every row is drawn unselected.
     */
    private String getCurrentTag() {
        if (((MainActivity) activity).getContentFragment() != null)
            return ((MainActivity) activity).getContentFragment().getTag();
        else
            return "";
    }

    private void openPrivacy() {
        // The runnable runs after the feature ad step and closes the drawer before choosing
        // between the lock screen and the privacy list.
        AdHelper.showFeatureAd(activity, false, new Runnable() {
            @Override
            public void run() {
                ((MainActivity) activity).toggleDrawer();
                // When the lock has expired the lock screen is started for a result and the method
                // returns, so neither the selection nor the content changes here; leaving the
                // local video list also marks an ad as pending.
                if (LockTimeoutWatcher.lockExpired) {
                    Intent intent = new Intent(activity,
                            LockActivity.class);
                    ((BaseActivity) activity).startActivityForResult(intent,
                            AppConstants.requestCodePrivacyMenu);
                    if (isCurrentLocalVideo()) {
                        AdHelper.setAdPending(true);
                    }
                    return;
                }
                updateMenuSelection(2);
                ((MainActivity) activity).replaceFragment(createFragment(2), false);
            }
        });
    }

    private boolean isCurrentLocalVideo() {
        return ((MainActivity) activity).getContentFragment() instanceof LocalVideoFragment;
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        refreshMenuState();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_more;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        rootView = view;
        view.findViewById(R.id.sliding_menu_game_center).setOnClickListener(this);
        view.findViewById(R.id.sliding_menu_video).setOnClickListener(this);
        view.findViewById(R.id.sliding_menu_audio).setOnClickListener(this);
        view.findViewById(R.id.sliding_menu_directory).setOnClickListener(this);
        view.findViewById(R.id.sliding_menu_privacy).setOnClickListener(this);
        view.findViewById(R.id.sliding_menu_night_mode).setOnClickListener(this);
        view.findViewById(R.id.sliding_menu_setting).setOnClickListener(this);
        view.findViewById(R.id.sliding_menu_share).setOnClickListener(this);
        view.findViewById(R.id.sliding_menu_rate_of_us).setOnClickListener(this);
        view.findViewById(R.id.sliding_menu_playlist).setOnClickListener(this);
        appWallLayout = (AppWallAnimLayout) view.findViewById(R.id.appwall_anim_layout);
        final TextView textView = (TextView) view.findViewById(R.id.left_menu_text);
        // The listener removes itself on its first call, so the sizing runs once; a width of 320px
        // gives a height of 320 * 9 / 16 = 180px.
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int textW = textView.getWidth();
                int textH = textW * 9 / 16;
                // Fall back to a 280dp wide 16:9 height when not measured yet
                if (textH == 0) {
                    textH = DensityUtils.dp2px(activity, 280.0f) * 9 / 16;
                }
                // New LinearLayout params replace the old ones, so the text view's parent must be
                // a LinearLayout.
                textView.setLayoutParams(new LinearLayout.LayoutParams(textW, textH));
            }
        });
        nightModeImage = (ImageView) view.findViewById(R.id.sliding_menu_night_mode_image);
        nightModeText = (TextView) view.findViewById(R.id.sliding_menu_night_mode_text);
        Theme theme = ThemeManager2.getInstance().getCurrentTheme();
        // Applies the current theme once at setup, which also runs refreshMenuState to highlight
        // the row for the shown content.
        onThemeChanged(theme);
    }

    public int getSelectedIndex() {
        return currentIndex;
    }

    public void hideAppWall() {
        // The null check covers calls made before initViews has bound the layout.
        if (appWallLayout != null) {
            appWallLayout.hide();
        }
    }

    public void updateMenuSelection(int index) {
        // Every row is restyled and only the one at index is highlighted; an index outside 0..2
        // leaves all rows unselected.
        currentIndex = index;
        for (int i = 0; i < menuIds.length; i++) {
            LinearLayout selectTextLayout = (LinearLayout) rootView.findViewById(menuIds[i]);
            applyGroupStyle(selectTextLayout, i == index);
        }
    }

    public void refreshMenuState() {
        for (int i = 0; i < menuIds.length; i++) {
            LinearLayout selectTextLayout = null;
            // Row i is highlighted only when the current content fragment's tag equals the class
            // name that belongs to that row; every other row gets the unselected style.
            if (getCurrentTag().equals(LocalVideoFragment.class.getName()) && i == 0)
                selectTextLayout = rootView.findViewById(menuIds[0]);
            else if (getCurrentTag().equals(PrivacyFragment.class.getName()) && i == 2)
                selectTextLayout = rootView.findViewById(menuIds[2]);
            else if (getCurrentTag().equals(LocalAudioFragment.class.getName()) && i == 1)
                selectTextLayout = rootView.findViewById(menuIds[1]);
            if (selectTextLayout != null) applyGroupStyle(selectTextLayout, true);
            else {
                selectTextLayout = (LinearLayout) rootView.findViewById(menuIds[i]);
                applyGroupStyle(selectTextLayout, false);
            }
        }
    }

    @Subscribe
    public void managerAllFile(ValueHolder holder) {
        // Only a value of 0 opens privacy; other values are ignored.
        if (holder.getValue() == 0) {
            openPrivacy();
        }
    }

    public void selectItem(int menuIndex) {
        currentIndex = menuIndex;
        updateMenuSelection(menuIndex);
        MoreFragment.createFragment(menuIndex);
    }

    public void applyGroupStyle(ViewGroup parent, boolean select) {
        // Only direct children are styled: text views get a text color and image views a color
        // filter, with the theme color for the selected row.
        Theme theme = ThemeManager2.getInstance().getCurrentTheme();
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = parent.getChildAt(i);
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(select ? theme.getThemeColor() : theme.isWhiteTheme() ? 0xFF474747 : 0xCCFFFFFF);
            }
            if (view instanceof ImageView) {
                int color = select ? theme.getThemeColor() : theme.isWhiteTheme() ? 0xFFBFC0C4 : (theme.isWhiteTheme() ? 0xFF606060 : 0X0FFFFFFF);
                // The selected row uses a plain color filter, while unselected rows use a
                // LightingColorFilter that multiplies the icon's colors by the chosen color.
                if (select)
                    ((ImageView) view).setColorFilter(color);
                else
                    ((ImageView) view).setColorFilter(new LightingColorFilter(color, 1));
            }
        }

    }

    @Override
    public void onClick(final View v) {
        // A tap on any item other than privacy marks the lock expired when the lock setting equals
        // ItemOrderType.TYPE_LEAVE, so the next privacy entry goes through LockActivity.
        if (v.getId() != R.id.sliding_menu_privacy) {
            if (PlayerPrefs.getInstance().getNewLockImmediately() == ItemOrderType.TYPE_LEAVE.getValue())
                LockTimeoutWatcher.lockExpired = true;
        }
        switch (v.getId()) {
            case R.id.sliding_menu_privacy: {
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).onMenuIndexChanged(0);
                }
                // When manage-storage access is needed, the request is made and privacy is not
                // opened on this tap.
                if (MediaUtils.needsManageStorage()) {
                    MediaUtils.requestStorageAccess(activity);
                    break;
                }
                openPrivacy();
                break;
            }
            case R.id.sliding_menu_night_mode: {
                // The toggle runs 100ms later; it reads the stored flag, stores its inverse and
                // applies the same value to the color theme.
                MainHandler.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boolean night = PlayerPrefs.getInstance().isPlayingNightMode();
                        PlayerPrefs.getInstance().setPlayingNightMode(!night);
                        ColorThemeFactory.getInstance().setNightMode(!night);
                    }
                }, 100L);
                break;
            }
            case R.id.sliding_menu_game_center: {
                AppWallManager.getInstance().showAppWall(activity);
                break;
            }
            case R.id.sliding_menu_playlist: {
                VideoPlayListActivity.start(activity);
                break;
            }
            case R.id.sliding_menu_setting: {
                ((MainActivity) activity).toggleDrawer();
                AndroidUtil.start(activity, VideoSettingsActivity.class);
                // Leaving the local video list for settings marks an ad as pending; the directory
                // case does the same.
                if (isCurrentLocalVideo()) {
                    AdHelper.setAdPending(true);
                }
                break;
            }
            case R.id.sliding_menu_video: {
                updateMenuSelection(0);
                ((MainActivity) activity).toggleDrawer();
                // Switching to the video list from any other content marks an ad as pending before
                // the content is replaced.
                if (!isCurrentLocalVideo()) {
                    AdHelper.setAdPending(true);
                }
                ((MainActivity) activity).replaceFragment(createFragment(0), false);
                break;
            }
            case R.id.sliding_menu_audio: {
                updateMenuSelection(1);
                ((MainActivity) activity).toggleDrawer();
                ((MainActivity) activity).replaceFragment(createFragment(1), false);
                break;
            }
            case R.id.sliding_menu_rate_of_us:
                AdHelper.initAds(activity);
                // Ads are initialised first, then the store page for this app's own package name
                // opens in a browser.
                BrowserUtils.openUrl(getActivity(), "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                break;
            case R.id.sliding_menu_directory:
                ((MainActivity) activity).toggleDrawer();
                AndroidUtil.start(activity, FileActivity.class);
                if (isCurrentLocalVideo()) {
                    AdHelper.setAdPending(true);
                }
                break;
            case R.id.sliding_menu_share:
                UiUtils.shareApp(activity);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
