/*
 * Keeps a weak reference to a lyric view and swaps the view's renderer as lyric search callbacks
 * arrive. bindLyricTag stores the request as a tag on the view, and onLyricPending and
 * onLyricChanged act only when their request equals the tag bound at that moment, so results from
 * an older request are dropped. Subclasses supply the renderer for valid lyrics, while invalid
 * lyrics and the loading state use the overridable defaults.
 */
package app.lyric;

import com.prisario.music.model.lrc.view.LyricRenderer;
import com.prisario.music.model.lrc.view.LyricTextDrawer;
import com.prisario.music.model.lrc.view.ScrollLyricRenderer;
import com.prisario.music.model.lrc.view.StaticLyricRenderer;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.entity.LyricText;
import com.lb.library.ListUtil;

import java.lang.ref.WeakReference;

import video.player.mediaplayer.hdvideoplayer.R;

public abstract class LyricDrawerUpdater implements LrcSearchListener {
    /**
     * Held weakly so this listener never keeps the view alive; once the view is collected, every
     * callback does nothing.
     */
    private final WeakReference<LyricView> viewRef;

    public LyricDrawerUpdater(LyricView view) {
        viewRef = new WeakReference<>(view);
    }

    @Override
    public void onLyricChanged(LrcSearchRequest requestTag, LyricText text) {
        LyricView view = viewRef.get();
        if (view != null) {
            // If the view has since been bound to a different request, this result is stale and is
            // ignored.
            if (ListUtil.isEqual(requestTag, view.getTag(R.id.lyric_view_tag))) {
                view.setLyricDrawer(text.isValid() ? createDrawer(view, text) : createDefaultDrawer(view, text));
            }
        }
    }

    @Override
    public void onLyricPending(LrcSearchRequest requestTag) {
        LyricView view = viewRef.get();
        if (view != null) {
            if (ListUtil.isEqual(requestTag, view.getTag(R.id.lyric_view_tag))) {
                view.setLyricDrawer(createLoadingDrawer(view));
            }
        }
    }

    public abstract LyricRenderer createDrawer(LyricView view, LyricText text);

    public LyricRenderer createDefaultDrawer(LyricView view, LyricText text) {
        // A positive line limit gives a fixed renderer; zero or a negative value gives a scrolling
        // one, e.g. maxLines 2 yields StaticLyricRenderer.
        if (view.getMaxLines() > 0) {
            return new StaticLyricRenderer(text);
        } else {
            return new ScrollLyricRenderer(text);
        }
    }

    public LyricRenderer createLoadingDrawer(LyricView view) {
        return new LyricTextDrawer(view.getContext().getString(R.string.lyric_loading));
    }

    @Override
    public boolean bindLyricTag(LrcSearchRequest requestTag) {
        LyricView view = viewRef.get();
        if (view == null) {
            return false;
        }

        Object old = view.getTag(R.id.lyric_view_tag);
        // Returns false when the view already carries an equal request, so the caller can tell a
        // new binding from a repeat.
        if (ListUtil.isEqual(old, requestTag)) {
            return false;
        }

        view.setTag(R.id.lyric_view_tag, requestTag);
        return true;
    }
}
