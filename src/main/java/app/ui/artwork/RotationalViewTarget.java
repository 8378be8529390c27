package app.ui.artwork;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.bumptech.glide.s.j.i;
import com.prisario.music.activity.play.PlayAlbumFragment;
import com.prisario.music.model.image.palette.PaletteColors;
import com.prisario.music.view.RotationalView;
import com.prisario.music.view.effect.EffectView;
import com.lb.library.Logger;

import video.player.mediaplayer.hdvideoplayer.R;

public class RotationalViewTarget extends i<RotationalView, PaletteColors> {

    private EffectView effectView;
    private PlayAlbumFragment host;

    public RotationalViewTarget(RotationalView view, EffectView effectView, PlayAlbumFragment host) {
        super(view);
        this.effectView = effectView;
        this.host = host;
    }

    /**
     * Effect mode -1 uses the first default artwork; every other mode uses the second.
     */
    private int getPlaceholderIcon() {
        return host.getEffectMode() == -1 ? R.drawable.default_music_play_album : R.drawable.default_music_play_album_2;
    }

    @Override
    public void d(Drawable errorDrawable) {
        if (Logger.DEBUG) {
            Log.e("CircleViewTarget", "onLoadFailed:");
        }
        // On a failed load the placeholder is shown with the default effect colour and no shadow,
        // which matches the empty state.
        j().setImageDrawable(getPlaceholderIcon());
        effectView.setEnabledDefaultColor(true);
        effectView.setEffectDrawable(host.getEffectMode());
        j().setShowShadow(false);
    }

    @Override
    public void e(Drawable placeholder) {
        super.e(placeholder);
        // The placeholder is set only when no image is present, so artwork already showing is kept
        // while a new load starts.
        if (j().getImageDrawable() == null) {
            j().setImageDrawable(getPlaceholderIcon());
        }
    }

    @Override
    public void b(PaletteColors resource, com.bumptech.glide.s.k.b_2<? super PaletteColors> transition) {
        if (Logger.DEBUG) {
            Log.e("CircleViewTarget", "onResourceReady:");
        }
        // The view shows the loaded bitmap, and its vibrant palette colour tints the effect.
        j().setImageDrawable(new BitmapDrawable(effectView.getResources(), resource.getBitmap()));
        effectView.setEnabledDefaultColor(false);
        effectView.setColor(resource.getVibrantColor());
        j().setShowShadow(true);
    }

}
