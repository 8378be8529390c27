/*
 * Base for cover requests: it holds the CoverSource options behind chained setters and leaves
 * getUrl to subclasses. The defaults are size 0, centerCrop and animate true, and no placeholder.
 */
package app.cover.glide;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import androidx.appcompat.content.res.AppCompatResources;

import com.lb.library.ApplicationHolder;

public abstract class ImageRequest implements  CoverSource{

    /**
     * Static, so each drawable resource is loaded once per process and the same Drawable instance
     * is handed to every request that uses that id.
     */
    protected static final SparseArray<Drawable> drawableCache=new SparseArray<>();

    /**
     * Size code read by ImageLoader.loadCoverWithPalette: 1 and 2 pick special sizes, and any
     * other value takes the default branch.
     */
    private int size;
    private boolean centerCrop = true;
    private Drawable placeholder;
    private boolean animate = true;

    @Override
    public int getSize() {
        return size;
    }

    @Override
    public boolean isCenterCrop() {
        return centerCrop;
    }

    @Override
    public Drawable getPlaceholder() {
        return placeholder;
    }

    @Override
    public boolean isAnimate() {
        return animate;
    }

    /**
     * On a cache miss the drawable is loaded from the application context. A null result is stored
     * but still misses next time, because get returns null for it too.
     */
    public ImageRequest setPlaceholder(int resId) {
        Drawable drawable=drawableCache.get(resId);
        if(drawable==null){
            drawable=AppCompatResources.getDrawable(ApplicationHolder.getInstance().getApplication(),resId);
            drawableCache.put(resId,drawable);
        }
        this.placeholder = drawable;
        return this;
    }

    public ImageRequest setCenterCrop(boolean centerCrop) {
        this.centerCrop = centerCrop;
        return this;
    }

    public ImageRequest setAnimate(boolean animate) {
        this.animate = animate;
        return this;
    }

    public ImageRequest setSize(int size) {
        this.size = size;
        return this;
    }

}
