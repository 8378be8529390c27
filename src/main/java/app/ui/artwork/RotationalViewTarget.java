/*
 * Glide view target that puts album artwork, delivered as PaletteColors, onto a RotationalView and
 * keeps a paired EffectView in step. A successful load shows the bitmap, colors the effect with
 * the vibrant palette color and turns the shadow on. A failed load shows a placeholder chosen by
 * the host fragment's effect mode, switches the effect to its default color and turns the shadow
 * off.
 */
package app.ui.artwork;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.music.activity.play.PlayAlbumFragment;
import com.prisario.music.model.image.palette.PaletteColors;
import com.prisario.music.view.RotationalView;
import com.prisario.music.view.effect.EffectView;
import com.lb.library.Logger;

import video.player.mediaplayer.hdvideoplayer.R;

public class RotationalViewTarget extends ViewTarget<RotationalView, PaletteColors> {

    private EffectView effectView;
    private PlayAlbumFragment host;

    public RotationalViewTarget(RotationalView view, EffectView effectView, PlayAlbumFragment host) {
        super(view);
        this.effectView = effectView;
        this.host = host;
    }

    /**
     * Effect mode -1 selects the first default album image; any other mode selects the second.
     */
    private int getPlaceholderIcon() {
        return host.getEffectMode() == -1 ? R.drawable.default_music_play_album : R.drawable.default_music_play_album_2;
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        if (Logger.DEBUG) {
            Log.e("CircleViewTarget", "onLoadFailed:");
        }
        getView().setImageDrawable(getPlaceholderIcon());
        effectView.setEnabledDefaultColor(true);
        // Effect drawable is reset to match the host's current effect mode.
        effectView.setEffectDrawable(host.getEffectMode());
        getView().setShowShadow(false);
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        super.onLoadStarted(placeholder);
        // Only fills an empty view, so artwork already shown stays visible while a new load runs.
        if (getView().getImageDrawable() == null) {
            getView().setImageDrawable(getPlaceholderIcon());
        }
    }

    @Override
    public void onResourceReady(PaletteColors resource, Transition<? super PaletteColors> transition) {
        if (Logger.DEBUG) {
            Log.e("CircleViewTarget", "onResourceReady:");
        }
        // Wraps the palette bitmap with the EffectView's resources.
        getView().setImageDrawable(new BitmapDrawable(effectView.getResources(), resource.getBitmap()));
        effectView.setEnabledDefaultColor(false);
        effectView.setColor(resource.getVibrantColor());
        getView().setShowShadow(true);
    }

}
