/*
 * Shows a dialog with a seek bar for choosing shake sensitivity, starting from the fraction stored
 * in MusicPreferences scaled by the bar's maximum. Plus and minus step the bar by one, reset moves
 * it to half the maximum, and OK turns progress back into a fraction before saving and dismissing.
 * Saving stores the level, pushes it to ShakeDetector and broadcasts a ShakeLevelEvent through
 * AudioController. The number label is refreshed from onProgressChanged.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.activity.base.BaseDialog;
import com.prisario.music.view.SeekBar;
import com.lb.library.DrawableUtils;
import com.lb.library.ViewUtils;

import app.overlay.MusicPreferences;
import app.theme.Theme;
import com.prisario.mediaplayer.player.module.ShakeDetector;

import video.player.mediaplayer.hdvideoplayer.R;

public class ShakeLevelDialog extends BaseDialog
        implements View.OnClickListener, SeekBar.SeekBarListener {

    private TextView levelText;
    private SeekBar seekBar;

    public static ShakeLevelDialog newInstance() {
        return new ShakeLevelDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_shake_level, null);
        levelText = view.findViewById(R.id.shake_level_number);

        seekBar  = view.findViewById(R.id.shake_level_seek);
        seekBar.setOnSeekBarChangeListener(this);

        float current = MusicPreferences.getInstance().getShakeLevel();
        // The stored level is a fraction, so it is scaled to progress and truncated by the cast;
        // with a max of 10, a level of 0.37 becomes 3.
        seekBar.setProgress((int) (current * seekBar.getMax()), false);

        view.findViewById(R.id.shake_level_minus).setOnClickListener(this);
        view.findViewById(R.id.shake_level_plus).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_reset).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_ok:
                // Progress is cast to float before dividing so integer division cannot collapse
                // the result to 0 or 1; progress 7 of 10 saves 0.7.
                applyLevel((float) seekBar.getProgress() / seekBar.getMax());
                dismiss();
                break;
            case R.id.shake_level_plus:
               // Clamped at max so repeated taps stop at the top end, as minus clamps at 0 below.
               seekBar.setProgress(Math.min(seekBar.getMax(), seekBar.getProgress() + 1), false);
                break;
            case R.id.shake_level_minus:
                seekBar.setProgress(Math.max(0, seekBar.getProgress() - 1), false);
                break;
            case R.id.dialog_button_reset:
                // Half of max, truncated by the cast: a max of 9 gives 4.
                seekBar.setProgress((int) (seekBar.getMax() * 0.5f), false);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Progress 0 shows 1, and the top of the bar shows max + 1.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // levels are shown starting at 1
        levelText.setText(String.valueOf(progress + 1));
    }

    /**
     * Preferences are written before the detector and the event, so a listener reading
     * MusicPreferences on the event sees the new value.
     */
    private void applyLevel(float level) {
        MusicPreferences.getInstance().setShakeLevel(level);
        ShakeDetector.getInstance().setSensitivity(level);
        AudioController.getInstance().dispatchEvent(new ShakeLevelEvent());
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // A tagged view of the wrong class is still reported as handled by returning true, so the
        // base class does not theme it either.
        if ("dialogImageThemeButton".equals(tag)) {
            if (view instanceof ImageView) {
                ImageView button = (ImageView) view;
                ImageViewCompat.setImageTintList(button, ColorStateList.valueOf(theme.getThemeColor()));
                ViewUtils.setBackground(view,
                        DrawableUtils.createSelector(0, theme.getSecondaryTextColor()));
            }
            return true;
        } else if ("dialogSeekBar".equals(tag)) {
            if (view instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) view;
                seekBar.setThumbColor(theme.getThemeColor());
                seekBar.setProgressDrawable(
                        DrawableUtils.createProgressDrawable(theme.getSecondaryTextColor(), theme.getThemeColor(), 4));
            }
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    /**
     * Empty marker sent after a new level is applied; it carries no data.
     */
    public static class ShakeLevelEvent {

    }
}
