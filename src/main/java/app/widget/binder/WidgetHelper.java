/*
 * Maps current playback state and per-widget skin preferences to the strings, drawable ids and
 * colours that widget binders put into their views. Skin choice is an index stored in
 * MusicPreferences per layout id. getWidgetBackground turns that index into a drawable,
 * getDefaultAlbumImage then keys off that drawable, and k advances the stored index so the next
 * lookup yields the next skin. Player-dependent icons and text are read from the AudioController
 * singleton at call time, so they match the state when the widget is rebuilt.
 */
package app.widget.binder;

import app.overlay.MusicPreferences;
import app.playmode.PlayMode;
import app.playmode.PlayModeHelper;
import com.prisario.mediaplayer.player.module.AudioController;

import video.player.mediaplayer.hdvideoplayer.R;

public class WidgetHelper {
	/**
	 * Builds the position text; an empty playlist gives "0 / 0", otherwise the queue position plus one
	 * over the playlist size, e.g. 2 and 10 give "3 / 10".
	 */
	public static String getPlayIndexText() {
		int currentIndex = AudioController.getInstance().getQueuePosition();
		int total = AudioController.getInstance().getQueueCount();
		String content;
		if (total == 0) {
			content = "0 / 0";
		} else {
			content = (currentIndex + 1) + " / " + total;
		}
		return content;
	}

	/**
	 * Indices 0 to 3 each select their own drawable; every other value, including the 4 that k can
	 * store, falls through to widget_bg_b.
	 */
	public static int getWidgetBackground(int layoutId) {
		int bgIndex = MusicPreferences.getInstance().getWidgetBg(layoutId);
		return bgIndex == 0 ? R.drawable.widget_bg_w_t
				: (bgIndex == 1 ? R.drawable.widget_bg_w
						: (bgIndex == 2 ? R.drawable.widget_bg_t
								: (bgIndex == 3 ? R.drawable.widget_bg_b_t : R.drawable.widget_bg_b)));
	}

	public static int getSkinSelector(boolean dark) {
		return dark ? R.drawable.widget_skin_selector_b : R.drawable.widget_skin_selector;
	}

	/**
	 * Only the two white backgrounds get the _w image set; layout ids 4 and 5 get large images and
	 * any other id, such as 6, gets a small one.
	 */
	public static int getDefaultAlbumImage(int layoutId, int bgRes) {
		return (bgRes == R.drawable.widget_bg_w || bgRes == R.drawable.widget_bg_w_t)
				? (layoutId == 4 ? R.drawable.widget_default_album_large_w_t
						: (layoutId == 5 ? R.drawable.widget_default_album_large_w
								: R.drawable.widget_default_album_small_w))
				: (layoutId == 4 || layoutId == 5 ? R.drawable.widget_default_album_large
						: R.drawable.widget_default_album_small);
	}

	/**
	 * Index 2 and any index outside 0 to 3 both return the initial value.
	 */
	public static int getWidgetBackgroundColor(int layoutId) {
		int bgIndex = MusicPreferences.getInstance().getWidgetBg(layoutId);
		int color = 0x20FFFFFF;
		if (bgIndex == 0) {
			color = 0x1a000000;
		} else if (bgIndex == 1) {
			color = 0x1D000000;
		} else if (bgIndex == 2) {
			color = 0x20FFFFFF;
		} else if (bgIndex == 3) {
			color = 0x1AFFFFFF;
		}
		return color;
	}

	/**
	 * A true online flag returns the selected icon for both themes; otherwise dark picks the _b
	 * variant.
	 */
	public static int getFavouriteIcon(boolean dark, boolean online) {
		int resId = R.drawable.widget_favourite_selected;
		if (dark) {
			return !online ? R.drawable.widget_favourite_b : resId;
		} else {
			return !online ? R.drawable.widget_favourite : resId;
		}
	}

	public static int getPlayModeIcon(boolean dark) {
		PlayMode playMode = AudioController.getInstance().getPlayMode();
		if (dark) {
			return PlayModeHelper.getWidgetIconDark(playMode);
		} else {
			return PlayModeHelper.getWidgetIcon(playMode);
		}
	}

	public static int getNextIcon(boolean dark) {
		return dark ? R.drawable.widget_next_selector_b : R.drawable.widget_next_selector;
	}

	/**
	 * Pause icon while playing, play icon otherwise.
	 */
	public static int getPlayPauseIcon(boolean dark) {
		boolean state = AudioController.getInstance().isPlaying();
		if (dark) {
			return state ? R.drawable.widget_pause_selector_b : R.drawable.widget_play_selector_b;
		} else {
			return state ? R.drawable.widget_pause_selector : R.drawable.widget_play_selector;
		}
	}

	public static int getPreviousIcon(boolean dark) {
		return dark ? R.drawable.widget_previous_selector_b : R.drawable.widget_previous_selector;
	}

	/**
	 * Steps the stored background index through 0 to 4 and wraps around, e.g. 4 becomes 0 and 1
	 * becomes 2.
	 */
	public static void k(int widgetId) {
		int bgIndex = (MusicPreferences.getInstance().getWidgetBg(widgetId) + 1) % 5;
		MusicPreferences.getInstance().setWidgetBg(widgetId, bgIndex);
	}
}
