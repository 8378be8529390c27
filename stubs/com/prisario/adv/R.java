package com.prisario.adv;

/**
 * Stand-in for the ad library's own R class: the resources AdvManager names, taken from the app's R.
 */
public final class R {

    public static final class string {
        public static final int umeng_app_key = video.player.mediaplayer.hdvideoplayer.R.string.umeng_app_key;
        public static final int umeng_channel = video.player.mediaplayer.hdvideoplayer.R.string.umeng_channel;
    }
}
