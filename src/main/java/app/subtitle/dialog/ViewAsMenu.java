/*
 * Lets the user pick list, grid or full-title display for video screens, with the current choice
 * read from the display style in PlayerPrefs (0 grid, 1 list, 2 full title). The full-title option
 * is left out when type is 0. Picking a different style saves it and posts a LayoutModeEvent
 * carrying 1 and the new style, while picking the current one only closes the popup.
 */
package app.subtitle.dialog;

import com.prisario.music.activity.base.BaseActivity;

import app.equalizer.model.LayoutModeEvent;
import app.event.EventBus;
import app.overlay.PlayerPrefs;
import app.popup.ListPopup;
import app.popup.PopupItem;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class ViewAsMenu extends ListPopup<BaseActivity> {
    /**
     * Caller's screen kind; 0 hides the full-title option.
     */
    private int type = -1;

    ViewAsMenu(BaseActivity activity, int type) {
        super(activity, false);
        this.type = type;
        initContentView();
    }

    @Override
    protected List<PopupItem> loadItems() {
        int displayStyle = PlayerPrefs.getInstance().getDisplayStyle();
        List<PopupItem> items = new ArrayList<>();
        items.add(PopupItem.createDivider(R.string.view_as));
        // Grid is listed second but is the checked entry for style 0, and list is checked for
        // style 1.
        switch (displayStyle) {
            case 0:
                items.add(PopupItem.create(R.string.view_as_list));
                items.add(PopupItem.createChecked(R.string.view_as_grid, true));
                if (this.type != 0) {
                    items.add(PopupItem.create(R.string.view_as_full_title));
                }
                return items;
            case 1:
                items.add(PopupItem.createChecked(R.string.view_as_list, true));
                items.add(PopupItem.create(R.string.view_as_grid));
                if (this.type != 0) {
                    items.add(PopupItem.create(R.string.view_as_full_title));
                }
                return items;
            case 2:
                // With style 2 and type 0 there is no full-title entry to check, so list is shown
                // checked instead.
                if (this.type == 0) {
                    items.add(PopupItem.createChecked(R.string.view_as_list, true));
                    items.add(PopupItem.create(R.string.view_as_grid));
                } else {
                    items.add(PopupItem.create(R.string.view_as_list));
                    items.add(PopupItem.create(R.string.view_as_grid));
                    items.add(PopupItem.createChecked(R.string.view_as_full_title, true));
                }
            // Case 2 falls through to here to return its items; any other stored style yields only
            // the header.
            default:
                return items;
        }
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        popupWindow.dismiss();
        // Read before the switch so that reselecting the current style skips both the save and the
        // event.
        int displayStyle = PlayerPrefs.getInstance().getDisplayStyle();
        switch (item.getId()) {
            case R.string.view_as_list:
                if (displayStyle != 1) {
                    PlayerPrefs.getInstance().setDisplayStyle(1);
                    // The event is posted after the save, with 1 first and the new style second.
                    EventBus.getInstance().post(new LayoutModeEvent(1, 1));
                }
                break;
            case R.string.view_as_grid:
                if (displayStyle != 0) {
                    PlayerPrefs.getInstance().setDisplayStyle(0);
                    EventBus.getInstance().post(new LayoutModeEvent(1, 0));
                }
                break;
            case R.string.view_as_full_title:
                if (displayStyle != 2) {
                    PlayerPrefs.getInstance().setDisplayStyle(2);
                    EventBus.getInstance().post(new LayoutModeEvent(1, 2));
                    break;
                }
                break;
        }
    }
}
