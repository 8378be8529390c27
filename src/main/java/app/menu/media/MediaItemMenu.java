/*
 * Per-song popup menu offering actions on one MediaItem. loadItems() builds the entries and leaves
 * out the playlist, album, artist, artwork, ringtone and share actions when the item is flagged.
 * onItemSelected() dismisses the popup and then runs the chosen action: it starts an activity,
 * shows a dialog fragment on the activity's support fragment manager, or loads an album or artist
 * set on a TaskExecutor thread before opening it on the UI thread.
 */
package app.menu.media;

import com.prisario.mediaplayer.entity.AlbumData;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.JYEffectActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;
import app.intent.ClickThrottle;
import com.lb.library.thread.TaskExecutor;

import app.popup.ListPopup;
import app.popup.PopupItem;
import app.media.playlist.MediaDatabase;
import app.media.dialog.action.ActionParams;
import app.dialog.AlbumArtworkDialog;
import app.dialog.CommonDialog;
import app.dialog.MusicDetailDialog;
import app.intent.UiUtils;
import app.overlay.RingtoneHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * 歌曲右侧 菜单
 *
 */
public class MediaItemMenu extends ListPopup<BaseActivity> {

    /**
     * The song every action works on; it is set only in the constructor.
     */
    private MediaItem mediaItem;

    public MediaItemMenu(BaseActivity activity, MediaItem mediaItem) {
        super(activity, false);
        this.mediaItem = mediaItem;
        // mediaItem is assigned before the content view is built, because loadItems() dereferences
        // it to decide which entries appear.
        initContentView();
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        dismiss();
        switch (item.getId()) {
            case R.string.add_to_list:
                // A repeated click inside the ClickThrottle window is ignored, so only one playlist
                // picker opens.
                if (ClickThrottle.shouldAcceptClick())
                    ActivityPlaylistSelect.start(activity, mediaItem);
                break;
            case R.string.dlg_more_effect:
                AndroidUtil.start(activity, JYEffectActivity.class);
                break;
            case R.string.dlg_more_view_album: {
                Executor executor = TaskExecutor.getExecutor();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Builds a set with id -5 named after the song's album and lets
                        // MediaDatabase.refreshSet fill it in off the UI thread. The result is
                        // copied into finalSet because the inner Runnable can capture only an
                        // effectively final local. The activity is then started back on the UI
                        // thread through runOnUiThread.
                        MediaSet set = new MediaSet(-5);
                        set.setName(mediaItem.getAlbum());
                        set = MediaDatabase.refreshSet(set);
                        MediaSet finalSet = set;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ActivityAlbumMusic.start(activity, finalSet);
                            }
                        });
                    }
                });
                break;
            }
            case R.string.dlg_more_view_artist: {
                Executor executor = TaskExecutor.getExecutor();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Same pattern as the album case, but with id -4 and the song's artist
                        // name.
                        MediaSet set = new MediaSet(-4);
                        set.setName(mediaItem.getArtist());
                        set = MediaDatabase.refreshSet(set);
                        MediaSet finalSet = set;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ActivityAlbumMusic.start(activity, finalSet);
                            }
                        });
                    }
                });
                break;
            }
            case R.string.edit_track_info:
                MusicDetailDialog dialog = MusicDetailDialog.newInstance(mediaItem);
                dialog.show(activity.getSupportFragmentManager(), null);
                break;
            case R.string.dlg_manage_artwork:
                AlbumArtworkDialog.newInstance(new AlbumData(mediaItem)).show(activity.getSupportFragmentManager(), null);
                break;
            case R.string.dlg_ringtone:
                RingtoneHelper.setAsRingtone(activity, mediaItem.getParentId());
                break;
            case R.string.share:
                UiUtils.shareItem(activity, mediaItem);
                break;
            case R.string.video_delete:
                // The song is wrapped in ActionParams, which is how
                // CommonDialog.newInstanceWithData receives the item the delete dialog acts on.
                ActionParams params = new ActionParams();
                params.setItem(mediaItem);
                CommonDialog.newInstanceWithData(1, params).show(activity.getSupportFragmentManager(), null);
                break;

            default:
                break;
        }
    }

    @Override
    protected List<PopupItem> loadItems() {
        List<PopupItem> popupItems = new ArrayList<>();
        // An unflagged song gets all nine entries, while a flagged one gets only three: effects,
        // edit track info and delete. The checks are split so the entries keep this fixed order.
        if (!mediaItem.isFlagged()) {
            popupItems.add(PopupItem.create(R.string.add_to_list));
        }
        popupItems.add(PopupItem.create(R.string.dlg_more_effect));
        if (!mediaItem.isFlagged()) {
            popupItems.add(PopupItem.create(R.string.dlg_more_view_album));
            popupItems.add(PopupItem.create(R.string.dlg_more_view_artist));
        }
        popupItems.add(PopupItem.create(R.string.edit_track_info));
        if (!mediaItem.isFlagged()) {
            popupItems.add(PopupItem.create(R.string.dlg_manage_artwork));
            popupItems.add(PopupItem.create(R.string.dlg_ringtone));
            popupItems.add(PopupItem.create(R.string.share));
        }
        popupItems.add(PopupItem.create(R.string.video_delete));
        return popupItems;
    }
}
