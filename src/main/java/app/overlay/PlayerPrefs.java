/*
 * Stores the app's player and library settings in one private SharedPreferences file behind a
 * lazily created shared instance. Each setting is a getter that supplies a default when the key is
 * absent and a setter that writes with apply, so a new value is readable at once while the disk
 * write happens in the background. Construction opens the file, copies legacy lock data into the
 * current keys and then deletes the legacy keys, so later reads of those keys see only defaults.
 * Other classes such as MediaUtils read these values on every call rather than caching them.
 */
package app.overlay;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.lb.library.ApplicationHolder;

import app.core.player.model.ItemOrderType;

public class PlayerPrefs {
    private static final String FILE_NAME = "videoplayer_preference";
    private static PlayerPrefs instance;
    /**
     * Shared by every getter and setter; set once in the constructor, so any method may be called
     * as soon as the instance exists.
     */
    private SharedPreferences prefs;

    /**
     * Keys read only by the migration and then removed on construction; key_video_sort is removed
     * without being migrated.
     */
    private static final String[] legacyKeys = new String[]{
            "key_safe_password_num",
            "key_lock_style_value",
            "key_video_sort"
    };

    public PlayerPrefs() {
        ApplicationHolder manager = ApplicationHolder.getInstance();
        Context app = manager.getApplication();
        prefs = app.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Migration has to run before removeLegacyKeys: it reads key_safe_password_num and
        // key_lock_style_value, and swapping the two calls would delete them before they are
        // copied.
        migrateLegacyLock();
        removeLegacyKeys();
    }

    /**
     * Collects removals in a single editor and applies once, only if at least one legacy key was
     * present, so an instance created after the migration writes nothing.
     */
    private void removeLegacyKeys() {
        SharedPreferences.Editor editor = prefs.edit();
        boolean needRemove = false;
        for (String key : legacyKeys) {
            if (prefs.contains(key)) {
                editor.remove(key);
                needRemove = true;
            }
        }
        if (needRemove) {
            editor.apply();
        }
    }

    /**
     * The strings returned by these key methods are the names persisted in the file; changing one
     * makes the stored value unreachable and the getter falls back to its default.
     */
    private String rememberSubtitleKey() {
        return "video_setting_remember_subtitle_setting";
    }

    private String rememberAspectRatioKey() {
        return "video_setting_remember_aspect_ratio";
    }

    private String doubleTapKey() {
        return "video_setting_double_tap";
    }

    private String markLastMediaKey() {
        return "video_setting_mark_last_media";
    }

    private String scrollLastMediaKey() {
        return "video_setting_scroll_last_media";
    }

    private String showSuffixKey() {
        return "video_setting_show_suffix";
    }

    private String rememberBrightnessKey() {
        return "video_setting_remember_brightness";
    }

    private String brightnessKey() {
        return "preference_play_brightness";
    }

    private String showCurrentTimeKey() {
        return "video_setting_display_show_current_time";
    }

    private String showRemainingKey() {
        return "video_setting_display_show_remaining";
    }

    private String showBatteryKey() {
        return "video_setting_display_show_battery";
    }

    private String showTopKey() {
        return "video_setting_display_show_top";
    }

    private String sortStyleKey() {
        return "pref_video_sort_style";
    }

    private String sortReverseKey() {
        return "pref_video_sort_reverse";
    }

    private String playModeKey() {
        return "video_list_preference_play_mode";
    }

    private String folderSortStyleKey() {
        return "pref_video_folder_sort_style";
    }

    private String folderSortReverseKey() {
        return "pref_video_folder_sort_reverse";
    }

    private String useEnglishKey() {
        return "use_english_language";
    }

    private String subtitleLanguageKey() {
        return "subtitle_language";
    }

    /**
     * Double-checked lazy creation: the outer null test skips locking once the instance exists,
     * and the inner test stops a second thread that waited on the lock from building another
     * instance. The constructor is public, so code calling new PlayerPrefs() gets a separate
     * object reading the same file.
     */
    public static PlayerPrefs getInstance() {
        if (instance == null) {
            synchronized (PlayerPrefs.class) {
                if (instance == null) {
                    instance = new PlayerPrefs();
                }
            }
        }
        return instance;
    }

    /**
     * 迁移旧版锁数据：
     * 旧版密码数字写入隐藏密码；旧版锁类型写入当前锁类型。
     */
    private void migrateLegacyLock() {
        // Copies the old password number into key_hide_password, overwriting any hide password
        // already stored there.
        if (prefs.contains("key_safe_password_num") && getSafePasswordNum() != null) {
            setHidePassword(getSafePasswordNum());
        }
        if (prefs.contains("key_lock_style_value")) {
            // The legacy int is copied into key_lock_sytle, replacing the current lock style.
            setLockStyle(getLockStyleValue());
        }
    }

    public String getSortStyle() {
        return prefs.getString(sortStyleKey(), "video_date");
    }

    public void setSortStyle(String sortStyle) {
        // Each setter creates its own editor and applies immediately, so several changes made in a
        // row become separate writes.
        prefs.edit().putString(sortStyleKey(), sortStyle).apply();
    }

    public boolean isShowLastPlay() {
        // Uses an inline key string; setShowLastPlayed must keep the same literal for the two to
        // stay paired.
        return prefs.getBoolean("setting_show_last_play", true);
    }

    public void setShowLastPlayed(boolean show) {
        prefs.edit().putBoolean("setting_show_last_play", show).apply();
    }

    public boolean isSortReverse() {
        return prefs.getBoolean(sortReverseKey(), false);
    }

    public void setSortReverse(boolean isSortReverse) {
        prefs.edit().putBoolean(sortReverseKey(), isSortReverse).apply();
    }

    public int getPlayMode() {
        return prefs.getInt(playModeKey(), 2);
    }

    public void setPlayMode(int playMode) {
        prefs.edit().putInt(playModeKey(), playMode).apply();
    }

    public String getFolderSortStyle() {
        return prefs.getString(folderSortStyleKey(), "video_folder_name");
    }

    public void setFolderSortStyle(String playMode) {
        prefs.edit().putString(folderSortStyleKey(), playMode).apply();
    }

    public boolean isFolderSortReverse() {
        return prefs.getBoolean(folderSortReverseKey(), false);
    }

    public void setFolderSortReverse(boolean isSortReverse) {
        prefs.edit().putBoolean(folderSortReverseKey(), isSortReverse).apply();
    }

    /**
     * Defaults to 0.5f when nothing was saved; the value is stored as written, with no range
     * check.
     */
    public float getBrightness() {
        return prefs.getFloat(brightnessKey(), 0.5f);
    }

    public void setBrightness(float brightness) {
        prefs.edit().putFloat(brightnessKey(), brightness).apply();
    }

    public boolean isSaveBrightness() {
        return prefs.getBoolean(rememberBrightnessKey(), true);
    }

    public void setSaveBrightness(boolean isRememberBrightness) {
        prefs.edit().putBoolean(rememberBrightnessKey(), isRememberBrightness).apply();
    }

    public boolean isShowCurrentTime() {
        return prefs.getBoolean(showCurrentTimeKey(), false);
    }

    public void setShowCurrentTime(boolean isShowCurrentTime) {
        prefs.edit().putBoolean(showCurrentTimeKey(), isShowCurrentTime).apply();
    }

    public boolean isShowRemaining() {
        return prefs.getBoolean(showRemainingKey(), false);
    }

    public void setShowRemaining(boolean isShowRemaining) {
        prefs.edit().putBoolean(showRemainingKey(), isShowRemaining).apply();
    }

    public boolean isShowBattery() {
        return prefs.getBoolean(showBatteryKey(), false);
    }

    public void setShowBattery(boolean isShowBattery) {
        prefs.edit().putBoolean(showBatteryKey(), isShowBattery).apply();
    }

    public boolean isShowTop() {
        return prefs.getBoolean(showTopKey(), true);
    }

    public void setShowTop(boolean isShowTop) {
        prefs.edit().putBoolean(showTopKey(), isShowTop).apply();
    }

    public boolean isSubtitleEnable() {
        return prefs.getBoolean("subtitle_enable", true);
    }

    public void setSubtitleEnable(boolean isSubtitleEnable) {
        prefs.edit().putBoolean("subtitle_enable", isSubtitleEnable).apply();
    }

    /**
     * Returns null until a language has been saved, so callers must handle the no-choice case.
     */
    public String getSubtitleLanguage() {
        return prefs.getString(subtitleLanguageKey(), null);
    }

    public void setSubtitleLanguage(String subtitleLanguage) {
        prefs.edit().putString(subtitleLanguageKey(), subtitleLanguage).apply();
    }

    public boolean isLanguageSwitchOn() {
        return prefs.getBoolean(useEnglishKey(), false);
    }

    public void setLanguageSwitchOn(boolean isUseEnglish) {
        prefs.edit().putBoolean(useEnglishKey(), isUseEnglish).apply();
    }

    /**
     * Colors are stored as raw ints; getSubtitleColor defaults to -1, the border color to 0 and
     * the background to Color.TRANSPARENT.
     */
    public int getSubtitleColor() {
        return prefs.getInt("subtitle_color", -1);
    }

    public void setSubtitleColor(int color) {
        prefs.edit().putInt("subtitle_color", color).apply();
    }

    /**
     * Border size defaults to 10, shadow size to 5 and text size to 16; no range is enforced on
     * write.
     */
    public int getSubtitleBorderSize() {
        return prefs.getInt("subtitle_border_size", 10);
    }

    public void setSubtitleBorderSize(int subtitleBorderSize) {
        prefs.edit().putInt("subtitle_border_size", subtitleBorderSize).apply();
    }

    public int getSubtitleBorderColor() {
        return prefs.getInt("subtitle_border_color", 0);
    }

    public void setSubtitleBorderColor(int subtitleBorderColor) {
        prefs.edit().putInt("subtitle_border_color", subtitleBorderColor).apply();
    }

    public int getSubtitleShadowSize() {
        return prefs.getInt("subtitle_shadow_size", 5);
    }

    public void setSubtitleShadowSize(int subtitleShadowSize) {
        prefs.edit().putInt("subtitle_shadow_size", subtitleShadowSize).apply();
    }

    public boolean isSubtitleShadowEnable() {
        return prefs.getBoolean("subtitle_shadow_enable", false);
    }

    public void setSubtitleShadowEnable(boolean isSubtitleShadowEnable) {
        prefs.edit().putBoolean("subtitle_shadow_enable", isSubtitleShadowEnable).apply();
    }

    public int getSubtitleSize() {
        return prefs.getInt("subtitle_size", 16);
    }

    public void setSubtitleSize(int subtitleSize) {
        prefs.edit().putInt("subtitle_size", subtitleSize).apply();
    }

    public boolean isRememberAspectRatio() {
        return prefs.getBoolean(rememberAspectRatioKey(), false);
    }

    public void setRememberAspectRatio(boolean isRememberRatio) {
        prefs.edit().putBoolean(rememberAspectRatioKey(), isRememberRatio).apply();
    }

    public int getDisplayStyle() {
        return prefs.getInt("key_video_display_style", 1);
    }

    public void setDisplayStyle(int style) {
        prefs.edit().putInt("key_video_display_style", style).apply();
    }

    /**
     * Both alpha values default to 1.0f and are stored unchecked, so callers supply the range they
     * expect.
     */
    public float getSubtitleAlpha() {
        return prefs.getFloat("subtitle_alpha", 1.0f);
    }

    public void setSubtitleAlpha(float subtitleAlpha) {
        prefs.edit().putFloat("subtitle_alpha", subtitleAlpha).apply();
    }

    public float getSubtitleBackgroundAlpha() {
        return prefs.getFloat("subtitle_background_alpha", 1.0f);
    }

    public void setSubtitleBackgroundAlpha(float subtitleBackgroundAlpha) {
        prefs.edit().putFloat("subtitle_background_alpha", subtitleBackgroundAlpha).apply();
    }

    public int getSubtitleBackgroundColor() {
        return prefs.getInt("subtitle_background_color", Color.TRANSPARENT);
    }

    public void setSubtitleBackgroundColor(int subtitleBackgroundColor) {
        prefs.edit().putInt("subtitle_background_color", subtitleBackgroundColor).apply();
    }

    public int getSubtitleAlignment() {
        return prefs.getInt("subtitle_alignment", 1);
    }

    public void setSubtitleAlignment(int subtitleAlignment) {
        prefs.edit().putInt("subtitle_alignment", subtitleAlignment).apply();
    }

    /**
     * 返回用户选择的视频大小，返回值的含义如下:
     * 0 --- 不限制
     * 1 --- 5M以上
     * 2 --- 10M以上
     * 3 --- 20M以上
     * 4 --- 30M以上
     */
    public int getVideoSize() {
        // Holds the 0 to 4 choice described above; MediaUtils.getVideoSizeLimit turns 1 to 4 into
        // a byte limit and returns -1 for anything else.
        return prefs.getInt("setting_video_size", 0);
    }

    public void setVideoSize(int size) {
        prefs.edit().putInt("setting_video_size", size).apply();
    }

    public boolean isRememberSubtitle() {
        return prefs.getBoolean(rememberSubtitleKey(), true);
    }

    public void setRememberSubtitleSettings(boolean isRemember) {
        prefs.edit().putBoolean(rememberSubtitleKey(), isRemember).apply();
    }

    public boolean isFollowSleep() {
        return prefs.getBoolean("follow_sleep", false);
    }

    public void setFollowSleep(boolean isFollow) {
        prefs.edit().putBoolean("follow_sleep", isFollow).apply();
    }

    public boolean isResumeStatusOpen() {
        return prefs.getBoolean("setting_resume_status_open", true);
    }

    public void setResumeStatus(boolean resumeStatus) {
        prefs.edit().putBoolean("setting_resume_status_open", resumeStatus).apply();
    }

    /**
     * Defaults to 2 when unset, while the separate on/off flag above defaults to true.
     */
    public int getResumePlayVideo() {
        return prefs.getInt("setting_resume_play_video", 2);
    }

    public void setResumePlayVideo(int resumePlayVideo) {
        prefs.edit().putInt("setting_resume_play_video", resumePlayVideo).apply();
    }

    public int getScreenOrientation() {
        return prefs.getInt("setting_screen_orientation", 0);
    }

    /**
     * Writes the key read by getScreenOrientation, which defaults to 0.
     */
    public void setOrientationMode(int screenOrientation) {
        prefs.edit().putInt("setting_screen_orientation", screenOrientation).apply();
    }

    public boolean isAutoPlayNext() {
        // Defaults to true; setAutoPlay writes the same setting_auto_play_next key.
        return prefs.getBoolean("setting_auto_play_next", true);
    }

    public void setAutoPlay(boolean isAutoPlay) {
        prefs.edit().putBoolean("setting_auto_play_next", isAutoPlay).apply();
    }

    public int getLockStyle() {
        // The key is spelled key_lock_sytle; it is the current lock-style key written by the
        // migration, distinct from the legacy key_lock_style_value.
        return prefs.getInt("key_lock_sytle", 0);
    }

    public void setLockStyle(int lockStyle) {
        prefs.edit().putInt("key_lock_sytle", lockStyle).apply();
    }

    public String getSafePasswordNum() {
        // Reads a legacy key that the constructor deletes, so after construction this returns null
        // unless something writes the key again.
        return prefs.getString("key_safe_password_num", null);
    }

    public int getLockStyleValue() {
        // Also a legacy key removed on construction; afterwards it returns 0.
        return prefs.getInt("key_lock_style_value", 0);
    }

    public int getNewLockImmediately() {
        // Defaults to the int value of ItemOrderType.TYPE_AFTER when unset.
        return prefs.getInt("key_new_lock_immediately", ItemOrderType.TYPE_AFTER.getValue());
    }

    public void setNewLockImmediately(int isLock) {
        prefs.edit().putInt("key_new_lock_immediately", isLock).apply();
    }

    public boolean isLockImmediately() {
        // Reads key_lock_immediately, a different key from the int stored under
        // key_new_lock_immediately.
        return prefs.getBoolean("key_lock_immediately", false);
    }

    public void setLockUpdate(boolean lockUpdate) {
        // Pairs with isLockUpdate through the lock_update key; unset reads as false.
        prefs.edit().putBoolean("lock_update", lockUpdate).apply();
    }

    public boolean isLockUpdate() {
        return prefs.getBoolean("lock_update", false);
    }

    public String getSecurityQuestion() {
        // The question, answer and both password getters return null when nothing is stored;
        // values are saved as given.
        return prefs.getString("key_security_question", null);
    }

    public void setSecurityQuestion(String question) {
        prefs.edit().putString("key_security_question", question).apply();
    }

    public String getSecurityAnswer() {
        return prefs.getString("key_security_answer", null);
    }

    public void setSecurityAnswer(String answer) {
        prefs.edit().putString("key_security_answer", answer).apply();
    }

    public String getHidePassword() {
        return prefs.getString("key_hide_password", null);
    }

    public void setHidePassword(String answer) {
        prefs.edit().putString("key_hide_password", answer).apply();
    }

    public void setFirstTimeVideoDone() {
        // Writes false to first_time_video, so isFirstTimeVideo returns true until this has run
        // once and false afterwards.
        prefs.edit().putBoolean("first_time_video", false).apply();
    }

    public boolean isFirstTimeVideo() {
        return prefs.getBoolean("first_time_video", true);
    }

    public String getSafePassword() {
        return prefs.getString("key_safe_password", null);
    }

    public void setSafePassword(String answer) {
        prefs.edit().putString("key_safe_password", answer).apply();
    }

    public float getPlaySpeed() {
        // Speed defaults to 1.0f; whether it is remembered is a separate flag under
        // PLAY_SPEED_SAVE written by setRememberPlaySpeed.
        return prefs.getFloat("KEY_PLAY_SPEED", 1.0f);
    }


    public void setPlaySpeed(float speed) {
        prefs.edit().putFloat("KEY_PLAY_SPEED", speed).apply();
    }

    public boolean isPlaySpeedSave() {
        return prefs.getBoolean("PLAY_SPEED_SAVE", false);
    }

    public void setRememberPlaySpeed(boolean isSave) {
        prefs.edit().putBoolean("PLAY_SPEED_SAVE", isSave).apply();
    }

    public boolean isPlayingNightMode() {
        return prefs.getBoolean("playing_night_mode", false);
    }

    public void setPlayingNightMode(boolean isPlayingNightMode) {
        prefs.edit().putBoolean("playing_night_mode", isPlayingNightMode).apply();
    }

    public boolean isPhoneCall() {
        // Defaults to true; setHandlePhoneCall writes the same phone_call key.
        return prefs.getBoolean("phone_call", true);
    }

    public void setHandlePhoneCall(boolean phoneCall) {
        prefs.edit().putBoolean("phone_call", phoneCall).apply();
    }

    public int getFastForwardTime() {
        // The key is spelled fast_forword_time and defaults to 1.
        return prefs.getInt("fast_forword_time", 1);
    }

    public void setFastForwardTime(int fastForwordTime) {
        prefs.edit().putInt("fast_forword_time", fastForwordTime).apply();
    }

    public boolean isShowSuffix() {
        // Read by MediaUtils.getDisplayName on each call to decide whether titles keep their file
        // extension; defaults to false.
        return prefs.getBoolean(showSuffixKey(), false);
    }

    public void setShowSuffix(boolean isSuffix) {
        prefs.edit().putBoolean(showSuffixKey(), isSuffix).apply();
    }

    public boolean isScrollToLastMedia() {
        return prefs.getBoolean(scrollLastMediaKey(), false);
    }

    public void setScrollToLastMedia(boolean isScroll) {
        prefs.edit().putBoolean(scrollLastMediaKey(), isScroll).apply();
    }

    public boolean isMarkLastMedia() {
        return prefs.getBoolean(markLastMediaKey(), false);
    }

    public void setMarkLastMedia(boolean isMark) {
        prefs.edit().putBoolean(markLastMediaKey(), isMark).apply();
    }

    public boolean isDoubleTap() {
        // Defaults to true; setDoubleTapEnabled writes the same key.
        return prefs.getBoolean(doubleTapKey(), true);
    }

    public void setDoubleTapEnabled(boolean isMark) {
        prefs.edit().putBoolean(doubleTapKey(), isMark).apply();
    }

    public boolean isHistoryTopTipShow() {
        return prefs.getBoolean("history_top_tip_show", true);
    }

    public void setHistoryTopTipShow(boolean show) {
        prefs.edit().putBoolean("history_top_tip_show", show).apply();
    }

    public boolean isShowRecentPlayOnPage() {
        return prefs.getBoolean("show_recent_on_home", true);
    }

    public void setShowRecentPlayOnPage(boolean show) {
        prefs.edit().putBoolean("show_recent_on_home", show).apply();
    }

    public int getBackgroundPlay() {
        // Stored as an int mode that defaults to 0 when unset.
        return prefs.getInt("setting_background_play", 0);
    }

    public void setBackgroundPlay(int backgroundPlay) {
        prefs.edit().putInt("setting_background_play", backgroundPlay).apply();
    }


}
