/*
 * Glide target that passes a loaded artwork bitmap to ShortcutUtil.createShortcut for one
 * MediaSet. Failure and clear both route through onResourceReady with a null bitmap, so a shortcut
 * call happens either way.
 */
package app.ui.artwork;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.mediaplayer.entity.MediaSet;
import com.lb.library.ApplicationHolder;

import app.intent.ShortcutUtil;

public class SetArtworkTarget extends CustomTarget<Bitmap> {
    private final MediaSet mediaSet;
    /**
     * Set on the first callback so createShortcut runs at most once per target; a clear arriving
     * after a successful load returns early.
     */
    private boolean applied;

    public SetArtworkTarget(MediaSet mediaSet) {
        this.mediaSet = mediaSet;
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        // A failed load still reaches createShortcut, with a null bitmap.
        onResourceReady(null, null);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        onResourceReady(null, null);
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        if (applied) {
            return;
        }
        applied = true;
        ShortcutUtil.createShortcut(ApplicationHolder.getInstance().getApplication(), mediaSet, resource);
    }

}
