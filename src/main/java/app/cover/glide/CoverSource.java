/*
 * Describes a cover for ImageLoader: URL, size code, placeholder and two flags.
 */
package app.cover.glide;

import android.graphics.drawable.Drawable;

public interface CoverSource {

    int getSize();

    String getUrl();

    boolean isCenterCrop();

    Drawable getPlaceholder();

    boolean isAnimate();
}
