/*
 * Returns Glide's request manager for a context; AlbumArtLoader uses it for its palette requests.
 */
package com.prisario.music.model.image.palette;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public final class GlideAppUtil {

    public static RequestManager getGlideApp(Context context) {
        return Glide.with(context);
    }
}
