/*
 * Popup of actions for a whole video set. Actions that need the set's contents call
 * MediaDatabase.queryItemsInSet on a TaskExecutor worker, and all but add-to-list then post their
 * UI work to the main handler. Hide, rename and delete work on the set object directly on the
 * calling thread. Every selection dismisses the popup before acting.
 */
package app.subtitle.dialog;

import com.prisario.music.activity.base.BaseDialog;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.video.VideoPlayListActivity;
import com.lb.library.MainHandler;
import com.lb.library.ToastUtil;
import com.lb.library.thread.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

import app.media.playlist.MediaDatabase;
import app.overlay.MediaUtils;
import app.overlay.VideoPlayOpener;
import app.popup.EndAlignedPopup;
import app.popup.PopupItem;
import app.dialog.CommonDialog;
import app.media.dialog.action.ActionParams;
import app.intent.UiUtils;
import video.player.mediaplayer.hdvideoplayer.R;

public class VideoSetMenu extends EndAlignedPopup<BaseActivity> {
    private MediaSet mediaSet;

    public VideoSetMenu(BaseActivity activity, MediaSet mediaSet) {
        super(activity, false);
        this.mediaSet = mediaSet;
        initContentView();
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        popupWindow.dismiss();
        switch (item.getId()) {
            // Unlike the other query cases, this one starts the playlist activity from the worker
            // thread without posting to the main handler.
            case R.string.add_to_list: {
                TaskExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The query is called with arguments 1 and true, the same as the play,
                        // audio and lock cases; only share passes false.
                        final List<MediaItem> items = MediaDatabase.queryItemsInSet(1, mediaSet, true);
                        VideoPlayListActivity.startWithItems(activity, items);

                    }
                });
                break;
            }
            case R.string.play: {
                TaskExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        final List<MediaItem> items = MediaDatabase.queryItemsInSet(1, mediaSet, true);
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // An empty set produces a toast instead of playback. Otherwise the
                                // play source is titled from the first item and playback starts at
                                // index 0.
                                if (items.isEmpty()) {
                                    ToastUtil.show(activity, R.string.video_list_is_empty);
                                    return;
                                }
                                AudioController.getInstance().setPlaySource(MediaUtils.getSetTitle(mediaSet, items.get(0)));
                                VideoPlayOpener.playVideoAtIndex(activity, items, 0);
                            }
                        });

                    }
                });
                break;
            }
            case R.string.play_as_audio: {
                TaskExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        final List<MediaItem> items = MediaDatabase.queryItemsInSet(1, mediaSet, true);
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // The same empty check applies here; audio playback starts from
                                // the first item of the list.
                                if (items.isEmpty()) {
                                    ToastUtil.show(activity, R.string.video_list_is_empty);
                                    return;
                                }
                                AudioController.getInstance().setPlaySource(MediaUtils.getSetTitle(mediaSet, items.get(0)));
                                VideoPlayOpener.playVideoList(activity, items, items.get(0));
                            }
                        });

                    }
                });
                break;
            }
            case R.string.lock_in_private_folder: {
                TaskExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        final List<MediaItem> items = MediaDatabase.queryItemsInSet(1, mediaSet, true);
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // The cast requires queryItemsInSet to return an ArrayList; any
                                // other List type would throw ClassCastException here. No empty
                                // check is made before the lock dialog opens.
                                MediaDialogs.showLockMediaDialog(activity, (ArrayList<MediaItem>) items, 1);
                            }
                        });

                    }
                });
                break;
            }
            case R.string.hide_from_list:
                MediaDialogs.showHideVideoListDialog(activity, mediaSet);
                break;
            case R.string.rename:
                MediaDialogs.showRenameFolderDialog(activity, mediaSet);
                break;
            case R.string.video_delete: {
                ActionParams params = new ActionParams();
                params.setSet(mediaSet);
                // The delete dialog takes the set in its params rather than a single item, and it
                // is shown immediately.
                BaseDialog dialog = CommonDialog.newInstanceWithData(1, params);
                dialog.show(activity.getSupportFragmentManager(), null);
                break;
            }
            case R.string.share:
                TaskExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Share passes false as the third query argument, unlike the other cases,
                        // and hands the result to shareAllItems on the main thread.
                        final List<MediaItem> items = MediaDatabase.queryItemsInSet(1, mediaSet, false);
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                UiUtils.shareAllItems(activity, items);
                            }
                        });

                    }
                });
                break;
        }
    }

    @Override
    protected List<PopupItem> loadItems() {
        // The menu always shows these eight entries in this order, whatever the set.
        List<PopupItem> items = new ArrayList<>();
        items.add(PopupItem.create(R.string.play));
        items.add(PopupItem.create(R.string.play_as_audio));
        items.add(PopupItem.create(R.string.hide_from_list));
        items.add(PopupItem.create(R.string.lock_in_private_folder));
        items.add(PopupItem.create(R.string.add_to_list));
        items.add(PopupItem.create(R.string.rename));
        items.add(PopupItem.create(R.string.video_delete));
        items.add(PopupItem.create(R.string.share));
        return items;
    }

}
