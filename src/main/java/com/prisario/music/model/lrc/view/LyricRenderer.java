/*
 * Contract for an object that paints timed lyric text onto a Canvas for a LyricView: the view
 * attaches it, feeds it bounds, styling and the playback time, then forwards draw, scroll and
 * touch calls to it.
 */
package com.prisario.music.model.lrc.view;

import android.graphics.Canvas;
import android.view.MotionEvent;

public interface LyricRenderer {
    void setHighlightColor(int color);

    void setLineCount(int lineCount);

    void detachView(LyricView lyricView);

    /**
     * The returned flag tells the caller whether the event was consumed.
     */
    boolean onTouchEvent(LyricView lyricView, MotionEvent motionEvent);

    void draw(Canvas canvas);

    void setTypeface(int typefaceId);

    void setTime(long milliseconds);

    void setTextColor(int color);

    void setTextSize(float size);

    void setLineSpacing(float lineSpacing);

    void computeScroll();

    void setTimeTextSize(float size);

    void setTimeColor(int color);

    void setBounds(int left, int top, int right, int bottom);

    void setSeekEnabled(boolean enabled);

    void setHighlightTextSize(float size);

    void attachView(LyricView lyricView);
}
