/*
 * Shows a five-band equalizer screen whose sliders, toggle and preset picker read and write a
 * shared EQUtils instance and an EffectDao list of presets. onCreate picks themed drawables from
 * the current skin color, then loads the presets, the saved preset position and the maximum band
 * level before building the views. Slider positions map band levels onto 0..2*max, and a
 * "fromUser" flag from VerticalSeekBar decides whether a progress change is pushed to the
 * equalizer or only comes from applying a preset. Moving a band by hand switches the selection to
 * preset 0, and the config is saved when the drag ends.
 */
package com.prisario.videoplayer.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.prisario.videoplayer.activity.base.BaseActivity;
import com.prisario.videoplayer.activity.dialog.DialogEqualizer;
import com.prisario.videoplayer.entity.Effect;
import com.prisario.videoplayer.mode.ColorManager;
import com.prisario.videoplayer.mode.equalizer.EQUtils;
import com.prisario.videoplayer.mode.equalizer.EffectDao;
import com.prisario.videoplayer.mode.equalizer.VerticalSeekBar;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class EqualizerActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener,VerticalSeekBar.FromUserListener{
	private VerticalSeekBar bars[];
	private TextView[] effectDesTvs;
	private TextView spEffect;
	private ToggleButton tb;
	private EffectDao dao;
	/**
	 * Loaded once in initPreference; preset positions from the dialog and from preferences index
	 * into this list.
	 */
	private final List<Effect> mEffectList = new ArrayList<Effect>();
	private int currItemPosition;
	private ImageView btnBack;
	
	private int[] barIds = {R.id.bar1,R.id.bar2,R.id.bar3,R.id.bar4,R.id.bar5};
	private int[] tvDesIds = {R.id.effect_tv_des1,R.id.effect_tv_des2,R.id.effect_tv_des3,R.id.effect_tv_des4,R.id.effect_tv_des5};
	private int toggleDrawable;
	private int seekbarDrawable;
	private int thumbDrawable;
	private int[] toggles = {R.drawable.equalizer_toggle_selector_01, R.drawable.equalizer_toggle_selector_02, 
							 R.drawable.equalizer_toggle_selector_03, R.drawable.equalizer_toggle_selector_04, 
							 R.drawable.equalizer_toggle_selector_05, R.drawable.equalizer_toggle_selector_06};
	private int[] seekbars = {R.drawable.equalizer_seekbar_progress_01, R.drawable.equalizer_seekbar_progress_02, 
							  R.drawable.equalizer_seekbar_progress_03, R.drawable.equalizer_seekbar_progress_04, 
							  R.drawable.equalizer_seekbar_progress_05, R.drawable.equalizer_seekbar_progress_06};
	private int[] barthumbs = {R.drawable.bar_thumb_01,R.drawable.bar_thumb_02,R.drawable.bar_thumb_03,
			               R.drawable.bar_thumb_04,R.drawable.bar_thumb_05,R.drawable.bar_thumb_06};
	private short maxEQLevel = 0;
	private View floatView;
	private boolean fromUser = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_equalizer);
		// The toggles, seekbars and barthumbs arrays run parallel to the skin color array: index i
		// of the current color picks entry i of each.
		int[] arrColor = ColorManager.getInstance().getSkinColor();
		for(int i = 0; i < arrColor.length; i++){
			if(arrColor[i] == ColorManager.getInstance().getCurrentColor() ){
				toggleDrawable = toggles[i];
				seekbarDrawable = seekbars[i];
				thumbDrawable = barthumbs[i];
				break;
			}
		}
		// Any exception while loading or building views is only printed, which leaves the screen
		// partly set up.
		try {
			initPreference();
			setupView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    private void initPreference() {
    	dao = new EffectDao(getApplicationContext());
    	mEffectList.addAll(dao.getAllList());	
    	currItemPosition = EQUtils.getInstance().sp.getEffectSpinnerPosition();
    	// Falls back to the first preset when the saved position is out of range, e.g. saved 7
    	// with 5 presets gives 0.
    	currItemPosition = currItemPosition < mEffectList.size()?currItemPosition:0;
    	// Element 1 of the band level range is the upper bound, used below as both the slider
    	// offset and the scale for the dB labels.
    	maxEQLevel = EQUtils.getInstance().eq.getBandLevelRange()[1];
    }
	private void setupView() {
		btnBack = (ImageView) findViewById(R.id.equize_btn_back);
		btnBack.setOnClickListener(this);
		
		tb = (ToggleButton) findViewById(R.id.equize_toggle);
		tb.setBackgroundDrawable(getResources().getDrawable(toggleDrawable));
		// The listener is removed while the saved state is applied, so setup does not call
		// onCheckedChanged and re-enable the equalizer.
		tb.setOnCheckedChangeListener(null);
		tb.setChecked(EQUtils.getInstance().sp.getEffectEnabled());
		tb.setOnCheckedChangeListener(this);
		effectDesTvs = new TextView[tvDesIds.length];
		for(int i = 0; i < tvDesIds.length; i++){
			effectDesTvs[i] = (TextView) findViewById(tvDesIds[i]);
		}
		spEffect = (TextView) findViewById(R.id.equize_sp_effect);
		spEffect.setText(mEffectList.get(currItemPosition).name);
		findViewById(R.id.buttonquedingandshoudong).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				showEffectListDialog();
				
			}
		});

		bars = new VerticalSeekBar[5];
		for (int i = 0; i < bars.length; i++) {
			bars[i] = (VerticalSeekBar) findViewById(barIds[i]);
			bars[i].setProgressDrawable(getResources().getDrawable(seekbarDrawable));
			bars[i].setThumb(getResources().getDrawable(thumbDrawable));
			// The slider covers -max..+max shifted by max: with max 1500 the bar runs 0..3000, and
			// level 0 sits at 1500.
			bars[i].setMax(maxEQLevel * 2);
			bars[i].setOnSeekBarChangeListener(new SeekBarListener(i));
			bars[i].setFromUserListener(this);
		}
		setEffectBars(mEffectList.get(currItemPosition));
		floatView = findViewById(R.id.equize_enable_view);
		// The view consumes every touch, so while it is visible the controls under it cannot be
		// used.
		floatView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		changeAllViewEnabled(EQUtils.getInstance().sp.getEffectEnabled());
	}
	private void setEffectBars(Effect e) {
		// Progress is level plus max, e.g. b1 = -300 with max 1500 gives 1200; the label is
		// level*15/max in integer math, so -300 shows "-3DB".
		bars[0].setProgress((e.b1 + maxEQLevel));
		bars[1].setProgress((e.b2 + maxEQLevel));
		bars[2].setProgress((e.b3 + maxEQLevel));
		bars[3].setProgress((e.b4 + maxEQLevel));
		bars[4].setProgress((e.b5 + maxEQLevel));
		effectDesTvs[0].setText(String.valueOf((e.b1*15/maxEQLevel)) + "DB");
		effectDesTvs[1].setText(String.valueOf(e.b2*15/maxEQLevel) + "DB");
		effectDesTvs[2].setText(String.valueOf(e.b3*15/maxEQLevel) + "DB");
		effectDesTvs[3].setText(String.valueOf(e.b4*15/maxEQLevel) + "DB");
		effectDesTvs[4].setText(String.valueOf(e.b5*15/maxEQLevel) + "DB");
	}

	private void changeAllViewEnabled(boolean b) {
		// The overlay is shown exactly when the equalizer is off, blocking the disabled controls.
		floatView.setVisibility(b?View.GONE:View.VISIBLE);
		for (int i = 0; i < bars.length; i++) {
			bars[i].setEnabled(b);
		}
		spEffect.setEnabled(b);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.equize_btn_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	private void showEffectListDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_DARK);
		// Reads the presets from the DAO again for the dialog, while the chosen position is
		// applied to mEffectList loaded at startup.
		final DialogEqualizer view = new DialogEqualizer(this, dao.getAllList());
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		view.setOnEqualizerListener(new DialogEqualizer.OnEqualizerListener() {
			
			@Override
			public void onItemClick(int position, Effect e) {
				dialog.dismiss();
				currItemPosition = position;
				spEffect.setText(e.name);
				EQUtils.getInstance().sp.saveEffectSpinnerPosition(position);
				// The bars are repositioned only while no user drag is flagged; the new preset is
				// sent to the equalizer only if the toggle is on.
				if(!fromUser){
					setEffectBars(mEffectList.get(position));
				}
				if(tb.isChecked()){
					EQUtils.getInstance().setEffect(position);
				}
			}
		});
		dialog.show();
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			changeAllViewEnabled(isChecked);
			EQUtils.getInstance().setEnabled(isChecked,true);
	}
	
	@Override
	public void fromUser(boolean b) {
		fromUser = b;
	}
	
	/**
	 * One listener per band; position is the band index sent to EQUtils, and the last progress is
	 * kept for onStopTrackingTouch.
	 */
	class SeekBarListener implements SeekBar.OnSeekBarChangeListener{

		private int position;
		private int progress;
		
		public SeekBarListener(int position){
			this.position = position;
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			this.progress = progress;
			// Uses the activity's fromUser flag, not the callback parameter, so progress set by
			// setEffectBars never reaches the equalizer.
			if(EqualizerActivity.this.fromUser){
				EQUtils.getInstance().setEqualizer((short)position, (short)(progress - maxEQLevel));
				// A manual band change switches the shown and saved preset to index 0.
				if(currItemPosition != 0){
					currItemPosition = 0;
					spEffect.setText(mEffectList.get(0).name);
                    EQUtils.getInstance().sp.saveEffectSpinnerPosition(0);
				}
			} 
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
            Log.i("EQUtils", "onStopTrackingTouch  "+ EqualizerActivity.this.fromUser );

            if(EqualizerActivity.this.fromUser){
                // The label is refreshed only when the drag ends, with the same conversion as
                // setEffectBars: progress 1800 with max 1500 gives (300*15)/1500 = "3DB".
                effectDesTvs[position].setText(String.valueOf((progress - maxEQLevel) * 15 / maxEQLevel) + "DB");
                EQUtils.getInstance().saveConfig();
			}
		}
	}
	
}
