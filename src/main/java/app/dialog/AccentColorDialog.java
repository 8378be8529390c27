/*
 * Shows a five-column grid of preset accent colours with the current theme colour marked, and a
 * colour picker that starts hidden. A preset tap saves the colour through ColorThemeFactory and
 * closes the dialog. The custom item swaps the grid for the picker, and OK then saves the picker's
 * colour.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseDialog;
import com.prisario.music.view.ColorPickerView;

import app.theme.ThemeManager2;
import app.theme.color.ColorThemeFactory;
import app.ui.adapter.AccentColorAdapter;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Picks the accent color: a tap on a preset swatch applies it at once; the custom item opens a
 * color picker whose color is applied with OK.
 */
public class AccentColorDialog extends BaseDialog implements View.OnClickListener,
        AccentColorAdapter.AccentColorListener {

    private RecyclerView colorList;
    private ColorPickerView colorPicker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_accent_color, container, false);
        // The current colour both marks its swatch and seeds the picker, so the picker opens on
        // the colour in use.
        int currentColor = ThemeManager2.getInstance().getCurrentTheme().getThemeColor();
        colorList = view.findViewById(R.id.accent_color_list);
        colorList.setLayoutManager(new GridLayoutManager(getContext(), 5));
        AccentColorAdapter adapter = new AccentColorAdapter(inflater, ColorThemeFactory.ACCENT_COLORS);
        adapter.setListener(this);
        adapter.selectColor(currentColor);
        colorList.setAdapter(adapter);
        colorPicker = view.findViewById(R.id.accent_color_picker);
        colorPicker.setColor(currentColor);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        return view;
    }

    @Override
    public void onColorSelected(int color) {
        ColorThemeFactory.getInstance().setAccentColor(color);
        dismiss();
    }

    @Override
    public void onCustomColorClick() {
        // The picker's visibility is the only record of custom mode, and onClick reads it.
        colorList.setVisibility(View.GONE);
        colorPicker.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // OK saves only while the picker is shown; Cancel, or OK while the grid is shown, just
        // closes.
        if (v.getId() == R.id.dialog_button_ok && colorPicker.getVisibility() == View.VISIBLE) {
            ColorThemeFactory.getInstance().setAccentColor(colorPicker.getColor());
        }
        dismiss();
    }
}
