/*
 * Builds and handles the delete confirmation for a single item, a list of items or every item of a
 * media set. The dialog's extra layout and its icon view choose the confirm path. With the layout
 * shown and the icon not selected, only the database records are deleted. Otherwise the items go
 * through a per-item operation batch, or to MediaHider when the first item has category 1. Both
 * local paths end with a toast, removal of the items from the audio controller and an update of
 * the calling activity chosen by its type.
 */
package app.media.dialog.action;

import android.app.Activity;
import android.content.Context;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.video.VideoFolderEditActivity;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.lb.library.ListUtil;
import com.lb.library.MainHandler;
import com.lb.library.ToastUtil;

import app.media.playlist.BackgroundExecutor;
import app.media.playlist.MediaDatabase;
import app.common.file.operation.OperationData;
import app.common.file.operation.OperationBatch;
import app.common.file.operation.OperationResult;
import app.common.file.operation.ItemOperationListener;
import app.video.hide.MediaHider;
import app.lyric.browse.LyricTasks;
import app.lyric.browse.MediaItemSource;

import java.util.Arrays;
import java.util.List;

import app.dialog.CommonDialog;
import video.player.mediaplayer.hdvideoplayer.R;

public class DeleteAction extends DialogAction {
    public DeleteAction(ActionParams actionParams) {
        super(actionParams);
    }

    /**
     * Runs the items as a batch through LyricTasks.loadMediaLyrics. As each item finishes, its
     * source type is set to 2 when the reported flag is true and to 0 otherwise, and its record is
     * then deleted on its own. Unlike deleteMediaItems, this path shows no waiting dialog and does
     * not call refreshLibrary.
     */
    private void deleteFilesWithPrompt(final Activity activity, final List<MediaItem> list) {
        LyricTasks.loadMediaLyrics(list, new ItemOperationListener() {
            @Override
            public void onItemDone(Context context, OperationResult<? extends OperationData> operationResult, boolean z) {
                super.onItemDone(context, operationResult, z);
                MediaItem mediaItem = ((MediaItemSource) operationResult.getData()).getMediaItem();
                mediaItem.setSourceType(z ? 2 : 0);
                MediaDatabase.deleteMediaItems(Arrays.asList(mediaItem));
            }
        }, new OperationBatch.OperationFinishedListener() {
            @Override
            public void onFinished(List<OperationResult<? extends OperationData>> list2, int i) {
                ToastUtil.show(activity, R.string.delete_success);
                AudioController.getInstance().removeItems(list);
                Object obj = activity;
                if (obj instanceof ActivityEdit) {
                    ((ActivityEdit) obj).resetSelection();
                } else if (obj instanceof VideoPlayActivity) {
                    ((VideoPlayActivity) obj).finish();
                } else if (obj instanceof VideoFolderEditActivity) {
                    ((VideoFolderEditActivity) obj).clearSelection();
                }
            }
        });
    }

    /**
     * Source types are reset to 0 on the calling thread before the background delete. The
     * follow-up work is posted back to the main thread.
     */
    private void deleteMediaItems(final Activity activity, final List<MediaItem> list) {
        showWaiting(activity);
        for (MediaItem mediaItem : list) {
            mediaItem.setSourceType(0);
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                MediaDatabase.deleteMediaItems(list);
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLibrary();
                        ToastUtil.show(activity, R.string.delete_success);
                        AudioController.getInstance().removeItems(list);
                        Object obj = activity;
                        if (obj instanceof ActivityEdit) {
                            ((ActivityEdit) obj).resetSelection();
                        } else if (obj instanceof VideoPlayActivity) {
                            ((VideoPlayActivity) obj).finish();
                        } else if (obj instanceof VideoFolderEditActivity) {
                            ((VideoFolderEditActivity) obj).clearSelection();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void setupDialog(CommonDialog commonDialog) {
        int i;
        String string;
        Context context = commonDialog.getActivity();
        // A single item takes precedence over the set and the list; its extra layout is shown only
        // when that item is not flagged.
        if (this.params.getItem() != null) {
            commonDialog.setExtraLayoutVisible(!this.params.getItem().isFlagged());
            string = context.getString(R.string.delete_file_tip, this.params.getItem().getTitle());
            commonDialog.setMessage(string);
        } else if (this.params.getSet() == null) {
            // This branch is reached with neither an item nor a set, so the list must be non-null.
            // An empty list keeps the layout visible and uses category 0, which picks the
            // delete_musics message. Otherwise the first item's category and flag decide for the
            // whole list.
            List<MediaItem> items = this.params.getItems();
            commonDialog.setExtraLayoutVisible(true);
            if (!items.isEmpty()) {
                i = items.get(0).getCategory();
                commonDialog.setExtraLayoutVisible(!items.get(0).isFlagged());
            } else {
                i = 0;
            }
            commonDialog.setMessageRes(i == 0 ? R.string.delete_musics : R.string.delete_video);
        } else {
            commonDialog.setExtraLayoutVisible(true);
            // Set type 0 picks the album message; any other type picks the video folder message.
            string = context.getString(this.params.getSet().getType() == 0 ? R.string.dlg_delete_album_tip : R.string.delete_video_folder_message, this.params.getSet().getName());
            commonDialog.setMessage(string);
        }
        commonDialog.setTitleRes(R.string.video_delete);
        commonDialog.setOkTextRes(R.string.video_delete);
    }

    @Override
    public void onDismiss(CommonDialog commonDialog) {
    }

    @Override
    public void onConfirm(CommonDialog commonDialog) {
        commonDialog.dismiss();
        // When a list of sets is present, confirming only closes the dialog.
        if (this.params.getSets() != null) {
            return;
        }
        // The list is built with the same precedence as in setupDialog: the single item first,
        // then every item queried from the set, then the given list.
        List<MediaItem> arrayList = this.params.getItem() != null ? ListUtil.asList(this.params.getItem()) : this.params.getSet() != null ? MediaDatabase.queryItemsInSet(this.params.getSet().getType(), this.params.getSet(), false) : this.params.getItems();
        boolean z = true;
        // For example, a visible layout with an unselected icon keeps true and gives a
        // records-only delete. A hidden layout, such as for a flagged single item, or a selected
        // icon gives false.
        if (!commonDialog.isExtraLayoutVisible() || commonDialog.getIconView().isSelected()) {
            z = false;
        }
        if (z) {
            deleteMediaItems(commonDialog.getActivity(), arrayList);
        } else {
            if (!arrayList.isEmpty() && arrayList.get(0).getCategory() == 1) {
                MediaHider.deleteMedia(commonDialog.getActivity(), arrayList, 1, arrayList.get(0).isFlagged(), true);
                return;
            }
            deleteFilesWithPrompt(commonDialog.getActivity(), arrayList);
        }
    }
}
