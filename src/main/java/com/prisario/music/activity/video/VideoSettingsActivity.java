/*
 * Builds the video settings screen and keeps each control in step with the stored preferences.
 * initView registers this activity as the click listener of every row and switch. It seeds each
 * switch's selected state from PlayerPrefs, or from UpdateManager2 for the update switch, and
 * fills the value labels by using stored preference indices to index string arrays. onClick
 * dispatches by view id: some rows open a dialog or screen, while each switch flips a boolean
 * preference, mirrors it onto the view and sometimes posts an EventBus event. Request code 10119
 * links restartActivity to onActivityResult and onRestart, which both set background play to 1 and
 * refresh its label.
 */
package com.prisario.music.activity.video;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import com.prisario.appwall.AppWallAnimLayout;
import com.prisario.appwall.util.BrowserUtils;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.player.module.PlayerListenerHub;
import com.prisario.mediaplayer.view.SettingScrollView;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.privacy.PrivacyPolicyActivity;
import com.prisario.privacy.PolicyParams;
import com.lb.library.AndroidUtil;
import com.lb.library.SelectorUtils;
import com.lb.library.ViewUtils;
import com.lb.library.dialog.DialogUtils;

import app.event.EventBus;
import app.locale.LanguageHelper;
import app.wrap.item.FilterState;
import app.permission.adapter.FloatWindowPermissionHelper;
import app.permission.adapter.OnPermissionResultListener;
import app.overlay.PlayerPrefs;
import app.theme.Theme;
import app.theme.ThemeManager2;
import app.update.UpdateManager2;
import app.subtitle.dialog.MediaDialogs;
import app.intent.AdHelper;
import app.intent.UiUtils;
import app.equalizer.model.Range;
import app.equalizer.model.Slot;
import video.player.mediaplayer.hdvideoplayer.R;

/**
 * One OnClickListener serves every row and switch, so each id registered in initView needs a
 * matching case in onClick; an id with no case falls out of the switch and does nothing.
 */
public class VideoSettingsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Switch images whose selected state shows a boolean setting; most cases in onClick read
     * PlayerPrefs for the current value, but the phone-call and follow-sleep cases read the view's
     * own selected state.
     */
    public ImageView showLastSwitch;
    public ImageView languageSwitch;
    public ImageView saveBrightnessSwitch;
    public ImageView markLastMediaSwitch;
    public ImageView scrollLastMediaSwitch;
    public ImageView rememberSubtitleSwitch;
    public ImageView rememberPlaySpeedSwitch;
    public ImageView rememberAspectRatioSwitch;
    public ImageView showSuffixSwitch;
    public ImageView doubleTapSwitch;
    public ImageView autoPlaySwitch;
    public ImageView resumeStatusSwitch;
    public ImageView recentPlayOnPageSwitch;
    public ImageView followSleepSwitch;
    public ImageView phoneCallSwitch;
    public ImageView updateSwitch;
    /**
     * Hidden or shown only by the checkNewVersion callback at the end of initView; until that runs
     * it keeps whatever visibility the layout gives it.
     */
    public ImageView newVersionIndicator;
    /**
     * Value labels filled by the update...Text methods, each showing one entry of a string array
     * chosen by a stored index.
     */
    private TextView screenText;
    private TextView videoSizeText;
    private TextView resumePlayText;
    private TextView fastTimeText;
    private TextView backgroundText;
    private SettingScrollView scrollView;
    /**
     * Scroll offset applied by initView; the language toggle stores the current position here
     * before LanguageHelper is called.
     */
    private int scrollPosition = 0;

    @Override
    protected int getLayoutId() {
        // The layout must contain every id looked up in initView, because each result is cast and
        // used without a null check.
        return R.layout.activity_video_settings;
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        // The framework hook ignores its View and Bundle arguments and does all setup through the
        // private no-argument overload.
        initView();
    }

    private void initView() {
        ((CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout)).setupToolbar(this, getString(R.string.slidingmenu_setting),
                R.drawable.vector_menu_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The toolbar's back icon closes this activity through AndroidUtil.end
                        // instead of the system back path.
                        AndroidUtil.end(VideoSettingsActivity.this);
                    }
                });
        scrollView = (SettingScrollView) findViewById(R.id.scroll_view);
        // Runs before any other view is bound, so the offset saved by the language toggle is
        // applied as part of setup.
        scrollView.scrollTo(0, scrollPosition);
        screenText = (TextView) findViewById(R.id.tv_settings_screen_select);
        videoSizeText = (TextView) findViewById(R.id.tv_settings_video_size_select);
        resumePlayText = (TextView) findViewById(R.id.tv_settings_resume_play_select);
        backgroundText = (TextView) findViewById(R.id.tv_background_select);
        newVersionIndicator = (ImageView) findViewById(R.id.check_new);
        // Rows that open dialogs, screens or external pages; their clicks are routed to onClick by
        // view id.
        findViewById(R.id.layout_settings_screen).setOnClickListener(this);
        findViewById(R.id.layout_settings_video_size).setOnClickListener(this);
        findViewById(R.id.layout_settings_display_in_playback).setOnClickListener(this);
        findViewById(R.id.layout_settings_filter_duplicate).setOnClickListener(this);
        findViewById(R.id.layout_settings_rate_of_us).setOnClickListener(this);
        findViewById(R.id.layout_privacy_policy).setOnClickListener(this);
        findViewById(R.id.layout_share).setOnClickListener(this);
        findViewById(R.id.layout_resume_play_videos).setOnClickListener(this);
        findViewById(R.id.layout_background_options).setOnClickListener(this);
        findViewById(R.id.layout_settings_hide_from_list).setOnClickListener(this);
        findViewById(R.id.layout_fast_forword_time).setOnClickListener(this);
        findViewById(R.id.layout_settings_update_check).setOnClickListener(this);
        showLastSwitch = (ImageView) findViewById(R.id.show_last_switch);
        languageSwitch = (ImageView) findViewById(R.id.image_language_switch);
        this.saveBrightnessSwitch = (ImageView) findViewById(R.id.save_brightness_switch);
        this.markLastMediaSwitch = (ImageView) findViewById(R.id.mark_last_media_switch);
        this.scrollLastMediaSwitch = (ImageView) findViewById(R.id.scroll_last_media_switch);
        rememberSubtitleSwitch = (ImageView) findViewById(R.id.remember_subtitle_settings_switch);
        rememberPlaySpeedSwitch = (ImageView) findViewById(R.id.remember_play_speed_switch);
        rememberAspectRatioSwitch = (ImageView) findViewById(R.id.remember_aspect_ratio_switch);
        showSuffixSwitch = (ImageView) findViewById(R.id.show_suffix_switch);
        doubleTapSwitch = (ImageView) findViewById(R.id.double_tap_switch);
        showLastSwitch.setOnClickListener(this);
        languageSwitch.setOnClickListener(this);
        saveBrightnessSwitch.setOnClickListener(this);
        markLastMediaSwitch.setOnClickListener(this);
        scrollLastMediaSwitch.setOnClickListener(this);
        rememberSubtitleSwitch.setOnClickListener(this);
        rememberPlaySpeedSwitch.setOnClickListener(this);
        rememberAspectRatioSwitch.setOnClickListener(this);
        showSuffixSwitch.setOnClickListener(this);
        doubleTapSwitch.setOnClickListener(this);
        phoneCallSwitch = (ImageView) findViewById(R.id.phone_call_switch);
        phoneCallSwitch.setOnClickListener(this);
        autoPlaySwitch = (ImageView) findViewById(R.id.auto_play_switch);
        autoPlaySwitch.setOnClickListener(this);
        resumeStatusSwitch = (ImageView) findViewById(R.id.resume_status_switch);
        resumeStatusSwitch.setOnClickListener(this);
        fastTimeText = (TextView) findViewById(R.id.tv_settings_fastTime);
        followSleepSwitch = (ImageView) findViewById(R.id.follow_sleep_switch);
        followSleepSwitch.setOnClickListener(this);

        // Passing true only refreshes the label, so building the screen never posts a FilterState
        // event to the lists.
        updateVideoSizeText(true);
        recentPlayOnPageSwitch = (ImageView) findViewById(R.id.recent_play_on_page_switch);
        recentPlayOnPageSwitch.setOnClickListener(this);
        updateSwitch = (ImageView) findViewById(R.id.image_update_switch);
        updateSwitch.setOnClickListener(this);
        updateVideoSizeText(true);
        updateResumePlayText();
        updateBackgroundText();
        updateScreenText();
        // The fast-forward index is read here and passed in, unlike the other labels, whose
        // methods read PlayerPrefs themselves.
        updateFastTimeText(PlayerPrefs.getInstance().getFastForwardTime());

        // Every switch is seeded from the stored value before any click can happen, so the later
        // toggles, which negate the stored value, start from a matching view.
        ViewUtils.setSelected(showLastSwitch, PlayerPrefs.getInstance().isShowLastPlay());
        ViewUtils.setSelected(languageSwitch, PlayerPrefs.getInstance().isLanguageSwitchOn());
        ViewUtils.setSelected(saveBrightnessSwitch, PlayerPrefs.getInstance().isSaveBrightness());
        ViewUtils.setSelected(markLastMediaSwitch, PlayerPrefs.getInstance().isMarkLastMedia());
        ViewUtils.setSelected(scrollLastMediaSwitch, PlayerPrefs.getInstance().isScrollToLastMedia());
        ViewUtils.setSelected(rememberSubtitleSwitch, PlayerPrefs.getInstance().isRememberSubtitle());
        ViewUtils.setSelected(rememberPlaySpeedSwitch, PlayerPrefs.getInstance().isPlaySpeedSave());
        ViewUtils.setSelected(rememberAspectRatioSwitch, PlayerPrefs.getInstance().isRememberAspectRatio());
        ViewUtils.setSelected(showSuffixSwitch, PlayerPrefs.getInstance().isShowSuffix());
        ViewUtils.setSelected(doubleTapSwitch, PlayerPrefs.getInstance().isDoubleTap());
        ViewUtils.setSelected(phoneCallSwitch, PlayerPrefs.getInstance().isPhoneCall());
        ViewUtils.setSelected(autoPlaySwitch, PlayerPrefs.getInstance().isAutoPlayNext());
        ViewUtils.setSelected(resumeStatusSwitch, PlayerPrefs.getInstance().isResumeStatusOpen());
        ViewUtils.setSelected(recentPlayOnPageSwitch, PlayerPrefs.getInstance().isShowRecentPlayOnPage());
        ViewUtils.setSelected(followSleepSwitch, PlayerPrefs.getInstance().isFollowSleep());
        // The update switch is backed by UpdateManager2, not PlayerPrefs, and its click case reads
        // and writes the same source.
        ViewUtils.setSelected(updateSwitch, UpdateManager2.getInstance().isUpdateEnabled());
        // Walks the content view so that tagged views reach the applyTheme override below and are
        // restyled for the current theme.
        ThemeManager2.getInstance().applyTheme(findViewById(android.R.id.content));

        // The callback only toggles the red-dot indicator; checking for updates on demand is the
        // separate checkUpdate call in onClick.
        UpdateManager2.getInstance().checkNewVersion(this, result -> {
            boolean hasNewVersion = result.hasNewVersion();
            newVersionIndicator.setVisibility(hasNewVersion ? View.VISIBLE : View.GONE);
        });
    }

    /**
     * The argument is used directly as an index, so it must lie between 0 and the array length
     * minus one; for example, 0 shows the first entry of video_fast_forword_time.
     */
    public void updateFastTimeText(int i) {
        this.fastTimeText.setText(getFastForwardTimeOptions()[i]);
    }

    public void updateScreenText() {
        // Same index rule as the other labels: a stored orientation outside the array bounds
        // throws ArrayIndexOutOfBoundsException here.
        TextView textView = this.screenText;
        textView.setText(getScreenOrientationOptions()[PlayerPrefs.getInstance().getScreenOrientation()]);
    }

    /**
     * The flag being true means this call only refreshes the label. False means the limit really
     * changed, so FilterState.of(1, -1) is posted for listeners to re-filter.
     */
    public void updateVideoSizeText(boolean z) {
        // The stored video-size value selects the label; the stored preference is not written
        // here, this only reads it.
        this.videoSizeText.setText(getVideoSizeLimitOptions()[PlayerPrefs.getInstance().getVideoSize()]);
        if (!z) {
            // Posted only when the caller passes false, after the stored size limit has changed.
            EventBus.getInstance().post(FilterState.of(1, -1));
        }
    }

    public void updateResumePlayText() {
        // Index rule as above: the stored resume-play value must lie within the bounds of
        // video_seting_resume_play.
        this.resumePlayText.setText(getResumePlayOptions()[PlayerPrefs.getInstance().getResumePlayVideo()]);
    }

    public void updateBackgroundText() {
        // Index 1 of this array is what onActivityResult and onRestart select after the overlay
        // permission path.
        this.backgroundText.setText(getBackgroundPlayOptions()[PlayerPrefs.getInstance().getBackgroundPlay()]);
    }

    public String[] getScreenOrientationOptions() {
        // The arrays are fetched from resources on every call rather than cached, so labels always
        // use the activity's current configuration.
        return getResources().getStringArray(R.array.video_setting_screen_orientation);
    }

    public String[] getVideoSizeLimitOptions() {
        return getResources().getStringArray(R.array.video_size_limit);
    }

    public String[] getFastForwardTimeOptions() {
        return getResources().getStringArray(R.array.video_fast_forword_time);
    }

    public String[] getResumePlayOptions() {
        return getResources().getStringArray(R.array.video_seting_resume_play);
    }

    public String[] getBackgroundPlayOptions() {
        return getResources().getStringArray(R.array.video_setting_background_play_simple);
    }

    public void restartActivity() {
        // Despite its name this restarts nothing; it shows the overlay permission dialog with
        // request code 10119, and the outcome is handled in onActivityResult or onRestart.
        FloatWindowPermissionHelper.showPermissionDialog(this, getString(R.string.float_window_permission_message), 10119);
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Each tag is matched in turn; returning true marks the view as handled so the base class
        // does not style it again.
        if ("settingLayout".equals(tag)) {
            // Light themes get the white selector and dark themes the black one, so row highlights
            // stay visible against either background.
            view.setBackgroundResource(theme.isLightTheme() ? R.drawable.simple_setting_layout_selector_white
                    : R.drawable.simple_setting_layout_selector_black);
            return true;
        }
        if ("Setting_Arrow_Right".equals(tag)) {
            ((ImageView) view).setImageResource(theme.isLightTheme() ? R.drawable.video_setting_arrow_right_white
                    : R.drawable.video_setting_arrow_right_colorful);
            return true;
        }
        // Returns true even when the tagged view is not an ImageView, so such a view is left
        // unstyled and is not passed to the base class.
        if ("settingADImage".equals(tag)) {
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.isLightTheme() ? 0xff6e6e6e : 0xffbbbbbb);
            }
            return true;
        }
        if ("selectBox".equals(tag)) {
            if (view instanceof ImageView) {
                // The base tint depends only on light versus dark; the theme's accent colour
                // enters as the second colour of the state list.
                int color = theme.isLightTheme() ? 0xffbdbdbd : 0xffffffff;
                // Keeps the RGB and halves the alpha: a fully opaque colour has alpha 255, and 255
                // × 0.5 = 127.5 truncates to 127.
                int transSelector = ColorUtils.setAlphaComponent(color, (int) (Color.alpha(color) * 0.5f));
                // The tint list is built from the base colour, the theme colour and the half-alpha
                // colour, so the box changes colour with its view state instead of needing a
                // separate image.
                ImageViewCompat.setImageTintList((ImageView) view,
                        SelectorUtils.createColorStateList(color, theme.getThemeColor(), transSelector));
            }
            return true;
        }
        // Any tag not listed above falls back to the base activity's theming rules.
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void onClick(View view) {
        // Each case returns at once, so exactly one action runs per click.
        switch (view.getId()) {
            case R.id.layout_settings_screen:
                // 设置-屏幕方向
                MediaDialogs.showScreenOrientationDialog(this);
                return;
            case R.id.layout_settings_video_size:
                // 设置-最小视频大小
                MediaDialogs.showVideoSizeDialog(this);
                return;
            case R.id.layout_settings_display_in_playback:
                // 设置-设置在播放时显示
                MediaDialogs.showPlaybackDisplayDialog(this);
                return;
            case R.id.layout_share:
                // 设置-分享给朋友
                UiUtils.shareApp(this);
                return;
            case R.id.layout_background_options:
                // 设置-背景播放选项
                MediaDialogs.showBackgroundPlayDialog(this);
                return;
            case R.id.layout_fast_forword_time:
                // 设置-快进时间
                MediaDialogs.showFastForwardDialog(this);
                return;
            case R.id.layout_privacy_policy:
                // 设置-隐私政策
                PolicyParams config = new PolicyParams();
                config.setTitle(getResources().getString(R.string.privacy_policy_title));
                config.setAssetPath("AppPrivacy.txt");
                config.setAssetPathCn("AppPrivacy_cn.txt");
                config.setUrl("https://privacy.example/video/AppPrivacy.txt");
                config.setUrlCn("https://privacy.example/video/AppPrivacy_cn.txt");
                PrivacyPolicyActivity.start(this, config);
                return;
            case R.id.layout_settings_filter_duplicate:
                // 设置-去重过滤器
                ActivityFilterDuplicate.start(this);
                return;
            case R.id.image_language_switch: {
                // 设置-切换语言
                scrollPosition = scrollView.getPosition();
                // The new value is the negation of the stored one, written to PlayerPrefs first
                // and then shown on the switch.
                boolean visible = !PlayerPrefs.getInstance().isLanguageSwitchOn();
                PlayerPrefs.getInstance().setLanguageSwitchOn(visible);
                ViewUtils.setSelected(languageSwitch, visible);
                // Called after the preference is written, so LanguageHelper sees the new switch
                // state when it decides whether to reset the activity.
                LanguageHelper.resetActivityIfLanguageChanged(this);
            }
            return;
            case R.id.layout_settings_update_check: {
                // 检查更新
                UpdateManager2.getInstance().checkUpdate(this);
                return;
            }
            case R.id.image_update_switch: {
                // Reads the current value once and writes its negation to both the view and
                // UpdateManager2, so the two match after the click.
                boolean updateEnabled = UpdateManager2.getInstance().isUpdateEnabled();
                updateSwitch.setSelected(!updateEnabled);
                UpdateManager2.getInstance().setUpdateEnabled(!updateEnabled);
                return;
            }
            case R.id.layout_settings_rate_of_us:
                // Ads are initialised with the application context before the browser opens, so
                // the activity is not kept by AdHelper.
                AdHelper.initAds(getApplicationContext());
                // The store page address is built from this app's own package name, so it needs no
                // change when the package name changes.
                BrowserUtils.openUrl(this, "https://play.google.com/store/apps/details?id=" + getPackageName());
                return;
            case R.id.layout_settings_hide_from_list:
                // Opens the scan-list manager screen; the setting it edits is not shown on this
                // screen and needs no refresh.
                AndroidUtil.start(this, ManagerScanListActivity.class);
                return;
            case R.id.layout_resume_play_videos: {
                // 设置-恢复播放视频
                MediaDialogs.showResumePlayDialog(this);
                return;
            }
            case R.id.save_brightness_switch: {
                // 设置-保存亮度设置
                boolean visible = !PlayerPrefs.getInstance().isSaveBrightness();
                PlayerPrefs.getInstance().setSaveBrightness(visible);
                ViewUtils.setSelected(saveBrightnessSwitch, visible);
            }
            return;
            case R.id.mark_last_media_switch: {
                // 设置-标记最近播放列表
                boolean visible = !PlayerPrefs.getInstance().isMarkLastMedia();
                ViewUtils.setSelected(markLastMediaSwitch, visible);
                PlayerPrefs.getInstance().setMarkLastMedia(visible);
                // This setting changes how lists are shown, so FilterState.of(1, -1) is posted to
                // make listeners re-filter; the same event follows the scroll, show-last and
                // suffix toggles.
                EventBus.getInstance().post(FilterState.of(1, -1));
            }
            return;
            case R.id.scroll_last_media_switch: {
                // 设置-滚动到最近播放的项目
                boolean visible = !PlayerPrefs.getInstance().isScrollToLastMedia();
                ViewUtils.setSelected(scrollLastMediaSwitch, visible);
                PlayerPrefs.getInstance().setScrollToLastMedia(visible);
                EventBus.getInstance().post(FilterState.of(1, -1));
            }
            return;
            case R.id.remember_subtitle_settings_switch: {
                // 设置-记住字幕设置
                boolean visible = !PlayerPrefs.getInstance().isRememberSubtitle();
                ViewUtils.setSelected(rememberSubtitleSwitch, visible);
                PlayerPrefs.getInstance().setRememberSubtitleSettings(visible);
            }
            return;
            case R.id.remember_play_speed_switch: {
                // 设置-记住播放速度
                boolean visible = !PlayerPrefs.getInstance().isPlaySpeedSave();
                ViewUtils.setSelected(rememberPlaySpeedSwitch, visible);
                PlayerPrefs.getInstance().setRememberPlaySpeed(visible);
            }
            return;
            case R.id.remember_aspect_ratio_switch: {
                // 设置-记住长宽比
                boolean visible = !PlayerPrefs.getInstance().isRememberAspectRatio();
                ViewUtils.setSelected(rememberAspectRatioSwitch, visible);
                PlayerPrefs.getInstance().setRememberAspectRatio(visible);
            }
            return;
            case R.id.show_last_switch: {
                // 设置-显示最近播放列表
                boolean visible = !PlayerPrefs.getInstance().isShowLastPlay();
                ViewUtils.setSelected(showLastSwitch, visible);
                PlayerPrefs.getInstance().setShowLastPlayed(visible);
                EventBus.getInstance().post(FilterState.of(1, -1));
            }
            return;
            case R.id.show_suffix_switch: {
                // 设置-显示后缀
                boolean visible = !PlayerPrefs.getInstance().isShowSuffix();
                ViewUtils.setSelected(showSuffixSwitch, visible);
                PlayerPrefs.getInstance().setShowSuffix(visible);
                EventBus.getInstance().post(FilterState.of(1, -1));
            }
            return;
            case R.id.double_tap_switch: {
                // 设置-双击开关
                boolean visible = !PlayerPrefs.getInstance().isDoubleTap();
                ViewUtils.setSelected(doubleTapSwitch, visible);
                PlayerPrefs.getInstance().setDoubleTapEnabled(visible);
            }
            return;
            case R.id.follow_sleep_switch: {
                // 设置-跟随睡眠
                PlayerPrefs.getInstance().setFollowSleep(!followSleepSwitch.isSelected());
                ViewUtils.setSelected(followSleepSwitch, PlayerPrefs.getInstance().isFollowSleep());
                // Only when the player hub reports sleep state 2 is the new value pushed into
                // AudioController at once; in any other state it is only stored.
                if (PlayerListenerHub.getInstance().getSleepState() == 2) {
                    AudioController.getInstance().setFloatingPlaying(PlayerPrefs.getInstance().isFollowSleep());
                }
            }
            return;
            case R.id.phone_call_switch: {
                // 设置-来电开关
                PlayerPrefs.getInstance().setHandlePhoneCall(!phoneCallSwitch.isSelected());
                phoneCallSwitch.setSelected(!phoneCallSwitch.isSelected());
            }
            return;
            case R.id.auto_play_switch: {
                // 设置-自动播放开关
                boolean visible = !PlayerPrefs.getInstance().isAutoPlayNext();
                PlayerPrefs.getInstance().setAutoPlay(visible);
                ViewUtils.setSelected(autoPlaySwitch, visible);
            }
            return;
            case R.id.resume_status_switch: {
                // 设置-恢复播放状态
                boolean visible = !PlayerPrefs.getInstance().isResumeStatusOpen();
                // The new resume-status value is saved before the Range event is posted, so any
                // listener that reads PlayerPrefs sees the change.
                PlayerPrefs.getInstance().setResumeStatus(visible);
                ViewUtils.setSelected(resumeStatusSwitch, visible);
                EventBus.getInstance().post(new Range());
            }
            return;
            case R.id.recent_play_on_page_switch: {
                // 设置-在页面显示最近播放
                boolean visible = !PlayerPrefs.getInstance().isShowRecentPlayOnPage();
                PlayerPrefs.getInstance().setShowRecentPlayOnPage(visible);
                ViewUtils.setSelected(recentPlayOnPageSwitch, visible);
                // After the preference is stored, a Slot event is posted for listeners of the
                // recent-play section.
                EventBus.getInstance().post(new Slot());
            }
            // Uses break rather than return; both end the method, because nothing follows the
            // switch.
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call comes first so the base activity still gets results for request codes
        // other than 10119.
        super.onActivityResult(requestCode, resultCode, data);
        // Only the overlay permission request is handled here; no check is made on resultCode or
        // data.
        if (requestCode == 10119) {
            // Closes every open dialog, including the background-play chooser, before the new
            // choice is stored.
            DialogUtils.dismissAll();
            // Stores option 1 and refreshes the label at once, so the screen shows the new
            // background-play choice without reopening.
            PlayerPrefs.getInstance().setBackgroundPlay(1);
            updateBackgroundText();
        }
    }

    /**
     * The overlay settings screen is opened with startActivity, so its return is seen here: once
     * the permission is granted, background play switches to the floating window.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Reuses request code 10119; the listener acts only when the permission is granted, so a
        // denial leaves the stored background choice unchanged.
        FloatWindowPermissionHelper.checkPermissionOnResume(this, 10119, new OnPermissionResultListener() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    DialogUtils.dismissAll();
                    PlayerPrefs.getInstance().setBackgroundPlay(1);
                    updateBackgroundText();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first means repeated calls never stack duplicate items from the same menu
        // resource.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_video_settings, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_appwall);
        // The app-wall menu item must have a FrameLayout action view holding appwall_anim_layout,
        // or these casts and lookups fail.
        AppWallAnimLayout layout = (AppWallAnimLayout) ((FrameLayout) menuItem.getActionView())
                .findViewById(R.id.appwall_anim_layout);
        // The animated layout must have at least two children, each holding a setting_appwall_ad
        // view, because both indices are read without a bounds check.
        View ad1 = layout.getChildAt(0).findViewById(R.id.setting_appwall_ad);
        View ad2 = layout.getChildAt(1).findViewById(R.id.setting_appwall_ad);
        if (ad1 instanceof ImageView && ad2 instanceof ImageView) {
            // True when the current theme is not the white one; in that case the white icon is
            // used.
            boolean isWhiteIconStyle = !ThemeManager2.getInstance().getCurrentTheme().isWhiteTheme();
            int resId = isWhiteIconStyle ? R.drawable.item_ad_white : R.drawable.item_ad;
            ((ImageView)ad1).setImageResource(resId);
            ((ImageView)ad2).setImageResource(resId);
        }

        // Returning true lets the menu be shown.
        return true;
    }
}
