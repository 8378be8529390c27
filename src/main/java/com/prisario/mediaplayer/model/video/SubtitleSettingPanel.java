/*
 * Overlay panel for picking and styling video subtitles: it shows the loaded subtitle file name
 * and offers text colour, size, opacity, background, border, shadow, alignment, an enable switch
 * and a time offset. Each control writes its value to PlayerPrefs and then posts an event on the
 * EventBus. createView builds and seeds every control and binds the current item through
 * onMusicChanged once the title view exists. onShow rebinds the playing item and registers for bus
 * events, and onHide unregisters. Offset changes update the MediaItem at once and are written to
 * MediaDatabase after a three-second quiet period.
 */
package com.prisario.mediaplayer.model.video;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.view.SpeedStepSeekBar;
import com.prisario.mediaplayer.view.SubtitleScrollView;
import com.prisario.mediaplayer.view.commen.ScrollColorSelectView;
import com.prisario.mediaplayer.view.commen.ScrollDrawableSelectView;
import com.prisario.mediaplayer.view.commen.SeekBar2;
import com.prisario.mediaplayer.view.commen.SingleSelectGroup;
import com.prisario.music.activity.ActivityLrcBrowser;
import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.prisario.music.view.SelectBox;
import com.lb.library.DrawableUtils;
import com.lb.library.ListUtil;
import com.lb.library.ScreenUtils;
import com.lb.library.SelectorUtils;
import com.lb.library.thread.DelayExecutor;
import com.lb.library.thread.TaskExecutor;
import app.theme.ActionHandler;
import app.theme.Theme;
import app.theme.ThemeManager2;
import app.event.EventBus;
import app.media.playlist.MediaDatabase;
import app.wrap.item.MediaItemWrapper;
import subtitle.model.MediaSubtitle;
import subtitle.model.SubtitleFactory;
import subtitle.model.SubtitleSearchFactory;
import app.overlay.PlayerPrefs;
import app.subtitle.dialog.SubtitleDownloadDialog;
import com.squareup.otto.Subscribe;

import java.io.File;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * The panel itself listens to clicks, the colour and drawable pickers, the enable box, the size
 * seek bar, the offset text field and the alignment group. The alpha, border and shadow bars and
 * the shadow box get anonymous listeners.
 */
public class SubtitleSettingPanel extends BaseOverlay implements View.OnClickListener, ActionHandler, ScrollColorSelectView.OnColorChangedListener,
		SelectBox.OnSelectChangedListener, SeekBar2.SeekBarChangeListener, TextWatcher, SingleSelectGroup.OnSingleSelectListener, ScrollDrawableSelectView.OnDrawableChangedListener {
	private View settingContainer, subtitleContainer;
	private ScrollColorSelectView colorSelectView;
	private SeekBar2 alphaSeekBar, sizeSeekBar;
	private TextView alphaSizeText, scaleSizeText;
	private ScrollDrawableSelectView backgroundSelectView, borderColorSelectView;
	private SeekBar2 borderSizeSeekBar, bgAlphaSeekBar, shadowSizeSeekBar;
	private TextView borderSizeText, bgAlphaSizeText, shadowSizeText;
	private SelectBox subtitleSelectBox, shadowSelectBox;
	private EditText offsetEdit;
	/**
	 * Item whose subtitle is configured here. It is replaced on every onMusicChanged and must be
	 * set before createView, refreshSubtitleTitle or setSubtitleOffset read it.
	 */
	private MediaItem mediaItem;
	private TextView titleText;
	private SubtitleScrollView scrollView;
	private SingleSelectGroup alignmentGroup;

	public SubtitleSettingPanel(VideoPlayActivity activity) {
		super(activity);
	}

	private Drawable buildProgressBackground() {
		Theme theme = ThemeManager2.getInstance().getCurrentTheme();
		return DrawableUtils.createProgressDrawable(Color.WHITE, theme.getThemeColor(), 8);
	}

	/**
	 * These getters return stored values only while remembering subtitle settings is on. Otherwise
	 * they return fixed defaults: border 10, shadow 5, size 16 and both alphas 100.
	 */
	private int getBorderSize() {
		return PlayerPrefs.getInstance().isRememberSubtitle() ? PlayerPrefs.getInstance().getSubtitleBorderSize() : 10;
	}

	private int getShadowSize() {
		return PlayerPrefs.getInstance().isRememberSubtitle() ? PlayerPrefs.getInstance().getSubtitleShadowSize() : 5;
	}

	/**
	 * The bar position is the size minus 8. The default size 16 therefore gives progress 8, and
	 * the bar max of 56 covers sizes 8 to 64.
	 */
	private int getSizeProgress() {
		int size = PlayerPrefs.getInstance().isRememberSubtitle() ? PlayerPrefs.getInstance().getSubtitleSize() : 16;
		return size - 8;
	}

	/**
	 * Stored alphas are 0 to 1 floats scaled to 0 to 100 with truncation, so 0.5 gives 50.
	 */
	private int getBgAlphaProgress() {
		return PlayerPrefs.getInstance().isRememberSubtitle() ? (int) (PlayerPrefs.getInstance().getSubtitleBackgroundAlpha() * 100) : 100;
	}

	private int getTextAlphaProgress() {
		return PlayerPrefs.getInstance().isRememberSubtitle() ? (int) (PlayerPrefs.getInstance().getSubtitleAlpha() * 100) : 100;
	}

	/**
	 * Wraps the drawable so a tint list can be applied, then tints it with a state list built from
	 * white and the current theme colour.
	 */
	private Drawable tintDrawable(int res) {
		int color = ThemeManager2.getInstance().getCurrentTheme().getThemeColor();
		Drawable drawable = androidx.core.graphics.drawable.DrawableCompat.wrap(activity.getResources().getDrawable(res));
		androidx.core.graphics.drawable.DrawableCompat.setTintList(drawable, SelectorUtils.createColorStateList(Color.WHITE, color));
		return drawable;
	}

	/**
	 * Returns early if the view has not been built yet. A non-null lyric path counts as a loaded
	 * subtitle: its file name becomes the title and the settings are shown. Otherwise the settings
	 * and the enable box are hidden.
	 */
	private void refreshSubtitleTitle() {
		if (titleText == null) {
			return;
		}
		if (mediaItem.getLyricPath() != null) {
			File file = new File(mediaItem.getLyricPath());
			titleText.setText(file.getName());
			settingContainer.setVisibility(View.VISIBLE);
			// True sizes the scroll view from the screen height to fit the settings. False lets it
			// wrap the title row.
			adjustScrollHeight(true);
			subtitleSelectBox.setVisibility(View.VISIBLE);
		} else {
			adjustScrollHeight(false);
			titleText.setText(R.string.subtitle_none);
			settingContainer.setVisibility(View.GONE);
			subtitleSelectBox.setVisibility(View.GONE);
		}
	}

	/**
	 * The offset is in milliseconds, while the text field shows seconds. Unchanged values return
	 * early, so the repeated calls from onTextChanged neither re-post the event nor reschedule the
	 * save.
	 */
	private void setSubtitleOffset(final int offset) {
		if (mediaItem.getLyricOffset() == offset) {
			return;
		}
		mediaItem.setLyricOffset(offset);
		EventBus.getInstance().post(SubtitleFactory.create());
		// persist the offset once it has not changed for 3 seconds
		DelayExecutor.schedule("updateSubtitleOffset", new Runnable() {
			@Override
			public void run() {
				// The database write is handed to TaskExecutor's executor. It reads the item's
				// offset and position when it runs, so the latest values are saved.
				TaskExecutor.getExecutor().execute(new Runnable() {
					@Override
					public void run() {
						MediaDatabase.updateMediaSetValue(mediaItem.getMediaId(), mediaItem.getLyricOffset(), mediaItem.getLyricPosition());
					}
				});
			}
		}, 3000);
	}

	/**
	 * Measures each of the four label texts with its own paint and gives every label the widest
	 * width as its minimum, so all four share one width.
	 */
	private void equalizeTextWidths(View view) {
		int[] ids = { R.id.subtitle_text_1, R.id.subtitle_text_2, R.id.subtitle_text_3, R.id.subtitle_text_4 };
		int maxWidth = 0;
		TextView[] texts = new TextView[ids.length];
		for (int i = 0; i < ids.length; i++) {
			texts[i] = (TextView) view.findViewById(ids[i]);
			maxWidth = (int) Math.max(maxWidth, texts[i].getPaint().measureText(texts[i].getText().toString()));
		}
		for (TextView textView : texts) {
			textView.setMinWidth(maxWidth);
		}
	}

	/**
	 * Bar progress p stores alpha p/100, so 75 stores 0.75 and shows 75%.
	 */
	private void initTextAlphaSeekBar() {
		alphaSeekBar.setMax(100);
		alphaSeekBar.setProgress(getTextAlphaProgress());
		alphaSizeText.setText(getTextAlphaProgress() + "%");
		alphaSeekBar.setSpeedSeekBar(false);
		alphaSeekBar.setOnSeekBarChangeListener(new SeekBar2.SeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar2 seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar2 seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar2 seekBar, int progress, boolean fromUser) {
				PlayerPrefs.getInstance().setSubtitleAlpha(progress / 100f);
				alphaSizeText.setText(progress + "%");
				EventBus.getInstance().post(SubtitleSearchFactory.create());
			}
		});
	}

	/**
	 * Shadow size is shown on a 0 to 100 bar scaled by 10. Integer division means progress 47
	 * stores and shows 4, and the default 5 starts the bar at 50.
	 */
	public void initShadowSeekBar() {
		shadowSelectBox.setSelected(PlayerPrefs.getInstance().isSubtitleShadowEnable());
		shadowSelectBox.setOnSelectChangedListener(new SelectBox.OnSelectChangedListener() {
			@Override
			public void onSelectChanged(SelectBox selectBox, boolean byUser, boolean selected) {
				PlayerPrefs.getInstance().setSubtitleShadowEnable(selected);
				EventBus.getInstance().post(SubtitleSearchFactory.create());
			}
		});
		shadowSizeSeekBar.setMax(100);
		shadowSizeSeekBar.setProgress(getShadowSize() * 10);
		shadowSizeText.setText("" + getShadowSize());
		shadowSizeSeekBar.setSpeedSeekBar(false);
		shadowSizeSeekBar.setOnSeekBarChangeListener(new SeekBar2.SeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar2 seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar2 seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar2 seekBar, int progress, boolean fromUser) {
				PlayerPrefs.getInstance().setSubtitleShadowSize(progress / 10);
				shadowSizeText.setText((progress / 10) + "");
				EventBus.getInstance().post(SubtitleSearchFactory.create());
			}
		});
	}

	public void initBgAlphaSeekBar() {
		bgAlphaSeekBar.setMax(100);
		bgAlphaSeekBar.setProgress(getBgAlphaProgress());
		bgAlphaSizeText.setText(getBgAlphaProgress() + "%");
		bgAlphaSeekBar.setSpeedSeekBar(false);
		bgAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar2.SeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar2 seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar2 seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar2 seekBar, int progress, boolean fromUser) {
				PlayerPrefs.getInstance().setSubtitleBackgroundAlpha(progress / 100f);
				bgAlphaSizeText.setText(progress + "%");
				EventBus.getInstance().post(SubtitleSearchFactory.create());
			}
		});
	}

	/**
	 * Border size is scaled by 5 on a 0 to 100 bar, giving sizes 0 to 20. Progress 37 stores 7,
	 * and the default 10 starts the bar at 50.
	 */
	public void initBorderSeekBar() {
		borderSizeSeekBar.setMax(100);
		borderSizeSeekBar.setProgress(getBorderSize() * 5);
		borderSizeText.setText("" + getBorderSize());
		borderSizeSeekBar.setSpeedSeekBar(false);
		borderSizeSeekBar.setOnSeekBarChangeListener(new SeekBar2.SeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar2 seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar2 seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar2 seekBar, int progress, boolean fromUser) {
				PlayerPrefs.getInstance().setSubtitleBorderSize(progress / 5);
				borderSizeText.setText((progress / 5) + "");
				EventBus.getInstance().post(SubtitleSearchFactory.create());
			}
		});
	}

	/**
	 * With content, the view gets the full screen height in landscape and half of it in portrait,
	 * so a 1920-pixel height gives 960. Without content it wraps. The cast requires the scroll
	 * view to sit in a LinearLayout.
	 */
	public void adjustScrollHeight(boolean hasContent) {
		boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
		layoutParams.height = hasContent ? ScreenUtils.getScreenHeight(activity) : FrameLayout.LayoutParams.WRAP_CONTENT;
		if(hasContent)
			layoutParams.height = landscape ? layoutParams.height : layoutParams.height/2;
		scrollView.setLayoutParams(layoutParams);
	}

	@Override
	public void onColorChanged(int color) {
		PlayerPrefs.getInstance().setSubtitleColor(color);
		EventBus.getInstance().post(SubtitleSearchFactory.create());
	}

	@Override
	public void afterTextChanged(Editable editable) {
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
	}

	@Override
	protected View createView() {
		View view = activity.getLayoutInflater().inflate(R.layout.layout_video_overlay_subtitle_setting, null);
		settingContainer = view.findViewById(R.id.subtitle_setting_container);
		subtitleContainer = view.findViewById(R.id.subtitle_container);
		scrollView = (SubtitleScrollView) view.findViewById(R.id.scroll_view);
		scrollView.setOnClickListener(this);
		view.findViewById(R.id.subtitle_outside_1).setOnClickListener(this);
		colorSelectView = (ScrollColorSelectView) view.findViewById(R.id.subtitle_color_select);
		sizeSeekBar = (SeekBar2) view.findViewById(R.id.subtitle_size_select);
		scaleSizeText = (TextView) view.findViewById(R.id.subtitle_scale_size);
		alphaSeekBar = (SeekBar2) view.findViewById(R.id.subtitle_text_alpha_select);
		alphaSizeText = (TextView) view.findViewById(R.id.subtitle_alpha_size);
		backgroundSelectView = (ScrollDrawableSelectView) view.findViewById(R.id.subtitle_background_select);
		// Type 0 marks the background picker and 1 the border picker. onDrawableChanged uses this
		// type to choose which preference to write.
		backgroundSelectView.setType(0);
		backgroundSelectView.setOnColorChangedListener(this);
		borderColorSelectView = (ScrollDrawableSelectView) view.findViewById(R.id.subtitle_border_color_select);
		borderColorSelectView.setType(1);
		borderColorSelectView.setOnColorChangedListener(this);
		bgAlphaSeekBar = (SeekBar2) view.findViewById(R.id.subtitle_bg_alpha_select);
		bgAlphaSizeText = (TextView) view.findViewById(R.id.subtitle_bg_alpha_size);
		borderSizeSeekBar = (SeekBar2) view.findViewById(R.id.subtitle_border_size_select);
		borderSizeText = (TextView) view.findViewById(R.id.subtitle_border_size);
		shadowSizeSeekBar = (SeekBar2) view.findViewById(R.id.subtitle_shadow_size_select);
		shadowSizeText = (TextView) view.findViewById(R.id.subtitle_shadow_size);
		offsetEdit = (EditText) view.findViewById(R.id.subtitle_offset_time);
		// This reads mediaItem before onMusicChanged runs below, so mediaItem must already be set
		// when the view is created. Milliseconds are shown as seconds, so 1500 shows 1.5.
		offsetEdit.setText(String.valueOf(mediaItem.getLyricOffset() / 1000f));
		offsetEdit.addTextChangedListener(this);
		titleText = (TextView) view.findViewById(R.id.subtitle_title);
		subtitleSelectBox = (SelectBox) view.findViewById(R.id.subtitle_select_box);
		alignmentGroup = (SingleSelectGroup) view.findViewById(R.id.alignment_group);
		alignmentGroup.setOnSingleSelectListener(this);
		shadowSelectBox = (SelectBox) view.findViewById(R.id.subtitle_shadow_box);
		// Runs after titleText and the other views are found, so refreshSubtitleTitle can fill the
		// title and set settings visibility.
		onMusicChanged(MediaItemWrapper.of(AudioController.getInstance().getCurrentItem()));
		// Without remembering, the defaults are white text, alignment index 1 and colour 0 for
		// both background and border.
		if (PlayerPrefs.getInstance().isRememberSubtitle()) {
			colorSelectView.setColor(PlayerPrefs.getInstance().getSubtitleColor());
			alignmentGroup.setSelectIndex(PlayerPrefs.getInstance().getSubtitleAlignment());
			backgroundSelectView.setColor(PlayerPrefs.getInstance().getSubtitleBackgroundColor());
			borderColorSelectView.setColor(PlayerPrefs.getInstance().getSubtitleBorderColor());
		} else {
			alignmentGroup.setSelectIndex(1);
			colorSelectView.setColor(Color.WHITE);
			backgroundSelectView.setColor(0);
			borderColorSelectView.setColor(0);
		}
		// Attached only after the initial colour is applied, so no callback from that setColor
		// reaches onColorChanged.
		colorSelectView.setOnColorChangedListener(this);
		subtitleSelectBox.setSelected(PlayerPrefs.getInstance().isSubtitleEnable());
		subtitleSelectBox.setOnSelectChangedListener(this);

		// Max 56 plus the offset of 8 covers sizes 8 to 64. The label shows the size relative to
		// 16 as a percentage: progress 12 is size 20, shown as 125%.
		sizeSeekBar.setMax(56);
		sizeSeekBar.setProgress(getSizeProgress());
		scaleSizeText.setText((getSizeProgress() + 8) * 100 / 16 + "%");
		sizeSeekBar.setSpeedSeekBar(false);
		sizeSeekBar.setOnSeekBarChangeListener(this);

		initTextAlphaSeekBar();
		initBgAlphaSeekBar();
		initBorderSeekBar();
		initShadowSeekBar();
		equalizeTextWidths(view);
		
		view.findViewById(R.id.subtitle_download).setOnClickListener(this);
		view.findViewById(R.id.subtitle_local).setOnClickListener(this);
		view.findViewById(R.id.subtitle_offset_minus).setOnClickListener(this);
		view.findViewById(R.id.subtitle_offset_plus).setOnClickListener(this);
		view.findViewById(R.id.subtitle_outside).setOnClickListener(this);
		subtitleContainer.setOnClickListener(this);
		// This panel acts as the theme handler, so views tagged stepSeekBar or subtitleSelectBox
		// are styled in applyTheme.
		ThemeManager2.getInstance().applyTheme(view, this);
		return view;
	}

	@Override
	public void remove() {
		super.remove();
		// An empty field or a lone minus sign is replaced by 0. That setText fires onTextChanged,
		// which finds the offset already 0 and returns.
		String text = offsetEdit.getText().toString().trim();
		if (TextUtils.isEmpty(text) || (text.startsWith("-") && text.length() == 1)) {
			offsetEdit.setText("0");
		}
	}

	@Override
	protected Drawable createBackground() {
		// Landscape and portrait use different shape drawables for the panel background.
		boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		return activity.getResources().getDrawable(landscape ? R.drawable.video_play_more_shape_lr : R.drawable.video_play_more_shape_tb);
	}

	/**
	 * Serves only the size bar, since the other bars have their own listeners. The stored size is
	 * progress plus 8.
	 */
	@Override
	public void onProgressChanged(SeekBar2 seekBar, int progress, boolean fromUser) {
		PlayerPrefs.getInstance().setSubtitleSize(progress + 8);
		scaleSizeText.setText((progress + 8) * 100 / 16 + "%");
		EventBus.getInstance().post(SubtitleSearchFactory.create());
	}

	@Override
	public boolean onBeforeSelect(ViewGroup group, View view, int checkedId) {
		return false;
	}

	/**
	 * Returns true when it styled the view itself and false for any other tag.
	 */
	@Override
	public boolean applyTheme(Theme theme, Object tag, View view) {
		if ("stepSeekBar".equals(tag)) {
			SpeedStepSeekBar seekBar = (SpeedStepSeekBar) view;
			seekBar.setProgressDrawable(buildProgressBackground());
			seekBar.setBackgroundThumbDrawable(tintDrawable(R.drawable.step_seek_bar_bg));
			seekBar.setThumb(tintDrawable(R.drawable.play_seekbar_thumb));
			return true;
		} else if ("subtitleSelectBox".equals(tag)) {
			androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) view, SelectorUtils.createColorStateList(Color.WHITE, theme.getThemeColor(), theme.getThemeColor()));
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Taps on the scroll area, either outside area or the container close the panel.
		case R.id.scroll_view:
		case R.id.subtitle_outside_1:
		case R.id.subtitle_outside:
		case R.id.subtitle_container:
			remove();
			break;
		case R.id.subtitle_download:
			// Passes whether audio is playing to setAudioOnly and pauses playback, then closes the
			// panel and opens the download dialog for the current item.
			activity.setAudioOnly(AudioController.getInstance().isPlaying());
			AudioController.getInstance().pausePlayback();
			remove();
			SubtitleDownloadDialog.newInstance(mediaItem).show(activity.getSupportFragmentManager(), null);
			break;
		case R.id.subtitle_local:
			ActivityLyricList.start(activity, mediaItem);
			break;
		// Steps by 100 ms, and a step beyond -9999000 ms (-9999 s) is ignored. Setting the text
		// fires onTextChanged, which parses it back to milliseconds and calls setSubtitleOffset
		// again, where an equal value returns early.
		case R.id.subtitle_offset_minus: {
			int offset = mediaItem.getLyricOffset() - 100;
			if (offset < -9999000) {
				return;
			}
			setSubtitleOffset(offset);
			offsetEdit.setText(String.valueOf(offset / 1000f));
			offsetEdit.setSelection(offsetEdit.length());
			break;
		}
		// Same as the minus step, but upward and capped at 9999000 ms.
		case R.id.subtitle_offset_plus: {
			int offset = mediaItem.getLyricOffset() + 100;
			if (offset > 9999000) {
				return;
			}
			setSubtitleOffset(offset);
			offsetEdit.setText(String.valueOf(offset / 1000f));
			offsetEdit.setSelection(offsetEdit.length());
			break;
		}
		}
	}

	@Subscribe
	public void onLyricFinished(ActivityLrcBrowser.EmptyHolder emptyHolder) {
		remove();
	}

	@Subscribe
	public void onMusicChanged(MediaItemWrapper item) {
		mediaItem = item.getItem();
		refreshSubtitleTitle();
	}

	/**
	 * Ignores results for any other item. A result without a track leaves the current path and
	 * title unchanged.
	 */
	@Subscribe
	public void onSubtitleLoadResult(MediaSubtitle result) {
		if (!ListUtil.isEqual(mediaItem, result.getItem())) {
			return;
		}
		if (result.getTrack() != null) {
			mediaItem.setLyricPath(result.getTrack().getPath());
			refreshSubtitleTitle();
		}
	}

	/**
	 * The text holds seconds with at most one decimal. Empty text and a lone minus both mean
	 * offset 0 and leave the field alone, so typing can continue. Normalised text is written back
	 * into the field, which calls this method again. For example, "1.25" is cut to "1.2" and
	 * rewritten, and the second pass sets 1200 ms. Likewise ".5" becomes "0.5". Text that
	 * parseFloat cannot read falls back to -1, which means -1000 ms.
	 */
	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
		String text = charSequence.toString().trim();
		if (TextUtils.isEmpty(text)) {
			setSubtitleOffset(0);
			return;
		} else if (text.startsWith("-") && text.length() == 1) {
			setSubtitleOffset(0);
			return;
		}
		boolean hasEdited = false;
		if (text.startsWith(".")) {
			text = "0" + text;
			hasEdited = true;
		}
		// keep a single decimal digit
		String[] split = text.split("\\.");
		if (split.length > 1 && split[1].length() > 1) {
			split[1] = split[1].substring(0, 1);
			text = split[0] + "." + split[1];
			hasEdited = true;
		}
		// clamp the offset to +/- 9999 seconds
		int offset = (int) (ListUtil.parseFloat(text, -1) * 1000);
		if (offset > 9999000) {
			hasEdited = true;
			text = "9999.0";
		} else if (offset < -9999000) {
			hasEdited = true;
			text = "-9999.0";
		}
		// Only unedited text is applied here. Edited text is applied on the nested call that this
		// setText triggers, and the cursor is moved to its end.
		if (hasEdited) {
			offsetEdit.setText(text);
			offsetEdit.setSelection(text.length());
		} else {
			setSubtitleOffset(offset);
		}
	}

	@Override
	protected boolean shouldRecreateView() {
		return true;
	}

	/**
	 * Rebinds to the item now playing before registering. Because onHide unregisters, bus events
	 * are received only between onShow and onHide.
	 */
	@Override
	public void onShow() {
		onMusicChanged(MediaItemWrapper.of(AudioController.getInstance().getCurrentItem()));
		EventBus.getInstance().register(this);
	}

	@Override
	public void onHide() {
		EventBus.getInstance().unregister(this);
	}

	@Override
	public void onItemSelected(ViewGroup group, View view, int checkedIndex) {
		// Stores the chosen alignment index, where 1 is the default that createView selects.
		PlayerPrefs.getInstance().setSubtitleAlignment(checkedIndex);
		EventBus.getInstance().post(new SubtitleSearchFactory());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// An attached panel is closed and reopened with show2, because the background and the
		// scroll height depend on orientation.
		if (isAttached()) {
			remove();
			show2();
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar2 seekBar) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar2 seekBar) {
	}

	@Override
	public void onDrawableChanged(int type, int color) {
		// The type matches setType in createView: 0 means background and any other value means
		// border.
		if (type == 0) {
			PlayerPrefs.getInstance().setSubtitleBackgroundColor(color);
		} else {
			PlayerPrefs.getInstance().setSubtitleBorderColor(color);
		}
		EventBus.getInstance().post(new SubtitleSearchFactory());
	}

	/**
	 * Serves only subtitleSelectBox, since the shadow box has its own listener.
	 */
	@Override
	public void onSelectChanged(SelectBox selectBox, boolean byUser, boolean selected) {
		PlayerPrefs.getInstance().setSubtitleEnable(selected);
		EventBus.getInstance().post(SubtitleSearchFactory.create());
	}
}
