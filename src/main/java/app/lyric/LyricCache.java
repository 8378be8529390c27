/*
 * Process-wide store shared with LyricDownloader, which reads it before loading and writes every
 * result, found or not. All access goes through one lock on the map.
 */
package app.lyric;

import com.prisario.music.entity.LyricText;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The lyrics last loaded, by request, least recently used dropped first.
 */
public class LyricCache {

    private static final int MAX_SIZE = 10;

    /**
     * The true flag orders entries by access, so get moves an entry to the young end; after each
     * put the eldest is dropped once more than MAX_SIZE are held, so the 11th distinct request
     * evicts the one untouched longest.
     */
    private static final Map<LrcSearchRequest, LyricText> CACHE = new LinkedHashMap<LrcSearchRequest, LyricText>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<LrcSearchRequest, LyricText> eldest) {
            return size() > MAX_SIZE;
        }
    };

    public static LyricText get(LrcSearchRequest request) {
        // Even get changes the access order, so reads need the lock as well.
        synchronized (CACHE) {
            return CACHE.get(request);
        }
    }

    public static void put(LrcSearchRequest request, LyricText lyric) {
        synchronized (CACHE) {
            CACHE.put(request, lyric);
        }
    }

    public static void remove(LrcSearchRequest request) {
        synchronized (CACHE) {
            CACHE.remove(request);
        }
    }

    /**
     * Drops what is held for the request and loads it again in the background, so the next
     * lookup finds the new lyrics.
     */
    public static void submit(LrcSearchRequest request) {
        remove(request);
        // With no listener the reload only refills the cache.
        LyricDownloader.load(request, null);
    }
}
