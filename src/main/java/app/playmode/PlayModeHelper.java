/*
 * Maps play modes to an index from 0 to 3 and back, and from that index to titles, icons and
 * widget icons, so every UI mapping is keyed by getModeIndex. createMode and getModeIndex are
 * inverses: 0 is ordered with repeat 0, 1 is ordered with repeat 2, 2 is ordered with repeat 1,
 * and 3 is shuffle with repeat 1. The index is saved in PlayerPrefs when the queue type is 1 and
 * in MusicPreferences otherwise.
 */
package app.playmode;

import app.overlay.MusicPreferences;
import app.overlay.PlayerPrefs;

import com.prisario.mediaplayer.player.module.AudioController;

import video.player.mediaplayer.hdvideoplayer.R;

public class PlayModeHelper {

	/**
	 * Any index other than 0, 2 or 3, including out-of-range stored values, yields the mode for
	 * index 1.
	 */
	private static PlayMode createMode(int index) {
		switch (index) {
			case 2:
				return PlayMode.create(1, 1);
			case 3:
				return PlayMode.create(0, 1);
			case 0:
				return PlayMode.create(1, 0);
			default:
				return PlayMode.create(1, 2);
		}
	}

	public static int getDesktopLrcIcon(PlayMode mode) {
		switch (getModeIndex(mode)) {
			case 2:
				return R.drawable.vector_desk_lrc_mode_circle;
			case 3:
				return R.drawable.vector_desk_lrc_mode_random;
			case 0:
				return R.drawable.vector_desk_lrc_mode_single;
			default:
				return R.drawable.vector_desk_lrc_mode_order;
		}
	}

	/**
	 * Any shuffle mode maps to 3 whatever its repeat mode, and repeat modes other than 0 and 1 map
	 * to 1.
	 */
	public static int getModeIndex(PlayMode mode) {
		if (mode.isRandom()) {
			return 3;
		} else if (mode.getRepeatMode() == 1) {
			return 2;
		} else if (mode.getRepeatMode() == 0) {
			return 0;
		} else {
			return 1;
		}
	}

	public static int getModeTitle(PlayMode mode) {
		switch (getModeIndex(mode)) {
			case 2:
				return R.string.play_mode_list_cycle;
			case 3:
				return R.string.play_mode_list_rand;
			case 0:
				return R.string.play_mode_one_cycle;
			default:
				return R.string.play_mode_list;
		}
	}
	public static int getModeIcon(PlayMode mode) {
		switch (getModeIndex(mode)) {
			case 2:
				return R.drawable.vector_mode_circle;
			case 3:
				return R.drawable.vector_mode_random;
			case 0:
				return R.drawable.vector_mode_single;
			default:
				return R.drawable.vector_mode_order;
		}
	}

	public static int getModeIconWhite(PlayMode mode) {
		switch (getModeIndex(mode)) {
			case 2:
				return R.drawable.vector_mode_circle_w;
			case 3:
				return R.drawable.vector_mode_random_w;
			case 0:
				return R.drawable.vector_mode_single_w;
			default:
				return R.drawable.vector_mode_order_w;
		}
	}

	/**
	 * Cycles 0, 1, 2, 3 and back; for example, from shuffle (3) the next index is (3 + 1) % 4 = 0,
	 * ordered with repeat 0.
	 */
	public static PlayMode getNextMode() {
		PlayMode playMode = AudioController.getInstance().getPlayMode();
		return PlayModeHelper.createMode((PlayModeHelper.getModeIndex(playMode) + 1) % 4);
	}

	/**
	 * Reads MusicPreferences, while getSavedMode reads PlayerPrefs, matching the two branches of
	 * saveMode.
	 */
	public static PlayMode getCurrentMode() {
		return createMode(MusicPreferences.getInstance().getPlayMode());
	}

	public static PlayMode getSavedMode() {
		return createMode(PlayerPrefs.getInstance().getPlayMode());
	}

	public static int getWidgetIconDark(PlayMode mode) {
		switch (PlayModeHelper.getModeIndex(mode)) {
			case 2:
				return R.drawable.widget_mode_list_cycle_b;
			case 3:
				return R.drawable.widget_mode_random_on_b;
			case 0:
				return R.drawable.widget_mode_single_cycle_b;
			default:
				return R.drawable.widget_mode_list_b;
		}
	}

	public static int getWidgetIcon(PlayMode mode) {
		switch (PlayModeHelper.getModeIndex(mode)) {
			case 2:
				return R.drawable.widget_mode_list_cycle;
			case 3:
				return R.drawable.widget_mode_random_on;
			case 0:
				return R.drawable.widget_mode_single_cycle;
			default:
				return R.drawable.widget_mode_list;
		}
	}

	public static void saveMode(PlayMode mode) {
		if (AudioController.getInstance().getQueueType() == 1) {
			PlayerPrefs.getInstance().setPlayMode(getModeIndex(mode));
		} else {
			MusicPreferences.getInstance().setPlayMode(getModeIndex(mode));
		}
	}

}
