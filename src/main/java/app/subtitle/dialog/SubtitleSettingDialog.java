/*
 * Lets the user tune how subtitles appear for one media item: on/off, text color, size, alignment,
 * text and background alpha, border, shadow and a timing offset. It also opens screens to pick a
 * local subtitle file or download one. Each style control writes straight to PlayerPrefs and posts
 * a SubtitleSearchFactory event on the EventBus so subscribers can redraw. The offset instead goes
 * into the media item, posts a SubtitleFactory event and is written to the database after a
 * 3-second delay. Controls start from PlayerPrefs when isRememberSubtitle is on and from fixed
 * defaults otherwise. The dialog is subscribed to the bus from onCreateContentView until
 * onDestroyView.
 */
package app.subtitle.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.view.SpeedStepSeekBar;
import com.prisario.mediaplayer.view.commen.ScrollColorSelectView;
import com.prisario.mediaplayer.view.commen.ScrollDrawableSelectView;
import com.prisario.mediaplayer.view.commen.SeekBar2;
import com.prisario.mediaplayer.view.commen.SingleSelectGroup;
import com.prisario.music.activity.ActivityLrcBrowser;
import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.activity.base.BaseDialog;
import com.prisario.music.activity.video.MainActivity;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.prisario.music.view.SelectBox;
import com.lb.library.SelectorUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.ListUtil;
import com.lb.library.thread.DelayExecutor;
import com.lb.library.thread.TaskExecutor;

import app.event.EventBus;
import app.media.playlist.MediaDatabase;
import app.wrap.item.MediaItemHolder;
import app.overlay.PlayerPrefs;
import subtitle.model.MediaSubtitle;
import subtitle.model.SubtitleFactory;
import subtitle.model.SubtitleSearchFactory;
import subtitle.load.SubtitleLoader;
import app.theme.ActionHandler;
import app.theme.Theme;
import app.theme.ThemeManager2;
import app.intent.AdHelper;
import com.squareup.otto.Subscribe;

import java.io.File;

import video.player.mediaplayer.hdvideoplayer.R;

public class SubtitleSettingDialog extends BaseDialog implements View.OnClickListener, TextWatcher, ActionHandler, ScrollColorSelectView.OnColorChangedListener, SelectBox.OnSelectChangedListener, SeekBar2.SeekBarChangeListener, ScrollDrawableSelectView.OnDrawableChangedListener, SingleSelectGroup.OnSingleSelectListener {
    private SeekBar2 alphaSeek;
    private SeekBar2 bgAlphaSeek;
    private SeekBar2 borderSizeSeek;
    private ScrollDrawableSelectView borderColorSelect;
    private SeekBar2 shadowSizeSeek;
    private EditText offsetEdit;
    private TextView alphaText;
    private TextView borderSizeText;
    private TextView bgAlphaText;
    private TextView shadowSizeText;
    private SelectBox subtitleBox;
    private SelectBox shadowBox;
    private TextView scaleText;
    private TextView titleText;
    /**
     * The item being edited; replaced whenever a MediaItemHolder event arrives.
     */
    private MediaItem mediaItem;
    private SeekBar2 sizeSeek;
    private ScrollDrawableSelectView backgroundSelect;
    private View settingContainer;
    private SingleSelectGroup alignGroup;
    private ScrollColorSelectView colorSelect;

    /**
     * The item is stored as a Parcelable under "video", which is where onCreateContentView reads
     * it.
     */
    public static SubtitleSettingDialog newInstance(MediaItem mediaItem) {
        SubtitleSettingDialog settingDialog = new SubtitleSettingDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("video", mediaItem);
        settingDialog.setArguments(bundle);
        return settingDialog;
    }

    /**
     * Turns the stored text size into a seek position by subtracting 8, so the bar's range 0..56
     * covers sizes 8..64. The default size 16 becomes position 8.
     */
    private int getSizeValue() {
        return (PlayerPrefs.getInstance().isRememberSubtitle() ? PlayerPrefs.getInstance().getSubtitleSize() : 16) - 8;
    }

    private Drawable createProgressDrawable() {
        int themeColor = ThemeManager2.getInstance().getCurrentTheme().getThemeColor();
        return DrawableUtils.createProgressDrawable(-1, themeColor, 8);
    }

    /**
     * The stored alpha is a 0..1 float scaled to 0..100 with truncation: 0.555 becomes 55. The
     * default is 100.
     */
    private int getBgAlphaValue() {
        return PlayerPrefs.getInstance().isRememberSubtitle() ? (int) (PlayerPrefs.getInstance().getSubtitleBackgroundAlpha() * 100) : 100;
    }

    /**
     * The default border size is 10; setupBorderSeek multiplies it by 5 to get the bar position.
     */
    private int getBorderSizeValue() {
        return PlayerPrefs.getInstance().isRememberSubtitle() ? PlayerPrefs.getInstance().getSubtitleBorderSize() : 10;
    }

    /**
     * The default shadow size is 5; setupShadowSeek multiplies it by 10 to get the bar position.
     */
    private int getShadowSizeValue() {
        return PlayerPrefs.getInstance().isRememberSubtitle() ? PlayerPrefs.getInstance().getSubtitleShadowSize() : 5;
    }

    private int getTextAlphaValue() {
        return PlayerPrefs.getInstance().isRememberSubtitle() ? (int) (PlayerPrefs.getInstance().getSubtitleAlpha() * 100) : 100;
    }

    /**
     * Wraps the drawable with DrawableCompat so it can take a tint list, built here with the
     * current theme color.
     */
    private Drawable tintDrawable(int drawableId) {
        int themeColor = ThemeManager2.getInstance().getCurrentTheme().getThemeColor();
        Drawable drawable = DrawableCompat.wrap(activity.getResources().getDrawable(drawableId));
        DrawableCompat.setTintList(drawable, SelectorUtils.createColorStateList(-1, themeColor));
        return drawable;
    }

    /**
     * Returns early until the title view is bound. With a subtitle path, it shows the file name
     * and reveals the settings and the enable box. Without one, it hides both and shows the "none"
     * string.
     */
    private void updateTitle() {
        if (titleText == null) {
            return;
        }
        if (mediaItem.getLyricPath() != null) {
            File file = new File(mediaItem.getLyricPath());
            titleText.setText(file.getName());
            settingContainer.setVisibility(View.VISIBLE);
            subtitleBox.setVisibility(View.VISIBLE);
        } else {
            settingContainer.setVisibility(View.GONE);
            subtitleBox.setVisibility(View.GONE);
            titleText.setText(R.string.subtitle_none);
        }
    }

    /**
     * Ignores a value equal to the current offset, so repeated calls or echoes from setText do
     * nothing. Otherwise it updates the item in memory and posts the event at once, while the
     * database write waits for the delayed task.
     */
    private void setSubtitleOffset(int offset) {
        if (mediaItem.getLyricOffset() != offset) {
            mediaItem.setLyricOffset(offset);
            EventBus.getInstance().post(SubtitleFactory.create());
            // keyed delayed task that stores the offset in the database
            DelayExecutor.schedule("updateSubtitleOffset", new Runnable() {
                @Override
                public void run() {
                    TaskExecutor.getExecutor().execute(new Runnable() {

                        @Override
                        public void run() {
                            // Reads the offset when the write runs rather than when it was
                            // scheduled, so the latest value in the item is the one saved.
                            MediaDatabase.updateMediaSetValue(mediaItem.getMediaId(), mediaItem.getLyricOffset(), mediaItem.getLyricPosition());
                        }
                    });
                }
            }, 3000);
        }
    }

    /**
     * The "stepSeekBar" key casts to SpeedStepSeekBar, so only views of that type may carry it;
     * they get a theme-colored progress, track background and thumb. "subtitleSelectBox" expects
     * an ImageView and tints it by state with the theme and secondary text colors. Returning true
     * marks a key as handled; any other key goes to the base class.
     */
    @Override
    public boolean applyTheme(Theme theme, Object key, View view) {
        if ("stepSeekBar".equals(key)) {
            SpeedStepSeekBar seekBar = (SpeedStepSeekBar) view;
            seekBar.setProgressDrawable(createProgressDrawable());
            seekBar.setBackgroundThumbDrawable(tintDrawable(R.drawable.step_seek_bar_bg));
            seekBar.setThumb(tintDrawable(R.drawable.play_seekbar_thumb));
            return true;
        } else if ("subtitleSelectBox".equals(key)) {
            ImageViewCompat.setImageTintList((ImageView) view, SelectorUtils.createColorStateList(-1, theme.getThemeColor(), theme.getSecondaryTextColor()));
            return true;
        }
        return super.applyTheme(theme, key, view);
    }

    /**
     * A transparent window background, so only the layout's own backgrounds show.
     */
    @Override
    protected Drawable getWindowBackground() {
        return new ColorDrawable(activity.getResources().getColor(R.color.transparent));
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments, mediaItem stays null and the reads below fail, so the dialog must be
        // created through newInstance.
        if (getArguments() != null) {
            mediaItem = getArguments().getParcelable("video");
        }
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_layout_video_subtitle_setting, null);
        settingContainer = view.findViewById(R.id.subtitle_setting_container);
        colorSelect = (ScrollColorSelectView) view.findViewById(R.id.subtitle_color_select);
        sizeSeek = (SeekBar2) view.findViewById(R.id.subtitle_size_select);
        scaleText = (TextView) view.findViewById(R.id.subtitle_scale_size);
        offsetEdit = (EditText) view.findViewById(R.id.subtitle_offset_time);
        // The offset is kept in milliseconds but shown in seconds: 1500 shows as "1.5".
        offsetEdit.setText(String.valueOf(mediaItem.getLyricOffset() / 1000f));
        // The watcher is attached after the initial text is set, so filling the field doesn't run
        // onTextChanged.
        offsetEdit.addTextChangedListener(this);
        titleText = (TextView) view.findViewById(R.id.subtitle_title);
        subtitleBox = (SelectBox) view.findViewById(R.id.subtitle_select_box);

        alignGroup = (SingleSelectGroup) view.findViewById(R.id.alignment_group);
        alignGroup.setOnSingleSelectListener(this);
        shadowBox = (SelectBox) view.findViewById(R.id.subtitle_shadow_box);
        alphaSeek = (SeekBar2) view.findViewById(R.id.subtitle_text_alpha_select);
        alphaText = (TextView) view.findViewById(R.id.subtitle_alpha_size);
        backgroundSelect = (ScrollDrawableSelectView) view.findViewById(R.id.subtitle_background_select);
        // The type number is passed back in onDrawableChanged: 0 selects the background color pref
        // and 1 the border color pref.
        backgroundSelect.setType(0);
        backgroundSelect.setOnColorChangedListener(this);
        borderColorSelect = (ScrollDrawableSelectView) view.findViewById(R.id.subtitle_border_color_select);
        borderColorSelect.setType(1);
        borderColorSelect.setOnColorChangedListener(this);
        bgAlphaSeek = (SeekBar2) view.findViewById(R.id.subtitle_bg_alpha_select);
        bgAlphaText = (TextView) view.findViewById(R.id.subtitle_bg_alpha_size);
        borderSizeSeek = (SeekBar2) view.findViewById(R.id.subtitle_border_size_select);
        borderSizeText = (TextView) view.findViewById(R.id.subtitle_border_size);
        shadowSizeSeek = (SeekBar2) view.findViewById(R.id.subtitle_shadow_size_select);
        shadowSizeText = (TextView) view.findViewById(R.id.subtitle_shadow_size);
        // Called directly once, before registering on the bus, to set mediaItem and the title;
        // later holder events run it again.
        onSelectMediaChanged(MediaItemHolder.of(mediaItem));
        EventBus.getInstance().register(this);
        // Without the remember flag, the controls start at alignment index 1, white text, and
        // transparent background and border.
        if (PlayerPrefs.getInstance().isRememberSubtitle()) {
            colorSelect.setColor(PlayerPrefs.getInstance().getSubtitleColor());
            alignGroup.setSelectIndex(PlayerPrefs.getInstance().getSubtitleAlignment());
            backgroundSelect.setColor(PlayerPrefs.getInstance().getSubtitleBackgroundColor());
            borderColorSelect.setColor(PlayerPrefs.getInstance().getSubtitleBorderColor());
        } else {
            alignGroup.setSelectIndex(1);
            colorSelect.setColor(Color.WHITE);
            backgroundSelect.setColor(Color.TRANSPARENT);
            borderColorSelect.setColor(Color.TRANSPARENT);
        }
        colorSelect.setOnColorChangedListener(this);
        subtitleBox.setSelected(PlayerPrefs.getInstance().isSubtitleEnable());
        subtitleBox.setOnSelectChangedListener(this);
        // Positions 0..56 map to sizes 8..64. The label shows the size relative to 16: position 16
        // means size 24, and 24 * 100 / 16 gives "150%".
        sizeSeek.setMax(56);
        sizeSeek.setProgress(getSizeValue());
        scaleText.setText((getSizeValue() + 8) * 100 / 16 + "%");
        sizeSeek.setSpeedSeekBar(false);
        sizeSeek.setOnSeekBarChangeListener(this);
        setupTextAlphaSeek();
        setupBgAlphaSeek();
        setupBorderSeek();
        setupShadowSeek();
        // Runs after all labels are in the layout so that their texts can be measured.
        equalizeTextWidths(view);
        view.findViewById(R.id.subtitle_download).setOnClickListener(this);
        view.findViewById(R.id.subtitle_local).setOnClickListener(this);
        view.findViewById(R.id.subtitle_offset_minus).setOnClickListener(this);
        view.findViewById(R.id.subtitle_offset_plus).setOnClickListener(this);
        view.findViewById(R.id.subtitle_container).setOnClickListener(this);
        view.findViewById(R.id.ll_container).setOnClickListener(this);
        // Registration above happens first, so any MediaSubtitle event posted after loading can
        // reach onSubtitleLoadResult.
        SubtitleLoader.load(mediaItem);
        ThemeManager2.getInstance().applyTheme(view, this);
        return view;
    }

    @Override
    public void onColorChanged(int color) {
        PlayerPrefs.getInstance().setSubtitleColor(color);
        EventBus.getInstance().post(SubtitleSearchFactory.create());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Shadow size is shown on a 0..100 bar at 10 positions per unit: a stored 5 becomes position
     * 50. Integer division maps positions 50..59 all back to 5, so the stored range is 0..10.
     */
    public void setupShadowSeek() {
        shadowBox.setSelected(PlayerPrefs.getInstance().isSubtitleShadowEnable());
        shadowBox.setOnSelectChangedListener(new SelectBox.OnSelectChangedListener() {
            @Override
            public void onSelectChanged(SelectBox selectBox, boolean selectAction, boolean select) {
                PlayerPrefs.getInstance().setSubtitleShadowEnable(select);
                EventBus.getInstance().post(SubtitleSearchFactory.create());
            }
        });
        shadowSizeSeek.setMax(100);
        shadowSizeSeek.setProgress(getShadowSizeValue() * 10);
        shadowSizeText.setText(getShadowSizeValue() + "");
        shadowSizeSeek.setSpeedSeekBar(false);
        shadowSizeSeek.setOnSeekBarChangeListener(new SeekBar2.SeekBarChangeListener() {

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

    @Override
    public void onProgressChanged(SeekBar2 seekBar, int progress, boolean fromUser) {
        // Only sizeSeek uses this shared handler; the other bars have their own listeners.
        // Position 0 stores size 8 and shows "50%".
        PlayerPrefs.getInstance().setSubtitleSize(8 + progress);
        scaleText.setText((progress + 8) * 100 / 16 + "%");
        EventBus.getInstance().post(SubtitleSearchFactory.create());
    }

    /**
     * The bar position 0..100 is stored as a fraction: 40 becomes 0.4 and shows "40%".
     */
    public void setupBgAlphaSeek() {
        bgAlphaSeek.setMax(100);
        bgAlphaSeek.setProgress(getBgAlphaValue());
        bgAlphaText.setText(getBgAlphaValue() + "%");
        bgAlphaSeek.setSpeedSeekBar(false);
        bgAlphaSeek.setOnSeekBarChangeListener(new SeekBar2.SeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar2 seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar2 seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar2 seekBar, int progress, boolean fromUser) {
                PlayerPrefs.getInstance().setSubtitleBackgroundAlpha(progress / 100f);
                bgAlphaText.setText(progress + "%");
                EventBus.getInstance().post(SubtitleSearchFactory.create());
            }
        });
    }

    @Override
    public boolean onBeforeSelect(ViewGroup parent, View child, int position) {
        return false;
    }

    /**
     * Border size is shown on a 0..100 bar at 5 positions per unit: the default 10 becomes
     * position 50. Positions 50..54 all store 10, so the stored range is 0..20.
     */
    public void setupBorderSeek() {
        borderSizeSeek.setMax(100);
        borderSizeSeek.setProgress(getBorderSizeValue() * 5);
        borderSizeText.setText(getBorderSizeValue() + "");
        borderSizeSeek.setSpeedSeekBar(false);
        borderSizeSeek.setOnSeekBarChangeListener(new SeekBar2.SeekBarChangeListener() {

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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.subtitle_container:
            case R.id.ll_container:
                dismiss();
                break;
            case R.id.subtitle_local:
                dismiss();
                ActivityLyricList.start(activity, mediaItem);
                // The ad-pending flag is set only when the host is MainActivity.
                if (activity instanceof MainActivity) {
                    AdHelper.setAdPending(true);
                }
                break;
            case R.id.subtitle_download:
                dismiss();
                if (activity instanceof VideoPlayActivity) {
                    ((VideoPlayActivity) activity).setAudioOnly(AudioController.getInstance().isPlaying());
                }
                // isPlaying is read on the line above before this pause, because afterwards it
                // would no longer reflect the state before the dialog.
                AudioController.getInstance().pausePlayback();
                SubtitleDownloadDialog.newInstance(mediaItem).show(activity.getSupportFragmentManager(), null);
                break;
            case R.id.subtitle_offset_plus:
            case R.id.subtitle_offset_minus:
                // Each press moves the offset by 100 ms: 1500 becomes 1600 and shows as "1.6".
                // Minus can go below zero, but the negative text it writes is rejected by
                // onTextChanged.
                int offset = v.getId() == R.id.subtitle_offset_plus ? mediaItem.getLyricOffset() + 100 : mediaItem.getLyricOffset() - 100;
                setSubtitleOffset(offset);
                offsetEdit.setText(String.valueOf(offset / 1000f));
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Unsubscribes before the view is torn down so that no bus event reaches cleared views.
        EventBus.getInstance().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onStartTrackingTouch(SeekBar2 seekBar) {

    }

    @Subscribe
    public void onLyricFinished(ActivityLrcBrowser.EmptyHolder h) {
        dismiss();
    }

    @Subscribe
    public void onSelectMediaChanged(MediaItemHolder holder) {
        mediaItem = holder.getItem();
        updateTitle();
    }

    @Subscribe
    public void onSubtitleLoadResult(MediaSubtitle subtitle) {
        if (ListUtil.isEqual(mediaItem, subtitle.getItem()) && subtitle.getTrack() != null) {
            mediaItem.setLyricPath(subtitle.getTrack().getPath());
            updateTitle();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit, including the ones this method makes itself through setText.
        String value = s.toString().trim();
        if (!TextUtils.isEmpty(value)) {
            // normalize the input to a leading digit and at most one decimal place
            boolean changed = false;
            // ".5" becomes "0.5".
            if (value.startsWith(".")) {
                value = '0' + value;
                changed = true;
            }
            String[] values = value.split("\\.");
            // "1.25" splits into "1" and "25" and is cut to "1.2"; the extra digits are dropped,
            // not rounded.
            if (values.length > 1 && values[1].length() > 1) {
                values[1] = values[1].substring(0, 1);
                value = values[0] + "." + values[1];
                changed = true;
            }
            if (changed) {
                // This setText runs the method again with the normalized text, which then takes
                // the parse branch. The cursor is moved to the end so typing continues after the
                // last digit.
                offsetEdit.setText(value);
                offsetEdit.setSelection(value.length());
            } else {
                // Text that can't be parsed yields -1, and any negative result is ignored. For
                // example, "2.5" gives 2500 ms, while "-0.1" and "abc" change nothing.
                int offset = (int) (ListUtil.parseFloat(value, -1f) * 1000f);
                if (offset >= 0) {
                    setSubtitleOffset(offset);
                }
            }
        } else {
            // Clearing the field resets the offset to 0.
            setSubtitleOffset(0);
        }
    }

    @Override
    public void onItemSelected(ViewGroup parent, View child, int position) {
        // Stores the selected index as the alignment; index 1 is the default used when settings
        // aren't remembered.
        PlayerPrefs.getInstance().setSubtitleAlignment(position);
        EventBus.getInstance().post(new SubtitleSearchFactory());
    }

    @Override
    public void onStopTrackingTouch(SeekBar2 seekBar) {

    }

    @Override
    public void onDrawableChanged(int type, int drawable) {
        // The type matches the values given to setType: 0 comes from backgroundSelect and anything
        // else from borderColorSelect.
        if (type == 0) {
            PlayerPrefs.getInstance().setSubtitleBackgroundColor(drawable);
        } else {
            PlayerPrefs.getInstance().setSubtitleBorderColor(drawable);
        }
        EventBus.getInstance().post(new SubtitleSearchFactory());
    }

    @Override
    public void onSelectChanged(SelectBox selectBox, boolean selectAction, boolean select) {
        // Only subtitleBox uses this shared handler; shadowBox has its own listener.
        PlayerPrefs.getInstance().setSubtitleEnable(select);
        EventBus.getInstance().post(SubtitleSearchFactory.create());
    }

    /**
     * Text alpha uses the same 0..100 to 0..1 mapping as the background alpha bar: 75 stores 0.75.
     */
    public void setupTextAlphaSeek() {
        alphaSeek.setMax(100);
        alphaSeek.setProgress(getTextAlphaValue());
        alphaText.setText(getTextAlphaValue() + "%");
        alphaSeek.setSpeedSeekBar(false);
        alphaSeek.setOnSeekBarChangeListener(new SeekBar2.SeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar2 seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar2 seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar2 seekBar, int progress, boolean fromUser) {
                PlayerPrefs.getInstance().setSubtitleAlpha(progress / 100f);
                alphaText.setText(progress + "%");
                EventBus.getInstance().post(SubtitleSearchFactory.create());
            }
        });
    }

    /**
     * Measures the four labels' texts with each label's own paint and sets the widest width as
     * every label's minimum, so the columns line up. Widths of 40, 62, 55 and 48 make all four at
     * least 62.
     */
    private void equalizeTextWidths(View view) {
        int[] ids = new int[]{R.id.subtitle_text_1, R.id.subtitle_text_2, R.id.subtitle_text_3, R.id.subtitle_text_4};
        TextView[] texts = new TextView[ids.length];
        int maxWidth = 0;
        for (int i = 0; i < ids.length; i++) {
            TextView text = view.findViewById(ids[i]);
            texts[i] = text;
            maxWidth = (int) Math.max(maxWidth, text.getPaint().measureText(text.getText().toString()));
        }
        for (TextView text : texts) {
            text.setMinWidth(maxWidth);
        }
    }
}
