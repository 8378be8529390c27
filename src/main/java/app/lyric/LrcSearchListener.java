/*
 * Callback side of a lyric lookup; every method gets the request it concerns, so one listener
 * serving several items can tell the answers apart.
 */
package app.lyric;

import com.prisario.music.entity.LyricText;

/**
 * Receives the result of a lyric lookup on the main thread.
 */
public interface LrcSearchListener {

    /**
     * Called before the lookup starts; returning false drops the request.
     */
    boolean bindLyricTag(LrcSearchRequest request);

    void onLyricPending(LrcSearchRequest request);

    void onLyricChanged(LrcSearchRequest request, LyricText lyric);
}
