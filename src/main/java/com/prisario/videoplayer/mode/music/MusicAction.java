/*
 * String constants naming actions exchanged with the music playback service, plus two extra keys
 * and one int code. Only the values are compared at runtime, so senders and receivers must use the
 * same constant; MUSIC_ACTION_NONE's value is music_action_null, not its lowercased name.
 */
package com.prisario.videoplayer.mode.music;

/**
 * 音乐播放服务中的行为声明类
 */
public class MusicAction {

    public static final String MUSIC_ACTION_PLAY_PAUSE = "music_action_play_pause";

    public static final String MUSIC_ACTION_PREVIOUS = "music_action_previous";

    public static final String MUSIC_ACTION_NEXT = "music_action_next";

    /**
     * CHANGE_MUSIC and CHANGE_MUSIC2 have distinct values and are matched separately.
     */
    public static final String MUSIC_ACTION_CHANGE_MUSIC = "music_action_change_music";

    public static final String MUSIC_ACTION_CHANGE_MUSIC2 = "music_action_change_music2";

    public static final String MUSIC_ACTION_SWAP_MUSIC = "music_action_swap_music";

    public static final String MUSIC_ACTION_ADD_MUSIC = "music_action_add_music";

    public static final String MUSIC_ACTION_REMOVE_MUSIC = "music_action_remove_music";

    public static final String MUSIC_ACTION_CLEAR = "music_action_clear";

    public static final String MUSIC_ACTION_SEEK = "music_action_seek";

    public static final String MUSIC_ACTION_PAUSE = "music_action_pause";

    public static final String MUSIC_ACTION_START = "music_action_start";

    public static final String MUSIC_ACTION_STOP = "music_action_stop";

    public static final String MUSIC_ACTION_NEXT_WITH_RANDOM = "music_action_next_with_random";

    public static final String MUSIC_ACTION_NONE = "music_action_null";

    /**
     * OPRATON_ constants keep that spelling in their values, so any literal match must copy it
     * exactly.
     */
    public static final String OPRATON_ACTION_UPDATE_MUSIC_QUEUE = "opraton_action_update_music_queue";

    public static final String OPRATON_ACTION_CHANGE_MODE = "opraton_action_change_mode";

    public static final String OPRATON_ACTION_AUTO_SKIN = "opraton_action_auto_skin";

    public static final String OPRATON_ACTION_NOTIFY_LIST_CHANED = "opraton_action_notify_list_chaned";

    public static final String OPRATON_ACTION_EXIT = "opraton_action_exit";

    public static final String OPRATON_ACTION_SLEEP = "opraton_action_sleep";

    public static final String OPRATON_ACTION_SHAKE = "opraton_action_shake";

    public static final String OPRATON_ACTION_CHECK_QUEUE = "opraton_action_check_queue";

    public static final String OPRATON_ACTION_UPDATE_ALBUM = "opraton_action_update_album";

    public static final String OPRATON_ACTION_UPDATE_WIDGET = "opraton_action_update_widget";

    public static final String OPRATON_ACTION_CHANGE_FAVOURITE = "opraton_action_change_favourite";

    /**
     * INTENT_ACTION_ values differ from the MUSIC_ACTION_ values of similar name.
     */
    public static final String INTENT_ACTION_CHANGE_LIST = "intent_action_change_list";

    public static final String INTENT_ACTION_CHANGE_MUSIC = "intent_action_change_music";

    public static final String OPRATON_ACTION_UPDATE_MUSIC = "opraton_action_update_music";

    /**
     * Two extra keys on one line, differing only by the trailing 1.
     */
    public static final String DATA = "music_action_data", DATA1 = "music_action_data1";

    /**
     * The only int constant here, not an action string.
     */
    public static final int MUSIC_DATA_CANCEL_NOTIFY = 1;

}
