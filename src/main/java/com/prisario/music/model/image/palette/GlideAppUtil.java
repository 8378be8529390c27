package com.prisario.music.model.image.palette;

import android.content.Context;

public final class GlideAppUtil {

    /**
     * The cast holds only if the request manager Glide creates is a GlideRequestManager.
     */
    public static GlideRequestManager getGlideApp(Context context) {
        return (GlideRequestManager) com.bumptech.glide.c_2.t(context);
    }
}
