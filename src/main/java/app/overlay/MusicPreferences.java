/*
 * Stores the player's playback, lyric, sort and display settings in a named key-value store, with
 * a typed getter and setter per setting. Each setting takes its key from a small private method
 * and has a fixed default for when nothing is stored. The one shared instance is built on the
 * first getInstance call. Building it also opens the app's default shared preferences and strips a
 * fixed list of legacy keys from the store. Per-list settings append a numeric id to their key,
 * and their defaults are seeded from older global keys when those exist.
 */
package app.overlay;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lb.library.ApplicationHolder;
import com.lb.library.SdkUtil;
import com.lb.library.prefs.PreferenceStore;

public class MusicPreferences extends PreferenceStore {
    /**
     * These keys are deleted from the store each time an instance is built, which with the single
     * instance means once per process.
     */
    private static final String[] legacyKeys = {
            "preference_clear_preference",
            "preference_music_set",
            "preference_music_id",
            "preference_last_version",
            "preference_sleep_time",
            "preference_sleep_end_time",
            "pref_show_lyric",
            "preference_theme_tab_index",
            "preference_recode_dialog_shown"
    };
    /**
     * The app's default shared preferences, separate from the named base store. Here it is read
     * only as the fallback in isShowDesktopLyrics.
     */
    private SharedPreferences preferences;

    private static MusicPreferences instance;

    /**
     * Builds the instance lazily under a class-level lock, checking null both before and inside
     * the lock so concurrent first calls create one object. ApplicationHolder must already hold
     * the application, because the constructor reads it.
     */
    public static MusicPreferences getInstance() {
        if (instance == null) {
            synchronized (MusicPreferences.class) {
                if (instance == null) {
                    instance = new MusicPreferences();
                }
            }
        }
        return instance;
    }

    private MusicPreferences() {
        // music_preference names the base store that every getter and setter here reads and
        // writes.
        super("music_preference");
        preferences = PreferenceManager.getDefaultSharedPreferences(ApplicationHolder.getInstance().getApplication());
        // Runs after both stores are set up, so every accessor sees a store already stripped of
        // the legacy keys.
        removeLegacyPreferences();
    }

    private void removeLegacyPreferences() {
        // This local shadows the field: it is the base store's preferences, which is where the
        // legacy keys are looked up and removed.
        SharedPreferences preferences = getPreferences();
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor e = preferences.edit();
        boolean b = false;
        for (String key : legacyKeys) {
            if (contains(key)) {
                e.remove(key);
                b = true;
            }
        }
        // Commits only when at least one legacy key was found, so an already clean store triggers
        // no write.
        if (b) {
            e.apply();
        }
    }

    private String getHeadsetControlAllowKey() {
        return "preference_headset_control_allow";
    }

    /**
     * Headset control, headset-out stop and Bluetooth auto-stop default to true when unset.
     * Headset-in play and Bluetooth auto-start default to false.
     */
    public boolean isHeadsetControlAllow() {
        return getBoolean(getHeadsetControlAllowKey(), true);
    }

    private String getHeadsetOutStopKey() {
        return "preference_headset_out_stop";
    }

    public boolean isHeadsetOutStop() {
        return getBoolean(getHeadsetOutStopKey(), true);
    }

    private String getHeadsetInPlayKey() {
        return "preference_headset_in_play";
    }

    public boolean isHeadsetInPlay() {
        return getBoolean(getHeadsetInPlayKey(), false);
    }

    private String getBluetoothAutoStartKey() {
        return "preference_bluetooth_auto_start";
    }

    public boolean isBluetoothAutoStart() {
        return getBoolean(getBluetoothAutoStartKey(), false);
    }

    private String getBluetoothAutoStopKey() {
        return "preference_bluetooth_auto_stop";
    }

    public boolean isBluetoothAutoStop() {
        return getBoolean(getBluetoothAutoStopKey(), true);
    }

    private String getLockScreenKey() {
        return "preference_lock_screen";
    }

    public boolean isLockScreen() {
        // The lock-screen default depends on the platform. It is off where SdkUtil reports the
        // lock screen as restricted, and on otherwise.
        return getBoolean(getLockScreenKey(), !SdkUtil.isLockScreenRestricted());
    }

    /**
     * Once a value is written here, it overrides the platform-dependent default used by
     * isLockScreen.
     */
    public void setLockScreenEnabled(boolean b) {
        putBoolean(getLockScreenKey(), b);
    }

    /**
     * The permission tip and shortcut permission flags name their keys inline rather than through
     * a key method. Both stay true until set false.
     */
    public boolean isPermissionTipEnabled() {
        return getBoolean("preference_lock_permission", true);
    }

    public void setPermissionTipEnabled(boolean b) {
        putBoolean("preference_lock_permission", b);
    }

    public boolean isShortcutPermission() {
        return getBoolean("preference_shortcut_permission", true);
    }

    public void setShortcutPermission(boolean b) {
        putBoolean("preference_shortcut_permission", b);
    }

    private String getLockTimeFormatKey() {
        return "preference_lock_time_format";
    }

    public int getLockTimeFormat() {
        return getInt(getLockTimeFormatKey(), 1);
    }

    public void setLockTimeFormat(int i) {
        putInt(getLockTimeFormatKey(), i);
    }

    private String getDeskLrcLockKey() {
        return "preference_desk_lrc_lock";
    }

    /**
     * Desk lyric settings default to unlocked, alpha 1 and size 16 when nothing has been stored.
     */
    public boolean isDeskLrcLock() {
        return getBoolean(getDeskLrcLockKey(), false);
    }

    public void setDeskLrcLock(boolean b) {
        putBoolean(getDeskLrcLockKey(), b);
    }

    private String getDeskLrcAlphaKey() {
        return "preference_desk_lrc_alpha";
    }

    public float getDeskLrcAlpha() {
        return getFloat(getDeskLrcAlphaKey(), 1);
    }

    public void setDeskLrcAlpha(float f) {
        putFloat(getDeskLrcAlphaKey(), f);
    }

    private String getDeskLrcSizeKey() {
        return "preference_desk_lrc_size";
    }

    public int getDeskLrcSize() {
        return getInt(getDeskLrcSizeKey(), 16);
    }

    public void setDeskLrcSize(int i) {
        putInt(getDeskLrcSizeKey(), i);
    }

    private String getDeskLrcPositionKey() {
        return "desk_lrc_position";
    }

    /**
     * Unlike the other getters, this takes its fallback from the caller, so an unsaved position
     * depends entirely on what the caller passes.
     */
    public int getDeskLrcPosition(int defaultValue) {
        return getInt(getDeskLrcPositionKey(), defaultValue);
    }

    public void setDeskLrcPosition(int i) {
        putInt(getDeskLrcPositionKey(), i);
    }

    private String getDeskLrcPresetColorPositionKey() {
        return "preference_desk_lrc_preset_color_position";
    }

    /**
     * The preset colour position and the two custom colour positions are independent ints, each
     * defaulting to index 0.
     */
    public int getDeskLrcPresetColorPosition() {
        return getInt(getDeskLrcPresetColorPositionKey(), 0);
    }

    public void setDeskLrcPresetColorPosition(int i) {
        putInt(getDeskLrcPresetColorPositionKey(), i);
    }

    private String getDeskLrcCustomCurrentColorPositionKey() {
        return "preference_desk_lrc_custom_current_color_position";
    }

    public int getDeskLrcCustomCurrentColorPosition() {
        return getInt(getDeskLrcCustomCurrentColorPositionKey(), 0);
    }

    public void setDeskLrcCustomCurrentColorPosition(int i) {
        putInt(getDeskLrcCustomCurrentColorPositionKey(), i);
    }

    private String getDeskLrcCustomNormalColorPositionKey() {
        return "preference_desk_lrc_custom_normal_color_position";
    }

    public int getDeskLrcCustomNormalColorPosition() {
        return getInt(getDeskLrcCustomNormalColorPositionKey(), 0);
    }

    public void setDeskLrcCustomNormalColorPosition(int i) {
        putInt(getDeskLrcCustomNormalColorPositionKey(), i);
    }

    private String getMusicProgressKey() {
        return "preference_music_progress";
    }

    /**
     * Packs both numbers into one string under a single key, so each call replaces the previous
     * pair. For example, id 42 and progress 1500 are stored as 42&1500.
     */
    public void setMusicProgress(int id, int progress) {
        putString(getMusicProgressKey(), id + "&" + progress);
    }

    private String getPlayModeKey() {
        return "preference_play_mode";
    }

    public int getPlayMode() {
        return getInt(getPlayModeKey(), 1);
    }

    public void setPlayMode(int i) {
        putInt(getPlayModeKey(), i);
    }

    private String getShakeLevelKey() {
        return "preference_shake_level";
    }

    /**
     * The shake level defaults to 0.5. Whether a shake changes the track is a separate flag, off
     * by default.
     */
    public float getShakeLevel() {
        return getFloat(getShakeLevelKey(), 0.5F);
    }

    public void setShakeLevel(float shakeLevel) {
        putFloat(getShakeLevelKey(), (float) shakeLevel);
    }

    private String getEffectEnableKey() {
        return "preference_effect_enable";
    }

    public void setEffectEnable(boolean enable) {
        putBoolean(getEffectEnableKey(), enable);
    }

    public boolean isEffectEnable() {
        return getBoolean(getEffectEnableKey(), false);
    }

    private String getEffectTypeKey() {
        return "preference_effect_type";
    }

    public void setEffectType(int type) {
        putInt(getEffectTypeKey(), type);
    }

    public int getEffectType() {
        // The effect type defaults to 2 while the effect itself defaults to off, so enabling it
        // without choosing a type uses 2.
        return getInt(getEffectTypeKey(), 2);
    }

    private String getShakeChangeMusicKey() {
        return "preference_shake_change_music";
    }

    public boolean isShakeChangeMusic() {
        return getBoolean(getShakeChangeMusicKey(), false);
    }

    private String getDriveWarningKey() {
        return "preference_drive_warning";
    }

    public boolean isDriveWarning() {
        return getBoolean(getDriveWarningKey(), true);
    }

    public void setDriveWarning(boolean b) {
        putBoolean(getDriveWarningKey(), b);
    }

    private String getPlaySpeedKey() {
        return "preference_play_speed";
    }

    /**
     * Speed and pitch both default to 1. The pitch display value has its own key, defaulting to 0,
     * and setting either pitch value leaves the other unchanged.
     */
    public float getPlaySpeed() {
        return getFloat(getPlaySpeedKey(), 1);
    }

    public void setPlaySpeed(float playSpeed) {
        putFloat(getPlaySpeedKey(), (float) playSpeed);
    }

    private String getPlayPitchKey() {
        return "preference_play_pitch";
    }

    public float getPlayPitch() {
        return getFloat(getPlayPitchKey(), 1);
    }

    public void setPlayPitch(float playPitch) {
        putFloat(getPlayPitchKey(), (float) playPitch);
    }

    private String getPlayPitchDisplayValueKey() {
        return "preference_play_pitch_display_value";
    }

    public int getPlayPitchDisplayValue() {
        return getInt(getPlayPitchDisplayValueKey(), 0);
    }

    public void setPlayPitchDisplayValue(int value) {
        putInt(getPlayPitchDisplayValueKey(), value);
    }

    private String getGideKey() {
        return "preference_gide";
    }

    /**
     * Shares its key with setPlaylistGide, so this getter and that setter read and write the same
     * value despite their different names.
     */
    public boolean isGide() {
        return getBoolean(getGideKey(), true);
    }

    public void setPlaylistGide(boolean gide) {
        putBoolean(getGideKey(), gide);
    }

    private String getSlidingSwitchKey() {
        return "preference_sliding_switch";
    }

    public boolean isSlidingSwitch() {
        return getBoolean(getSlidingSwitchKey(), true);
    }

    public void setSlidingSwitch(boolean slidingSwitch) {
        putBoolean(getSlidingSwitchKey(), slidingSwitch);
    }

    private String getLrcGideKey() {
        return "preference_lrc_gide";
    }

    public boolean isLrcGide() {
        return getBoolean(getLrcGideKey(), true);
    }

    public void setLrcGide(boolean gide) {
        putBoolean(getLrcGideKey(), gide);
    }

    private String getVolumeFadeKey() {
        return "preference_volume_fade";
    }

    public boolean isVolumeFade() {
        return getBoolean(getVolumeFadeKey(), false);
    }

    public boolean isReplaySong() {
        return getBoolean("preference_replay_song", false);
    }

    private String getTimerAfterPlayKey() {
        return "preference_timer_after_play";
    }

    /**
     * Reads the key that setTimerAfterPlay writes.
     */
    public boolean isSleepDelayed() {
        return getBoolean(getTimerAfterPlayKey(), false);
    }

    public void setTimerAfterPlay(boolean b) {
        putBoolean(getTimerAfterPlayKey(), b);
    }

    /**
     * Public, unlike most key methods here, so outside code can reach this raw key directly.
     */
    public String getTrackClickOperationKey() {
        return "preference_track_click_operation";
    }

    public boolean isTrackClickOperation() {
        return getBoolean(getTrackClickOperationKey(), false);
    }

    private String getIgnoreRingtoneKey() {
        return "pref_ignore_rington";
    }

    /**
     * The ignore-ringtone and ignore-60-seconds flags default to false, while ignore-50K defaults
     * to true.
     */
    public boolean isIgnoreRingtone() {
        return getBoolean(getIgnoreRingtoneKey(), false);
    }

    public void setIgnoreRingtone(boolean b) {
        putBoolean(getIgnoreRingtoneKey(), b);
    }

    private String getIgnore60SecondsKey() {
        return "pref_ignore_60seconds_music";
    }

    public boolean isIgnore60Seconds() {
        return getBoolean(getIgnore60SecondsKey(), false);
    }

    public void setIgnore60Seconds(boolean b) {
        putBoolean(getIgnore60SecondsKey(), b);
    }

    private String getExcludeDurationKey() {
        return "pref_exclude_music_duration";
    }

    /**
     * The threshold is kept under its own key, apart from the isIgnore60Seconds flag, and defaults
     * to 60000 until setExcludeDuration stores another value.
     */
    public int getExcludeDuration() {
        return getInt(getExcludeDurationKey(), 60000);
    }

    public void setExcludeDuration(int p) {
        putInt(getExcludeDurationKey(), p);
    }

    private String getIgnore50KKey() {
        return "pref_ignore_50K_music";
    }

    public boolean isIgnore50K() {
        return getBoolean(getIgnore50KKey(), true);
    }

    public void setIgnore50K(boolean b) {
        putBoolean(getIgnore50KKey(), b);
    }

    private String getExcludeSizeKey() {
        return "pref_exclude_music_size";
    }

    /**
     * The default is 50 * 1024 = 51200. It is stored apart from the isIgnore50K on/off flag.
     */
    public int getExcludeSize() {
        return getInt(getExcludeSizeKey(), 50 * 1024);
    }

    public void setExcludeSize(int p) {
        putInt(getExcludeSizeKey(), p);
    }

    private String getPlayFragmentOpenKey() {
        return "preference_play_fragment_open";
    }

    public boolean isPlayFragmentOpen() {
        return getBoolean(getPlayFragmentOpenKey(), false);
    }

    public void setPlayFragmentOpen(boolean b) {
        putBoolean(getPlayFragmentOpenKey(), b);
    }

    private String getMaxPlaylistTimeKey() {
        return "preference_max_playlist_time";
    }

    /**
     * Stored as a long, and 0 when never set.
     */
    public long getMaxPlaylistTime() {
        return getLong(getMaxPlaylistTimeKey(), 0);
    }

    public void setMaxPlaylistTime(long p) {
        putLong(getMaxPlaylistTimeKey(), p);
    }

    private String getTabIndexKey() {
        return "preference_tab_index";
    }

    public int getTabIndex() {
        return getInt(getTabIndexKey(), 0);
    }

    public void setTabIndex(int tab) {
        putInt(getTabIndexKey(), tab);
    }

    private String getShowDesktopLyricsKey() {
        return "show_desktop_lyrics";
    }

    public boolean isShowDesktopLyrics() {
        // When the base store lacks this key, the same key name in the default shared preferences
        // supplies the fallback, and false if that is absent too. After setShowDesktopLyrics runs,
        // the base store's value always wins.
        return getBoolean(getShowDesktopLyricsKey(), preferences.getBoolean("show_desktop_lyrics", false));
    }

    public void setShowDesktopLyrics(boolean b) {
        putBoolean(getShowDesktopLyricsKey(), b);
    }

    private String getPlaylistAddPositionKey() {
        return "preference_playlist_add_position";
    }

    public int getPlaylistAddPosition() {
        return getInt(getPlaylistAddPositionKey(), 1);
    }

    public void setPlaylistAddPosition(int p) {
        putInt(getPlaylistAddPositionKey(), p);
    }

    private String getLyricColorKey() {
        return "preference_lyric_color";
    }

    public int getLyricColor() {
        return getInt(getLyricColorKey(), -9371);
    }

    public void setLyricColor(int p) {
        putInt(getLyricColorKey(), p);
    }

    private String getLyricTextSizeKey() {
        return "preference_lyric_text_size";
    }

    public int getLyricTextSize() {
        return getInt(getLyricTextSizeKey(), 16);
    }

    public void setLyricTextSize(int p) {
        putInt(getLyricTextSizeKey(), p);
    }

    private String getAfterTimerOperationKey() {
        return "preference_after_timer_operation";
    }

    /**
     * Reads the key that setAfterTimerOperation writes. The action is 1 when unset.
     */
    public int getSleepAction() {
        return getInt(getAfterTimerOperationKey(), 1);
    }

    public void setAfterTimerOperation(int p) {
        putInt(getAfterTimerOperationKey(), p);
    }

    private String getWidgetBgKey(int id) {
        // One key per widget id; for example, id 6 gives preference_widget_bg_6.
        return "preference_widget_bg_" + id;
    }

    public int getWidgetBg(int id) {
        // Widget id 6 defaults to background 1 and every other id to 3.
        return getInt(getWidgetBgKey(id), id == 6 ? 1 : 3);
    }

    public void setWidgetBg(int id, int bg) {
        putInt(getWidgetBgKey(id), bg);
    }

    /**
     * Public so callers can address the per-id key themselves; for example, id 3 gives
     * preference_show_shuffle_button_3.
     */
    public String getShowShuffleButtonKeyAt(int id) {
        return "preference_show_shuffle_button_" + id;
    }

    public boolean isShowShuffleButton(int id) {
        // The button is shown by default for every id except -14.
        return getBoolean(getShowShuffleButtonKeyAt(id), id != -14);
    }

    public void setShowShuffleButtonAt(int id, boolean value) {
        putBoolean(getShowShuffleButtonKeyAt(id), value);
    }

    /**
     * This id-less key is separate from the per-id keys that isShowShuffleButton reads, so writing
     * it does not change what that method returns.
     */
    public String getShowShuffleButtonKey() {
        return "preference_show_shuffle_button";
    }

    public void setShowShuffleButton(boolean value) {
        putBoolean(getShowShuffleButtonKey(), value);
    }


    private String getPlaylistSortReverseKey() {
        return "pref_playlist_sort_reverse";
    }

    public boolean isPlaylistSortReverse() {
        return getBoolean(getPlaylistSortReverseKey(), false);
    }

    public void setPlaylistSortReverse(boolean b) {
        putBoolean(getPlaylistSortReverseKey(), b);
    }

    private String getPlaylistSortStyleKey() {
        return "pref_playlist_sort_style";
    }

    /**
     * The default sort style differs by list: default for playlists, artist for artists, genres
     * for genres, title for albums and music_folder_name for folders.
     */
    public String getPlaylistSortStyle() {
        return getString(getPlaylistSortStyleKey(), "default");
    }

    public void setPlaylistSortStyle(String s) {
        putString(getPlaylistSortStyleKey(), s);
    }

    private String getArtistSortReverseKey() {
        return "pref_artist_sort_reverse";
    }

    public boolean isArtistSortReverse() {
        return getBoolean(getArtistSortReverseKey(), false);
    }

    public void setArtistSortReverse(boolean b) {
        putBoolean(getArtistSortReverseKey(), b);
    }

    private String getArtistSortStyleKey() {
        return "pref_artist_sort_style";
    }

    public String getArtistSortStyle() {
        return getString(getArtistSortStyleKey(), "artist");
    }

    public void setArtistSortStyle(String s) {
        putString(getArtistSortStyleKey(), s);
    }

    private String getGenreSortReverseKey() {
        return "pref_genre_sort_reverse";
    }


    public boolean isGenreSortReverse() {
        return getBoolean(getGenreSortReverseKey(), false);
    }

    public void setGenreSortReverse(boolean b) {
        putBoolean(getGenreSortReverseKey(), b);
    }

    private String getGenreSortStyleKey() {
        return "pref_genre_sort_style";
    }

    /**
     * Reads the key that setGenreSortStyle writes.
     */
    public String getGenres() {
        return getString(getGenreSortStyleKey(), "genres");
    }

    public void setGenreSortStyle(String s) {
        putString(getGenreSortStyleKey(), s);
    }

    private String getFirstStartKey() {
        return "preference_first_start";
    }

    /**
     * True until setFirstStart(false) has been stored.
     */
    public boolean isFirstStart() {
        return getBoolean(getFirstStartKey(), true);
    }

    public void setFirstStart(boolean b) {
        putBoolean(getFirstStartKey(), b);
    }

    private String getAlbumSortReverseKey() {
        return "pref_album_sort_reverse";
    }

    public void setAlbumSortReverse(boolean b) {
        putBoolean(getAlbumSortReverseKey(), b);
    }

    public boolean isAlbumSortReverse() {
        return getBoolean(getAlbumSortReverseKey(), false);
    }

    private String getAlbumSortStyleKey() {
        return "pref_album_sort_style";
    }

    public String getAlbumSortStyle() {
        return getString(getAlbumSortStyleKey(), "title");
    }

    public void setAlbumSortStyle(String s) {
        putString(getAlbumSortStyleKey(), s);
    }

    private String getFolderSortReverseKey() {
        return "pref_folder_sort_reverse";
    }

    public boolean isFolderSortReverse() {
        return getBoolean(getFolderSortReverseKey(), false);
    }

    public void setFolderSortReverse(boolean b) {
        putBoolean(getFolderSortReverseKey(), b);
    }


    private String getFolderSortStyleKey() {
        return "pref_folder_sort_style";
    }

    /**
     * Reads the key that setFolderSortStyle writes.
     */
    public String getFolderName() {
        return getString(getFolderSortStyleKey(), "music_folder_name");
    }

    public void setFolderSortStyle(String s) {
        putString(getFolderSortStyleKey(), s);
    }

    private String getViewAsKey(int sort) {
        // Appends the id with no separator; for example, sort -3 gives preference_view_as-3.
        return "preference_view_as" + sort;
    }

    /**
     * Returns 0 for any list without a stored choice.
     */
    public int getViewAs(int sort) {
        return getInt(getViewAsKey(sort), 0);
    }

    public void setViewAs(int sort, int viewAs) {
        putInt(getViewAsKey(sort), viewAs);
    }

    public void setSortReverse(int sort, boolean reverse) {
        putBoolean(getSortReverseKey(sort), reverse);
    }

    public boolean isSortReverse(int sort) {
        // a stored legacy value serves as the default for the per-list key
        boolean defaultValue = true;
        // For example, with no legacy keys, sort -3 defaults to true and sort 5 to false. If
        // pref_sort_reverse is stored as true, both default to true, unless -3 also has its own
        // recent-add key, which then decides for -3.
        if (sort == -3 && contains("pref_sort_recent_add_reverse")) {
            defaultValue = getBoolean("pref_sort_recent_add_reverse", true);
        } else if (contains("pref_sort_reverse")) {
            defaultValue = getBoolean("pref_sort_reverse", false);
        } else if (sort != -3) {
            defaultValue = false;
        }
        // A value under the per-list key, as written by setSortReverse, takes precedence over
        // whichever default was chosen above.
        return getBoolean(getSortReverseKey(sort), defaultValue);
    }

    private String getSortReverseKey(int id) {
        // For example, id -3 gives pref_sort_reverse-3. The bare legacy key pref_sort_reverse is a
        // different exact key, so checking for it never matches these per-list keys.
        return "pref_sort_reverse" + id;
    }

    public void setSortStyle(int sort, String style) {
        putString(getSortStyleKey(sort), style);
    }

    private String getSortStyleKey(int id) {
        return "pref_sort_style" + id;
    }

    public String getSortStyle(int sort) {
        // a stored legacy value serves as the default for the per-list key
        String defaultStyle = "date";
        // With no legacy keys, -3 defaults to date, -5 to track and every other id to title. A
        // stored pref_sort_style sets the default for all ids, -5 included, except -3 when its
        // recent-add style key exists.
        if (sort == -3 && contains("pref_sort_recent_add_style")) {
            defaultStyle = getString("pref_sort_recent_add_style", "date");
        } else if (contains("pref_sort_style")) {
            defaultStyle = getString("pref_sort_style", "title");
        } else if (sort == -5) {
            defaultStyle = "track";
        } else if (sort != -3) {
            defaultStyle = "title";
        }
        return getString(getSortStyleKey(sort), defaultStyle);
    }

    /**
     * Deletes oldSort's per-list style and reverse keys, so later reads for that id return the
     * defaults worked out in getSortStyle and isSortReverse.
     */
    public void copySortSetting(int oldSort) {
        remove(getSortStyleKey(oldSort), getSortReverseKey(oldSort));
    }

}
