/*
 * Popup that switches one page between list and grid layout, keyed by the view key it was built
 * with. A choice is saved as 0 for list or 1 for grid, and the open local audio page is told to
 * refresh that key.
 */
package app.menu.media;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.fragment.LocalAudioFragment;
import com.prisario.music.activity.video.MainActivity;

import java.util.ArrayList;
import java.util.List;

import app.overlay.MusicPreferences;
import app.popup.EndAlignedPopup;
import app.popup.PopupItem;

import video.player.mediaplayer.hdvideoplayer.R;

public class ViewModeMenu extends EndAlignedPopup<BaseActivity> {
    private int viewKey;

    /**
     * Package-private, so only classes in this package open it; the key selects which page's mode
     * is read and written.
     */
    ViewModeMenu(BaseActivity baseActivity, int i) {
        super(baseActivity, false);
        this.viewKey = i;
        initContentView();
    }

    private void applyViewMode(int i) {
        MusicPreferences.getInstance().setViewAs(this.viewKey, i);
        // The host activity must be the main activity and its content fragment the local audio
        // fragment, or the casts throw; a null fragment just skips the refresh after saving.
        LocalAudioFragment localAudioFragment = (LocalAudioFragment) ((MainActivity) this.activity).getContentFragment();
        if (localAudioFragment != null) {
            localAudioFragment.notifyCurrentPage(this.viewKey, i);
        }
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        dismiss();
        switch (item.getId()) {
            case R.string.view_as_grid:
                applyViewMode(1);
                return;
            case R.string.view_as_list:
                applyViewMode(0);
                return;
            default:
                return;
        }
    }

    @Override
    protected List<PopupItem> loadItems() {
        int viewAs = MusicPreferences.getInstance().getViewAs(this.viewKey);
        ArrayList<PopupItem> arrayList = new ArrayList<>();
        arrayList.add(PopupItem.createDivider(R.string.view_as));
        // A stored value other than 0 or 1 leaves both entries unchecked.
        arrayList.add(PopupItem.createChecked(R.string.view_as_list, viewAs == 0));
        arrayList.add(PopupItem.createChecked(R.string.view_as_grid, viewAs == 1));
        return arrayList;
    }
}
