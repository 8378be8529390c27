/*
 * Builds an overflow menu for a list identified by listType. It always offers shuffle-all, drive
 * mode, equalizer and settings, and adds view-mode and sort entries only for certain list types.
 * The same listType drives loadItems, which decides which entries appear, and onItemSelected,
 * which chooses the sort or view-mode submenu. Each selection dismisses this popup, then starts an
 * activity, starts playback, or opens a follow-up menu at the same anchorView.
 */
package app.menu.media;

import com.prisario.music.activity.ActivityDriveMode;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.SettingActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.mediaplayer.player.module.AudioController;
import com.lb.library.AndroidUtil;

import app.intent.MediaSetUtil;
import app.popup.ListPopup;
import app.popup.PopupItem;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class MainMorePopup extends ListPopup<BaseActivity> {
    /**
     * Numeric list-type code. Only -4, -5, -6 and -8 change which entries appear.
     */
    private int listType;

    public MainMorePopup(BaseActivity activity, int listType) {
        super(activity, false);
        this.listType = listType;
        initContentView();
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        dismiss();
        switch (item.getId()) {
            case R.string.sort_by: {
                // Sort is listed only for -5, -4, -8 and -6, and each of those values opens its
                // own sort menu at the original anchor.
                if (listType == -5) {
                    new SongSortMenu(activity).show3(anchorView);
                } else if (listType == -4) {
                    new ArtistSortMenu(activity).show3(anchorView);
                } else if (listType == -8) {
                    new GenreSortMenu(activity).show3(anchorView);
                } else if (listType == -6) {
                    new FolderSortMenu(activity).show3(anchorView);
                }
                break;
            }
            case R.string.video_left_menu_setting: {
                AndroidUtil.start(activity, SettingActivity.class);
                break;
            }
            case R.string.equalizer: {
                AndroidUtil.start(activity, ActivityEqualizer.class);
                break;
            }
            case R.string.view_as: {
                // The view-mode menu receives the same listType. This entry is listed only for -5,
                // -4 and -8.
                new ViewModeMenu(activity, listType).show3(anchorView);
                break;
            }
            case R.string.shuffle_all: {
                // Builds a fresh songs set and hands it to the shared AudioController with a null
                // second argument.
                AudioController.getInstance().playSet(MediaSetUtil.createSongsSet(activity, 0), null);
                break;
            }
            case R.string.drive_mode: {
                ActivityDriveMode.start(activity);
                break;
            }
        }
    }

    @Override
    protected List<PopupItem> loadItems() {
        List<PopupItem> items = new ArrayList<>();
        items.add(PopupItem.create(R.string.shuffle_all));

        // view_as and sort_by are created as checkable items. Type -6 gets sort but not view.
        if (listType == -5 || listType == -4 || listType == -8) {
            items.add(PopupItem.createCheckable(R.string.view_as));
        }
        if (listType == -5 || listType == -4 || listType == -8 || listType == -6) {
            items.add(PopupItem.createCheckable(R.string.sort_by));
        }
        items.add(PopupItem.create(R.string.drive_mode));
        items.add(PopupItem.create(R.string.equalizer));
        items.add(PopupItem.create(R.string.video_left_menu_setting));
        return items;
    }
}
