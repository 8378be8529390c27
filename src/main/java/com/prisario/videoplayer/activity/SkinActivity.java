/*
 * Lists six skin colours from ColorManager as swatches, each with a name and a check mark, and
 * marks the one whose value equals the saved preference. Tapping a swatch applies that colour in
 * ColorManager, saves its value to the preference and moves the check mark to it. The back button
 * reuses the same listener class with position -1, which only closes the screen.
 */
package com.prisario.videoplayer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisario.videoplayer.activity.base.BaseActivity;
import com.prisario.videoplayer.activity.base.MyApplication;
import com.prisario.videoplayer.mode.ColorManager;
import com.prisario.videoplayer.util.AdvUtil;

import video.player.mediaplayer.hdvideoplayer.R;

public class SkinActivity extends BaseActivity {
	private ImageView[] selected;
	/**
	 * The item view ids, the name strings and colorArr are indexed together, so colorArr must have
	 * at least as many entries as layouts.
	 */
	private final int[] layouts = { R.id.skin_01, R.id.skin_02, R.id.skin_03, R.id.skin_04, R.id.skin_05, R.id.skin_06 };
	private final int[] strings = { R.string.skin_01, R.string.skin_02, R.string.skin_03, R.string.skin_04, R.string.skin_05, R.string.skin_06 };
	private int[] colorArr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skin);
		colorArr = ColorManager.getInstance().getSkinColor();
		findViewById(R.id.skin_back).setOnClickListener(new MyOnClickListener(-1));
		// Keeps each item's check-mark view so a later tap can show one and hide the rest.
		selected = new ImageView[layouts.length];
		for (int i = 0; i < layouts.length; i++) {
			View view = findViewById(layouts[i]);
			RelativeLayout color = (RelativeLayout) view.findViewById(R.id.skin_item_color);
			TextView text = (TextView) view.findViewById(R.id.skin_item_text);
			ImageView select = (ImageView) view.findViewById(R.id.skin_item_select);
			color.setBackgroundColor(colorArr[i]);
			text.setText(strings[i]);
			// A check mark is shown only when its colour equals the stored skin colour value.
			if (colorArr[i] == MyApplication.mPreference.getSkinColorValue()) {
				select.setVisibility(View.VISIBLE);
			}
			selected[i] = select;
			color.setOnClickListener(new MyOnClickListener(i));
		}
		AdvUtil.showAdvertisement(this);
	}

	class MyOnClickListener implements View.OnClickListener {
		private int position;

		public MyOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Position -1 marks the back button.
			if (position == -1) {
				finish();
				return;
			}
			ColorManager.getInstance().setSkinColor(position);
			MyApplication.mPreference.setSkinColorValue(colorArr[position]);
			for (int i = 0; i < selected.length; i++) {
				if (i == position) {
					selected[i].setVisibility(View.VISIBLE);
				} else {
					selected[i].setVisibility(View.GONE);
				}
			}
		}
	}
}
