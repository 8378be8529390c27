/*
 * Lets the user pick which of six library categories show a shuffle button, in a RecyclerView
 * whose rows toggle a selected flag on their ShuffleItem. Each item's starting flag is read from
 * MusicPreferences by its type. Across instance-state saves the item list is stored in SharedPrefs
 * and reused only if it still has six entries. Pressing OK writes back just the items whose flag
 * differs from the stored value. If any changed, it sets the overall show flag to whether at least
 * one item is selected and broadcasts a ShuffleSettingEvent.
 */
package app.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.activity.base.BaseDialog;
import com.lb.library.ScreenUtils;
import com.lb.library.DensityUtils;
import com.lb.library.SharedPrefs;

import app.overlay.MusicPreferences;
import app.theme.ThemeManager2;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class ShuffleSettingDialog extends BaseDialog
        implements View.OnClickListener {

    private ShuffleItemAdapter adapter;

    public static ShuffleSettingDialog newInstance() {
        return new ShuffleSettingDialog();
    }

    @Override
    protected int getDialogHeight(Configuration newConfig) {
        // Landscape keeps the base height.
        if (ScreenUtils.isLandscape(activity)) {
            return super.getDialogHeight(newConfig);
        }
        // Estimated content is six 68 dp rows plus 20 sp plus 20 px.
        int mainContentHeight = DensityUtils.dp2px(activity, 68 * 6) + DensityUtils.sp2px(activity, 20)
                + 20;
        // Capped at two thirds of the screen; multiplying before dividing keeps integer precision,
        // e.g. 1000 * 2 / 3 = 666 px.
        if (mainContentHeight > ScreenUtils.getScreenHeight(activity) * 2 / 3) {
            return ScreenUtils.getScreenHeight(activity) * 2 / 3;
        }
        return super.getDialogHeight(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_shuffle_setting, null);
        RecyclerView recyclerView = view.findViewById(R.id.shuffle_setting_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter = new ShuffleItemAdapter(inflater,
                loadItems(savedInstanceState)));

        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list goes into SharedPrefs under a fixed key rather than into the Bundle, and
        // loadItems reads it back only when a saved Bundle exists.
        SharedPrefs.put("DialogShuffleSettingItems", adapter.items);
    }

    private List<ShuffleItem> loadItems(Bundle savedInstanceState) {
        // A fresh open with a null Bundle ignores any stored list and rebuilds the items from
        // current preferences.
        List<ShuffleItem> items = savedInstanceState != null
                ? (List<ShuffleItem>) SharedPrefs.get("DialogShuffleSettingItems", true) : null;
        // A stored list of any other size is discarded and the six defaults are rebuilt.
        if (items != null && items.size() == 6) {
            return items;
        }
        items = new ArrayList<>(6);
        // Each constructor reads the current preference for its type, so these rows start in their
        // saved state.
        items.add(new ShuffleItem(R.string.playlists, 1));
        items.add(new ShuffleItem(R.string.tracks, -1));
        items.add(new ShuffleItem(R.string.albums, -5));
        items.add(new ShuffleItem(R.string.artists, -4));
        items.add(new ShuffleItem(R.string.genres, -8));
        items.add(new ShuffleItem(R.string.folders, -6));
        return items;
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dialog_button_ok) {
            dismiss();
            // Row taps change only adapter.items until this save; closing the dialog any other way
            // discards them.
            saveSettings();
        }
    }

    /**
     * Only items that differ from the stored value are written, while showCount counts every
     * selected item, changed or not. For example, with playlists switched off and tracks still on,
     * one write is made, showCount is 1, the overall flag stays true and an event fires. With no
     * toggles, nothing is written and no event is sent.
     */
    private void saveSettings() {
        boolean edited = false;
        int showCount = 0;
        for (ShuffleItem item : adapter.items) {
            if (item.selected != MusicPreferences.getInstance().isShowShuffleButton(item.type)) {
                if (!edited) {
                    edited = true;
                }
                MusicPreferences.getInstance().setShowShuffleButtonAt(item.type, item.selected);
            }
            if(item.selected) {
                showCount++;
            }
        }
        if(edited) {
            MusicPreferences.getInstance().setShowShuffleButton(showCount > 0);
            AudioController.getInstance().dispatchEvent(new ShuffleSettingEvent());

        }
    }

    private class ShuffleItemAdapter extends RecyclerView.Adapter<ShuffleItemHolder> {
        LayoutInflater inflater;
        List<ShuffleItem> items;

        ShuffleItemAdapter(LayoutInflater inflater, List<ShuffleItem> items) {
            this.items = items;
            this.inflater = inflater;
        }

        @Override
        public void onBindViewHolder(ShuffleItemHolder holder, int position) {
            // The theme is applied on each bind, with this dialog handling the tagged views in the
            // row.
            ThemeManager2.getInstance().applyTheme(holder.itemView,
                    ShuffleSettingDialog.this);
            holder.bind(items.get(position));
        }

        @Override
        public ShuffleItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ShuffleItemHolder(inflater.inflate(
                    R.layout.dialog_shuffle_setting_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Mutable row model: selected starts from preferences, is flipped by the holder and is read by
     * saveSettings.
     */
    private static class ShuffleItem {
        int labelRes;
        boolean selected;
        int type;

        public ShuffleItem(int labelRes, int type) {
            this.labelRes = labelRes;
            this.type = type;
            this.selected = MusicPreferences.getInstance().isShowShuffleButton(type);
        }
    }

    private class ShuffleItemHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        ImageView icon;
        ShuffleItem item;
        TextView label;

        ShuffleItemHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.shuffle_setting_item_image);
            label = itemView.findViewById(R.id.shuffle_setting_item_text);
            itemView.setOnClickListener(this);
        }

        void bind(ShuffleItem item) {
            this.item = item;
            label.setText(item.labelRes);
            icon.setSelected(item.selected);
        }

        @Override
        public void onClick(View v) {
            // The new state comes from the icon and is mirrored into the model, so it survives
            // rebinding and is what saveSettings reads.
            final boolean selected = !icon.isSelected();
            icon.setSelected(selected);
            item.selected = selected;

        }
    }


    /**
     * Empty marker sent only when at least one shuffle setting changed.
     */
    public static class ShuffleSettingEvent {

    }
}
