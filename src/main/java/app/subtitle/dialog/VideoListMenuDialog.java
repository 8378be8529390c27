/*
 * Overflow menu for the video list screen. A viewMode of 0 picks the video-specific edit screen
 * and sort menu and adds a "view as" entry; any other value uses the generic set screen and sort
 * menu. Each choice either starts an activity or opens a follow-up popup at this popup's anchor
 * view.
 */
package app.subtitle.dialog;

import android.content.Intent;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.video.SecuritySettingActivity;
import com.prisario.music.activity.video.VideoEditActivity;
import com.lb.library.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import app.menu.media.MediaSetSortMenu;
import app.overlay.AppConstants;
import app.popup.ListPopup;
import app.popup.PopupItem;

import video.player.mediaplayer.hdvideoplayer.R;

public class VideoListMenuDialog extends ListPopup<BaseActivity> {

    private int viewMode;
    /**
     * Used only to gate the select entry: with zero or fewer items, a toast is shown instead.
     */
    private int itemCount;

    public VideoListMenuDialog(BaseActivity activity, int itemCount, int viewMode) {
        super(activity, false);
        this.itemCount = itemCount;
        this.viewMode = viewMode;
        // Both fields are set before this call, so any item loading it triggers already sees
        // viewMode.
        initContentView();
    }

    @Override
    protected List<PopupItem> loadItems() {
        List<PopupItem> list = new ArrayList<>();
        list.add(PopupItem.create(R.string.main_menu_select));
        list.add(PopupItem.createCheckable(R.string.sort_by));
        // The "view as" entry appears only in viewMode 0.
        if(viewMode == 0)
            list.add(PopupItem.createCheckable(R.string.view_as));

        list.add(PopupItem.create(R.string.security_settings));
        return list;
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        popupWindow.dismiss();
        // The follow-up popup; it stays null for every branch that starts an activity, so nothing
        // is shown after those.
        ListPopup dialog = null;
        switch (item.getId()) {
            case R.string.main_menu_select:
                // With items, viewMode 0 opens VideoEditActivity; any other mode opens
                // ActivityEdit with a MediaSet of id -14 under the extra "set".
                if (itemCount > 0) {
                    if(viewMode == 0) {
                        VideoEditActivity.start(activity, new MediaSet(-14));
                    } else {
                        Intent intent = new Intent(activity, ActivityEdit.class);
                        intent.putExtra("set", new MediaSet(-14));
                        activity.startActivity(intent);
                    }
                } else
                    ToastUtil.show(activity, activity.getResources().getString(R.string.no_media_file_tips));
                return;
            case R.string.sort_by:
                // Chooses the sort menu by view mode, and the generic one is given the same -14
                // set as the select entry.
                dialog = viewMode == 0 ? new VideoSortMenu2(activity)
                        : new MediaSetSortMenu(activity, new MediaSet(-14));
                break;
            case R.string.view_as:
                dialog = new ViewAsMenu(activity, 1);
                break;
            case R.string.security_settings:
                Intent intent = new Intent(activity,SecuritySettingActivity.class);
                // Started for a result, so the activity can tell the reply apart by this request
                // code.
                activity.startActivityForResult(intent, AppConstants.requestCodeSecurity);
                break;
        }
        if (dialog == null) return;
        // Opens at anchorView, so the follow-up popup appears where this menu was anchored.
        dialog.show3(anchorView);
    }
}
