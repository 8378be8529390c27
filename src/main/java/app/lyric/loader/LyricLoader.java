/*
 * Loads lyrics for a media item into a LyricView, and rewrites the lyric path stored for items.
 * Both load methods build a LyricDrawerUpdater that overrides only createDrawer, which picks the
 * drawer from the lyric status. They then share loadWithCallback, which answers from a placeholder
 * result, LyricCache or LyricDownloader, in that order. The other methods set lyric paths through
 * setLyricPath and MediaDatabase.updateSetName, then push the change to AudioController.
 * replaceItemsByName does its database work on BackgroundExecutor and returns to the main thread
 * for the player update and the callback.
 */
package app.lyric.loader;

import android.view.View;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.player.module.PlayerQueue.ItemPairAction;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.LyricText;
import com.prisario.music.model.lrc.view.LyricRenderer;
import com.prisario.music.model.lrc.view.LyricTextDrawer;
import com.prisario.music.model.lrc.view.LyricView;
import com.lb.library.MainHandler;
import com.lb.library.ToastUtil;

import app.dialog.LyricSearchDialog;
import app.event.EventBus;
import app.lyric.LyricCache;
import app.lyric.LyricDownloader;
import app.lyric.LyricDrawerUpdater;
import app.lyric.LyricResultFactory;
import app.lyric.LrcSearchListener;
import app.lyric.LrcSearchRequest;
import app.media.playlist.BackgroundExecutor;
import app.media.playlist.MediaDatabase;
import app.wrap.item.MediaItemHolder;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class LyricLoader {
    /**
     * The drawer shows a fixed message with no click action: status 5 gives no_lrc_3 and any other
     * status gives no_lrc_1.
     */
    public static void loadLyric(LyricView view, final MediaItem item) {
        LyricDrawerUpdater callback = new LyricDrawerUpdater(view) {
            @Override
            public LyricRenderer createDrawer(LyricView view, LyricText lyricText) {
                int descriptId = lyricText.getStatus() == 5 ? R.string.no_lrc_3 : R.string.no_lrc_1;
                return new LyricTextDrawer(view.getContext().getString(descriptId));
            }
        };
        loadWithCallback(new LrcSearchRequest(item), callback);
    }

    /**
     * Steps run in a fixed order. If bindLyricTag returns false, the method ends with no callback.
     * A media id of -1 gets LyricResultFactory.create(1) without touching the cache. A cache hit
     * is delivered at once. Otherwise onLyricPending runs before the download starts, so the
     * pending state comes first.
     */
    private static void loadWithCallback(LrcSearchRequest request, LrcSearchListener callback) {
        if (!callback.bindLyricTag(request)) {
            return;
        }
        if (request.getMediaId() == -1) {
            callback.onLyricChanged(request, LyricResultFactory.create(1));
            return;
        }
        LyricText lyric = LyricCache.get(request);
        if (lyric != null) {
            callback.onLyricChanged(request, lyric);
            return;
        }
        callback.onLyricPending(request);
        LyricDownloader.load(request, callback);
    }

    /**
     * Status 5 falls back to createDefaultDrawer. Any other status shows lyric_load_failed as text
     * that reacts to a tap: a media id of -1 shows a toast, a BaseActivity context opens
     * LyricSearchDialog, and any other context does nothing.
     */
    public static void loadOrDownload(LyricView lyricView, final MediaItem item) {
        LyricDrawerUpdater callback = new LyricDrawerUpdater(lyricView) {
            @Override
            public LyricRenderer createDrawer(final LyricView view, LyricText lyricText) {
                if (lyricText.getStatus() == 5) {
                    return createDefaultDrawer(view, lyricText);
                }
                return new LyricTextDrawer(view.getContext().getString(R.string.lyric_load_failed), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.getMediaId() == -1) {
                            ToastUtil.show(view.getContext(), R.string.list_is_empty);
                        } else if (view.getContext() instanceof BaseActivity) {
                            LyricSearchDialog.newInstance(item).show(((BaseActivity) view.getContext()).getSupportFragmentManager(), null);
                        }
                    }
                });
            }
        };
        loadWithCallback(new LrcSearchRequest(item), callback);
    }

    /**
     * mediaType 0 queries set type 0; any other value queries type 1. The match is an exact,
     * case-sensitive equals called on keyTitle, so keyTitle must not be null, and items with a
     * null lyric path never match.
     */
    public static void replaceItemsByName(final int mediaType, final String keyTitle, final String newTitle, final Runnable callback) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<MediaItem> queryItemsInSet;
                if (mediaType == 0) {
                    queryItemsInSet = MediaDatabase.queryItemsInSet(0, new MediaSet(-1), false);
                } else {
                    queryItemsInSet = MediaDatabase.queryItemsInSet(1, new MediaSet(-1), false);
                }
                // Final so that the main-thread Runnable can read it. It is passed to
                // AudioController even when empty.
                final List<MediaItem> changedItems = new ArrayList();
                for (MediaItem item : queryItemsInSet) {
                    if (keyTitle.equals(item.getLyricPath())) {
                        item.setLyricPath(newTitle);
                        changedItems.add(item);
                    }
                }
                if (!changedItems.isEmpty()) {
                    for (MediaItem item2 : changedItems) {
                        MediaDatabase.updateSetName(item2.getMediaId(), item2.getLyricPath());
                    }
                }
                // Player updates and the callback run on the main thread, and the callback runs
                // whether or not any item matched.
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        AudioController.getInstance().updateItems(changedItems);
                        if (callback != null) {
                            callback.run();
                        }
                    }
                });
            }
        });
    }

    /**
     * The item's lyric path is set first, so the LrcSearchRequest used to remove the cache entry
     * is built from the new path. The ItemPairAction copies second's lyric path onto first.
     */
    public static void setItemTitle(MediaItem item, String title) {
        item.setLyricPath(title);
        MediaDatabase.updateSetName(item.getMediaId(), title);
        LyricCache.remove(new LrcSearchRequest(item));
        AudioController.getInstance().updateItemWith(item, new ItemPairAction<MediaItem>() {
            @Override
            public void accept(MediaItem first, MediaItem second) {
                first.setLyricPath(second.getLyricPath());
            }
        });
    }

    /**
     * Same steps as setItemTitle, plus a MediaItemHolder posted to EventBus before AudioController
     * is updated.
     */
    public static void setItemTitleAndNotify(MediaItem item, String title) {
        item.setLyricPath(title);
        MediaDatabase.updateSetName(item.getMediaId(), title);
        LyricCache.remove(new LrcSearchRequest(item));
        EventBus.getInstance().post(MediaItemHolder.of(item));
        AudioController.getInstance().updateItemWith(item, new ItemPairAction<MediaItem>() {
            @Override
            public void accept(MediaItem first, MediaItem second) {
                first.setLyricPath(second.getLyricPath());
            }
        });
    }
}
