/*
 * Builds the header shown above the effect-group list and links its controls to the shared
 * equalizer and audio singletons. The constructor inflates the layout and wires three controls: a
 * select box that switches group effects on or off, a volume seek bar tied to AudioHelper, and a
 * boost toggle shown only when loudness is supported. It then applies the current theme. bindGroup
 * later refreshes the name and selected state from an EffectGroupHolder. syncVolume pulls a volume
 * changed elsewhere back into the seek bar.
 */
package com.prisario.music.activity.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.equalizer.AudioSessionHolder;
import com.prisario.mediaplayer.equalizer.Equalizer2;
import com.prisario.mediaplayer.equalizer.LoudnessController;
import com.prisario.mediaplayer.equalizer.effect.EffectGroup;
import com.prisario.mediaplayer.equalizer.effect.EffectGroupHolder;
import com.prisario.mediaplayer.player.module.AudioHelper;
import com.prisario.music.activity.ActivityEffectGroup;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;
import com.lb.library.StatusBarUtil;

import app.theme.ThemeManager2;

import video.player.mediaplayer.hdvideoplayer.R;

public class EffectGroupHeader {
    private View headerView;
    private TextView groupName;
    private SelectBox selectBox;
    private SeekBar volumeSeek;
    private ActivityEffectGroup activity;

    public EffectGroupHeader(ActivityEffectGroup activity, RecyclerView recyclerView) {
        this.activity = activity;
        // Inflating with the RecyclerView as parent but attachToRoot false gives the header layout
        // params for that list without adding it, so getHeaderView() can hand it over to be
        // placed.
        headerView = activity.getLayoutInflater().inflate(R.layout.activity_effect_group_header, recyclerView, false);
        // Sizes the status bar spacer so the header content starts below the system status bar.
        StatusBarUtil.fitStatusBarSpace(headerView.findViewById(R.id.status_bar_space));
        groupName = (TextView) headerView.findViewById(R.id.effect_group_name);
        selectBox = (SelectBox) headerView.findViewById(R.id.effect_group_select);
        selectBox.setOnSelectChangedListener(new SelectBox.OnSelectChangedListener() {
            @Override
            public void onSelectChanged(SelectBox view, boolean byUser, boolean selected) {
                // Only a change made by the user is passed on.
                if (byUser) {
                    Equalizer2.getInstance().setGroupEffectEnabled(selected, true);
                }
            }
        });

        volumeSeek = (SeekBar) headerView.findViewById(R.id.effect_group_volume_seek);
        // The maximum comes from AudioHelper's volume range and is set before the progress, so the
        // thumb starts at the current volume within that range.
        volumeSeek.setMax(AudioHelper.getInstance().getMaxVolume());
        volumeSeek.setProgress(AudioHelper.getInstance().getVolume());
        volumeSeek.setOnSeekBarChangeListener(new SeekBar.SeekBarListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Hands touch interception back to the list once the drag ends.
                recyclerView.requestDisallowInterceptTouchEvent(false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While the thumb is held, the RecyclerView may not intercept touches, so a
                // slightly vertical drag moves the volume instead of scrolling the list.
                recyclerView.requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user set the volume, so setProgress calls from syncVolume do
                // not loop back into AudioHelper.
                if (fromUser) {
                    AudioHelper.getInstance().setVolume(progress);
                }
            }
        });

        View boostView = headerView.findViewById(R.id.effect_group_boost);
        if (!LoudnessController.supported) {
            boostView.setVisibility(View.GONE);
        } else {
            boostView.setSelected(Equalizer2.getInstance().isBoostEnabled());
            boostView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view's selected flag is the toggle state: it is flipped first and then
                    // pushed to Equalizer2.
                    v.setSelected(!v.isSelected());
                    Equalizer2.getInstance().setBoostEnabled(v.isSelected(), true);
                    // Enabling boost while its level is below 0.3 lifts the level to 0.3, e.g. a
                    // stored 0.1 becomes 0.3 while 0.5 is kept; turning boost off leaves the level
                    // unchanged.
                    if (v.isSelected() && Equalizer2.getInstance().getBoost() < 0.3f) {
                        Equalizer2.getInstance().setBoost(0.3f, true);
                    }
                }
            });
        }

        TextView tip1View = headerView.findViewById(R.id.effect_group_tip_1);
        // Adds " : " after each tip label's existing text, once per header.
        tip1View.append(" : ");
        TextView tip2View = headerView.findViewById(R.id.effect_group_tip_2);
        tip2View.append(" : ");

        ThemeManager2.getInstance().applyTheme(headerView, activity);
    }

    public View getHeaderView() {
        return headerView;
    }

    public void bindGroup(EffectGroupHolder holder) {
        EffectGroup effectGroup = holder.getEffectGroup();
        // An id of -1 means the holder has no saved group: a new group is created for the current
        // audio session, its name is shown, and both name and box are drawn unselected.
        if (effectGroup.getId() == -1) {
            effectGroup = EffectGroup.create(AudioSessionHolder.getSessionId(), true);
            groupName.setText(effectGroup.getName2(activity));
            groupName.setSelected(false);
            selectBox.setSelected(false);
        } else {
            groupName.setText(effectGroup.getName2(activity));
            selectBox.setSelected(true);
            groupName.setSelected(true);
        }
    }

    public void syncVolume() {
        // A refresh is skipped while the user holds the seek bar, so the thumb does not jump under
        // the finger.
        if (volumeSeek.isPressed()) {
            return;
        }
        volumeSeek.setProgress(AudioHelper.getInstance().getVolume());
    }

}
