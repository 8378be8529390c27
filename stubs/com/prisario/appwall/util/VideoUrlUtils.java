package com.prisario.appwall.util;

/**
 * Stand-in for the app wall's video URL helper: a gift's video link serves as its own thumbnail
 * source.
 */
public class VideoUrlUtils {

    public static String getThumbnailUrl(String url) {
        return url;
    }
}
