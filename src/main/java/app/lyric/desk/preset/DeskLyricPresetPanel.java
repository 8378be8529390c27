/*
 * Shows a horizontal row of fifteen color swatches for the desktop lyric view and applies the one
 * the user picks. Each preset holds two 0–100 positions that pick colors from the
 * DeskLrcController gradients. Tapping a swatch stores its index in MusicPreferences, recolors the
 * LyricView and moves both SeekBars. The stored index is read back only in syncSelectedIndex, so
 * the caller runs it or applySelectedPreset before the checkmark shows the saved choice.
 */
package app.lyric.desk.preset;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.model.lrc.desk.GradientUtil;
import com.prisario.music.model.lrc.desk.TwoColorCircleDrawable;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.SeekBar;

import app.overlay.MusicPreferences;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class DeskLyricPresetPanel {

    /**
     * Built once, when the object is created; list order sets the adapter positions and the index
     * kept in preferences.
     */
    private List<ColorPreset> presets = createPresets();
    private SeekBar lrcProgressBar;
    private SeekBar thumbProgressBar;
    private LyricView lrcView;
    /**
     * -1 means no swatch shows a checkmark, because bind compares each position with this value,
     * until syncSelectedIndex or a tap sets it.
     */
    private int selectedIndex = -1;
    private LinearLayoutManager layoutManager;
    private PresetAdapter adapter;

    public DeskLyricPresetPanel(Context context, RecyclerView presetListView, LyricView lrcView, SeekBar lrcProgressBar, SeekBar thumbProgressBar) {
        this.lrcView = lrcView;
        this.lrcProgressBar = lrcProgressBar;
        this.thumbProgressBar = thumbProgressBar;
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        presetListView.setLayoutManager(layoutManager);
        presetListView.setHasFixedSize(true);
        adapter = new PresetAdapter(LayoutInflater.from(context));
        // Item ids are just positions, which works because nothing in this class adds to or
        // reorders the preset list after construction.
        adapter.setHasStableIds(true);
        presetListView.setAdapter(adapter);
    }

    private List<ColorPreset> createPresets() {
        List<ColorPreset> presets = new ArrayList<>();
        presets.add(new ColorPreset(19, 28));
        presets.add(new ColorPreset(46, 100));
        presets.add(new ColorPreset(52, 10));
        presets.add(new ColorPreset(87, 32));
        presets.add(new ColorPreset(17, 13));
        presets.add(new ColorPreset(33, 4));
        presets.add(new ColorPreset(16, 38));
        presets.add(new ColorPreset(42, 100));
        presets.add(new ColorPreset(70, 100));
        presets.add(new ColorPreset(53, 28));
        presets.add(new ColorPreset(96, 51));
        presets.add(new ColorPreset(32, 37));
        presets.add(new ColorPreset(16, 100));
        presets.add(new ColorPreset(33, 92));
        presets.add(new ColorPreset(84, 12));
        return presets;
    }

    /**
     * Sets the normal and current lyric colors, moves the two SeekBars to the preset's stored
     * positions and tints their thumbs, so the controls match the swatch.
     */
    private void applyPreset(ColorPreset preset) {
        lrcView.setNormalTextColor(preset.textColor);
        lrcView.setCurrentTextColor(preset.thumbColor);
        lrcProgressBar.setProgress(preset.thumbProgress);
        thumbProgressBar.setProgress(preset.lrcProgress);
        lrcProgressBar.setThumbOverlayColor(preset.thumbColor);
        thumbProgressBar.setThumbOverlayColor(preset.textColor);
    }

    /**
     * Reloads the saved index first, so the checkmark and colors come from the same value. An
     * out-of-range index such as -1, or 15 or more, leaves colors and scroll untouched. A valid
     * one is scrolled to offset 0, the list's leading edge.
     */
    public void applySelectedPreset() {
        syncSelectedIndex();
        if (selectedIndex >= 0 && selectedIndex < presets.size()) {
            applyPreset(presets.get(selectedIndex));
            layoutManager.scrollToPositionWithOffset(selectedIndex, 0);
        }
    }

    /**
     * Only updates selectedIndex and rebinds every item to move the checkmark; no colors are
     * applied here.
     */
    public void syncSelectedIndex() {
        selectedIndex = MusicPreferences.getInstance().getDeskLrcPresetColorPosition();
        adapter.notifyDataSetChanged();
    }

    private class PresetAdapter extends RecyclerView.Adapter<PresetViewHolder> {
        private final LayoutInflater inflater;

        public PresetAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public void onBindViewHolder(PresetViewHolder holder, int position) {
            holder.bind(presets.get(position), position);
        }

        @Override
        public PresetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PresetViewHolder(inflater.inflate(R.layout.layout_desk_lrc_preset_color_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return presets.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Keeps the preset and position from the latest bind, so a click on a recycled view acts on
     * what that view currently shows.
     */
    private class PresetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView itemImage;
        private ImageView checkBox;
        private ColorPreset preset;
        private int position;

        public PresetViewHolder(View itemView) {
            super(itemView);
            itemImage = itemView.findViewById(R.id.itemImage);
            checkBox = itemView.findViewById(com.google.android.material.R.id.checkbox);

            itemView.setOnClickListener(this);
        }

        public void bind(ColorPreset preset, int position) {
            this.preset = preset;
            this.position = position;
            itemImage.setImageDrawable(new TwoColorCircleDrawable(preset.thumbColor, preset.textColor));
            checkBox.setVisibility(selectedIndex == position ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            // The field is set before the refresh below so that rebinding shows the new checkmark.
            // The value is saved so that a later syncSelectedIndex returns the same index.
            selectedIndex = position;
            MusicPreferences.getInstance().setDeskLrcPresetColorPosition(position);
            applyPreset(preset);
            // A full refresh is needed because the old swatch must lose its checkmark as well as
            // the new one gaining it.
            adapter.notifyDataSetChanged();
        }
    }

    private class ColorPreset {

        /**
         * Each argument is divided by 100 to give a gradient fraction. For example,
         * ColorPreset(46, 100) takes textColor at 0.46 along NORMAL_COLORS and thumbColor at 1.0
         * along CURRENT_COLORS, and keeps 46 and 100 as the progress values.
         */
        public ColorPreset(int i, int j) {
            lrcProgress = i;
            thumbProgress = j;
            textColor = GradientUtil.interpolateColor(DeskLrcController.NORMAL_COLORS, i / 100f);
            thumbColor = GradientUtil.interpolateColor(DeskLrcController.CURRENT_COLORS, j / 100f);
        }

        public int lrcProgress;
        public int thumbProgress;

        public int textColor;
        public int thumbColor;
    }
}
