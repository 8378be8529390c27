package app.ui.artwork;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.prisario.mediaplayer.entity.MediaSet;
import com.lb.library.ApplicationHolder;

import app.intent.ShortcutUtil;

/**
 * Creates a shortcut for the media set exactly once, with the artwork if it loaded, and with none
 * on error or when cleared.
 */
public class SetArtworkTarget extends com.bumptech.glide.s.j.c_2<Bitmap> {
    private final MediaSet mediaSet;
    private boolean applied;

    public SetArtworkTarget(MediaSet mediaSet) {
        this.mediaSet = mediaSet;
    }

    @Override
    public void d(Drawable errorDrawable) {
        // Failure still creates the shortcut, passing a null bitmap.
        b(null, null);
    }

    @Override
    public void g(Drawable placeholder) {
        b(null, null);
    }

    @Override
    public void b(Bitmap resource, com.bumptech.glide.s.k.b_2<? super Bitmap> transition) {
        // The guard means that success, error or clear, whichever comes first, makes the only
        // shortcut request.
        if (applied) {
            return;
        }
        applied = true;
        ShortcutUtil.createShortcut(ApplicationHolder.getInstance().getApplication(), mediaSet, resource);
    }

}
