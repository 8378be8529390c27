/*
 * Wraps one private SharedPreferences file, "videoplayer_preference", with a typed getter and
 * setter for each setting: skin colour, start fragment, play mode, current track, playlist, sort
 * options, headset and volume behaviour, widget flags and lock credentials. Each getter supplies
 * its own default when the key was never written, so a fresh install reads those defaults. Setters
 * write through commit(), which blocks until the file is written, except the security question and
 * answer setters, which use apply() and write in the background. An instance holds nothing but the
 * SharedPreferences handle, so any number can be created over the same file.
 */
package com.prisario.videoplayer.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.prisario.videoplayer.entity.MusicSet;

public class MyPreference {

    /**
     * These strings are the stored key names; renaming one orphans the value saved under the old
     * name, and its getter falls back to the default.
     */
    private static final String KEY_WIDGET2X2 = "key_widget2x2";
    private static final String KEY_WIDGET4X1 = "key_widget4x1";
    private static final String KEY_WIDGET4X1_WHITE = "key_widget4x1_white";
    private static final String KEY_APP_SKIN = "key_app_skin";
    private static final String KEY_AUTO_SKIN = "key_auto_skin";
    private static final String KEY_FRAGMENT_INDEX = "key_fragment_index";
    private static final String KEY_PLAY_MODE = "key_play_mode";
    private static final String KEY_PLAYMUSIC_ID = "key_playmusic_id";
    private static final String KEY_PLAYLIST = "key_playlist";
    private static final String KEY_PLAYLIST_TIME = "key_playlist_time";
    private static final String KEY_MUSICSORT_TYPE = "key_musicsort_type";
    private static final String KEY_SORT_ENABLE = "key_sort_enable";
    private static final String KEY_HEADSET_CONTROL_ALLOW = "key_headset_control_allow";
    private static final String KEY_HEADSET_OUT_STOP = "key_headset_out_stop";
    private static final String KEY_HEADSET_IN_PLAY = "key_headset_in_play";
    private static final String KEY_VOLUME_FADE = "key_volume_fade";

    private static final String KEY_SAFE_PASSWORD = "key_safe_password";
    private static final String KEY_SECURITY_QUESTION = "key_security_question";
    private static final String KEY_SECURITY_ANSWER = "key_security_answer";
    /**
     * Obtained once in the constructor; every accessor reads or writes through it.
     */
    private SharedPreferences mPreferences;

    public MyPreference(Context context) {
        mPreferences = context.getSharedPreferences("videoplayer_preference", Context.MODE_PRIVATE);
    }

    public void setSkinColorValue(int value) {
        // commit() writes synchronously and returns a success flag that is ignored here; called on
        // the main thread it blocks until the write finishes.
        mPreferences.edit().putInt(KEY_APP_SKIN, value).commit();
    }

    public int getSkinColorValue() {
        // This ARGB int is returned until a skin colour has been saved.
        return mPreferences.getInt(KEY_APP_SKIN, 0xff4a8ff8);
    }

    public void setFragmentIDValue(int id) {
        mPreferences.edit().putInt(KEY_FRAGMENT_INDEX, id).commit();
    }

    public int getFragmentIDValue() {
        // Returns 0 until an index has been stored.
        return mPreferences.getInt(KEY_FRAGMENT_INDEX, 0);
    }

    public void setPlayModeValue(int playMode) {
        mPreferences.edit().putInt(KEY_PLAY_MODE, playMode).commit();
    }

    public int getPlayModeValue() {
        // Defaults to 1 when nothing is stored; what each mode number means is decided by the
        // callers.
        return mPreferences.getInt(KEY_PLAY_MODE, 1);
    }

    public void setPlayMusicIdValue(int value) {
        mPreferences.edit().putInt(KEY_PLAYMUSIC_ID, value).commit();
    }

    public int getPlayMusicIdValue() {
        // Returns -1 when no track id has been saved.
        return mPreferences.getInt(KEY_PLAYMUSIC_ID, -1);
    }

    public MusicSet getMusicSetValue() {
        // The playlist is kept as one JSON string produced by MusicSet.toJson.
        String musicSetEnt = mPreferences.getString(KEY_PLAYLIST, null);
        // A missing key falls back to MusicSet.getDefaultList(); a stored string is rebuilt
        // through MusicSet.parseJson.
        return musicSetEnt == null ? MusicSet.getDefaultList() : MusicSet.parseJson(musicSetEnt);
    }

    public void setMusicSetValue(MusicSet musicSetEnt) {
        // musicSetEnt must not be null, because toJson is called on it directly.
        mPreferences.edit().putString(KEY_PLAYLIST, musicSetEnt.toJson()).commit();
    }

    public void setPlayListTimeValue(long value) {
        mPreferences.edit().putLong(KEY_PLAYLIST_TIME, value).commit();
    }

    public long getPlayListTimeValue() {
        // Returns 0 when no time has been saved.
        return mPreferences.getLong(KEY_PLAYLIST_TIME, 0);
    }

    public void setSortTypeMusicValue(String value) {
        mPreferences.edit().putString(KEY_MUSICSORT_TYPE, value).commit();
    }

    public String getSortTypeMusicValue() {
        // The sort field defaults to "title" when nothing is stored.
        return mPreferences.getString(KEY_MUSICSORT_TYPE, "title");
    }

    public void setSortEnableValue(boolean enable) {
        mPreferences.edit().putBoolean(KEY_SORT_ENABLE, enable).commit();
    }

    public boolean getSortEnableValue() {
        // Sorting is off by default.
        return mPreferences.getBoolean(KEY_SORT_ENABLE, false);
    }

    public void setHeadsetControlValue(boolean value) {
        mPreferences.edit().putBoolean(KEY_HEADSET_CONTROL_ALLOW, value).commit();
    }

    public boolean getHeadsetControlValue() {
        // Headset control and stop-on-unplug default to true, while play-on-plug-in and volume
        // fade default to false.
        return mPreferences.getBoolean(KEY_HEADSET_CONTROL_ALLOW, true);
    }

    public void setHeadsetOutStopValue(boolean value) {
        mPreferences.edit().putBoolean(KEY_HEADSET_OUT_STOP, value).commit();
    }

    public boolean getHeadsetOutStopValue() {
        return mPreferences.getBoolean(KEY_HEADSET_OUT_STOP, true);
    }

    public void setHeadsetInPlayValue(boolean value) {
        mPreferences.edit().putBoolean(KEY_HEADSET_IN_PLAY, value).commit();
    }

    public boolean getHeadsetInPlayValue() {
        return mPreferences.getBoolean(KEY_HEADSET_IN_PLAY, false);
    }

    public void setVolumeFadeValue(boolean value) {
        mPreferences.edit().putBoolean(KEY_VOLUME_FADE, value).commit();
    }

    public boolean getVolumeFadeValue() {
        return mPreferences.getBoolean(KEY_VOLUME_FADE, false);
    }

    public boolean getAutoSkinValue() {
        // Automatic skin is on by default.
        return mPreferences.getBoolean(KEY_AUTO_SKIN, true);
    }

    public void setAutoSkinValue(boolean isAuto) {
        mPreferences.edit().putBoolean(KEY_AUTO_SKIN, isAuto).commit();
    }

    public boolean getWidget2x2Value() {
        // All three widget flags default to true.
        return mPreferences.getBoolean(KEY_WIDGET2X2, true);
    }

    public void setWidget2x2Value(boolean value) {
        mPreferences.edit().putBoolean(KEY_WIDGET2X2, value).commit();
    }

    public boolean getWidget4x1Value() {
        return mPreferences.getBoolean(KEY_WIDGET4X1, true);
    }

    public void setWidget4x1Value(boolean value) {
        mPreferences.edit().putBoolean(KEY_WIDGET4X1, value).commit();
    }

    public boolean getWidget4x1WhiteValue() {
        return mPreferences.getBoolean(KEY_WIDGET4X1_WHITE, true);
    }

    public void setWidget4x1WhiteValue(boolean value) {
        mPreferences.edit().putBoolean(KEY_WIDGET4X1_WHITE, value).commit();
    }

    public void setLockPasswordValue(String pwd) {
        mPreferences.edit().putString(KEY_SAFE_PASSWORD, pwd).commit();
    }

    public String getLockPasswordValue() {
        // Returns null when no password has been stored.
        return mPreferences.getString(KEY_SAFE_PASSWORD, null);
    }

    public void setSecurityQuestionValue(String value) {
        // apply() updates the in-memory values at once and writes to disk in the background,
        // unlike the commit() calls used by every other setter.
        mPreferences.edit().putString(KEY_SECURITY_QUESTION, value).apply();
    }

    public String getSecurityQuestionValue() {
        return mPreferences.getString(KEY_SECURITY_QUESTION, null);
    }

    public void setSecurityAnswerValue(String value) {
        mPreferences.edit().putString(KEY_SECURITY_ANSWER, value).apply();
    }

    public String getSecurityAnswerValue() {
        // Both security values read back as null until they are set.
        return mPreferences.getString(KEY_SECURITY_ANSWER, null);
    }

}
