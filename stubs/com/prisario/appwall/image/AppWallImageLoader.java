package com.prisario.appwall.image;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Stand-in for the app wall's image loader: loads the given path into the view with Glide.
 */
public class AppWallImageLoader {

    public static void load(ImageView view, String path) {
        Glide.with(view).load(path).into(view);
    }
}
