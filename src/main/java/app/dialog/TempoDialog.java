/*
 * Shows two seek bars, pitch with 24 steps and speed with the layout's max, and keeps them in step
 * with playback parameters reported through AudioController. The bars are seeded once from
 * PlaybackParamUtil.currentParams(), and the dialog listens for events from view creation until
 * onDestroyView. User drags turn progress into a 0 to 1 ratio, map it through PlaybackParamUtil
 * and send it to AudioController. Changes not made by the user only refresh the labels from
 * MusicPreferences. The refresh buttons send 1.0, and Cancel dismisses.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.activity.base.ActivityPage;
import com.prisario.music.activity.base.BaseDialog;
import com.prisario.music.view.SeekBar;

import app.overlay.MusicPreferences;
import app.theme.Theme;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.player.module.PlaybackParamUtil;

import video.player.mediaplayer.hdvideoplayer.R;

public class TempoDialog extends BaseDialog
        implements SeekBar.SeekBarListener, View.OnClickListener, ActivityPage {

    private SeekBar pitchSeek;
    private SeekBar speedSeek;
    private TextView pitchText;
    private TextView speedText;

    @Override
    public boolean applyTheme(Theme theme, Object skinTag, View view) {
        // The tag must be non-null because equals is called on it, and a "seekbar" tag must sit on
        // this SeekBar type or the cast fails.
        if (skinTag.equals("seekbar")) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setThumbColor(theme.getThemeColor());
            // Returning true marks the view as handled, so the base applyTheme is skipped.
            return true;
        }
        if (skinTag.equals("linear")) {
            // translucent black on light themes, translucent white otherwise
            view.setBackgroundColor(theme.isLightTheme()
                            ? 436207616
                            : 452984831);
            return true;
        }
        return super.applyTheme(theme, skinTag, view);
    }

    @Override
    public void onThemeChanged(Theme theme) {

    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tempo, null);

        pitchText = view.findViewById(R.id.popup_text_pitch);
        speedText = view.findViewById(R.id.popup_text_speed);

        pitchSeek = view.findViewById(R.id.popup_seek_pitch);
        // Pitch has 24 steps, so progress 12 gives a ratio of 0.5.
        pitchSeek.setMax(24);
        pitchSeek.setOnSeekBarChangeListener(this);

        speedSeek = view.findViewById(R.id.popup_seek_speed);
        speedSeek.setOnSeekBarChangeListener(this);

        view.findViewById(R.id.popup_refresh_pitch).setOnClickListener(this);
        view.findViewById(R.id.popup_refresh_speed).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);

        // Seeding before registering shows the current values at once instead of waiting for the
        // next event.
        onEvent(PlaybackParamUtil.currentParams());
        AudioController.getInstance().addListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AudioController.getInstance().removeListener(this);
    }

    @Override
    public void onEvent(Object data) {
        if (data instanceof PlaybackParamUtil.PlaybackParams2) {
            PlaybackParamUtil.PlaybackParams2 playbackParams = (PlaybackParamUtil.PlaybackParams2) data;
            // Skipped while the bar is pressed so incoming updates do not fight a drag; values are
            // fractions scaled by max, so a pitch of 0.5 on max 24 gives 12.
            if (playbackParams.isSpeedEnabled() && !speedSeek.isPressed()) {
                speedSeek.setProgress((int) (playbackParams.getSpeed() * speedSeek.getMax()));
            }
            if (playbackParams.isPitchEnabled() && !pitchSeek.isPressed()) {
                pitchSeek.setProgress((int) (playbackParams.getPitch() * pitchSeek.getMax()));
            }
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
        // The float cast keeps the ratio fractional; integer division would give only 0 or 1.
        float progressRatio = (float) progress / seekBar.getMax();
        if (seekBar.getId() == R.id.popup_seek_pitch) { // pitch
            if (isFromUser) {
                pitchText.setText(activity.getString(R.string.equalizer_pitch)
                                + ": " + PlaybackParamUtil.semitoneText(progressRatio));
                AudioController.getInstance().setSpeed(0,
                        PlaybackParamUtil.semitoneToRatio(progressRatio), true);
                // The saved display value is what the non-user branch shows later, so event-driven
                // refreshes show the same pitch text.
                MusicPreferences.getInstance().setPlayPitchDisplayValue(
                        PlaybackParamUtil.progressToSemitone(progressRatio));
            } else {
                // Changes from onEvent land here and are not sent back to the player; they only
                // show the stored display value.
                pitchText.setText(activity.getString(R.string.equalizer_pitch)
                        + ": " + MusicPreferences.getInstance().getPlayPitchDisplayValue());
            }
        } else { // speed
            if (isFromUser) {
                speedText.setText(activity.getString(R.string.equalizer_speed)
                                + ": " + PlaybackParamUtil.speedText(progressRatio) + " x");
                AudioController.getInstance().setPitch(0,
                        PlaybackParamUtil.progressToRate(progressRatio), true);
            } else {
                speedText.setText(activity.getString(R.string.equalizer_speed) + ": "
                        + MusicPreferences.getInstance().getPlaySpeed() + " x");
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                dismiss();
                break;
            case R.id.popup_refresh_pitch:
                // The stored display value is cleared along with sending 1.0, so the label the
                // non-user branch reads matches the reset.
                MusicPreferences.getInstance().setPlayPitchDisplayValue(0);
                AudioController.getInstance().setSpeed(0, 1.0f, true);
                break;
            case R.id.popup_refresh_speed:
                AudioController.getInstance().setPitch(0, 1.0f, true);
                break;
        }
    }
}
