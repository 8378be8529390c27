/*
 * Receives the palette result of an image load for one media item and hands it to a WidgetBinder.
 * It does so only while that item is still the current track, so a late load for a skipped track
 * cannot overwrite the widget.
 */
package app.widget.binder;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.model.image.palette.PaletteColors;
import com.lb.library.Logger;

public class WidgetImageTarget extends CustomTarget<PaletteColors> {
	private WidgetBinder binder;
	private MediaItem item;

	public WidgetImageTarget(WidgetBinder binder, MediaItem item) {
		super(binder.getCellHeight(), binder.getCellWidth());
		this.binder = binder;
		this.item = item;
	}

	/**
	 * A failed load still rebinds the current track with empty colours, so text and buttons update
	 * without artwork.
	 */
	@Override
	public void onLoadFailed(Drawable placeholder) {
		if (item.equals(AudioController.getInstance().getCurrentItem())) {
			binder.bind(item, PaletteColors.empty());
		}
	}

	@Override
	public void onLoadCleared(Drawable errorDrawable) {
		if (item.equals(AudioController.getInstance().getCurrentItem())) {
			binder.bind(item, PaletteColors.empty());
		}
	}

	@Override
	public void onResourceReady(PaletteColors resource, Transition<? super PaletteColors> glideAnimation) {
		if (Logger.DEBUG) {
			Log.e("WidgetImageTarget", "onResourceReady");
		}
		if (item.equals(AudioController.getInstance().getCurrentItem())) {
			binder.bind(item, resource);
		}
	}

}
