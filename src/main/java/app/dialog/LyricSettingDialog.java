/*
 * Turns lyric size, colour and desktop-lyric preferences into MusicPreferences writes. Size and
 * colour changes also dispatch a LyricStyleChangedEvent so views showing lyrics can restyle. The
 * desktop toggle only asks DeskLrcManager to enable or disable. The toggle's selected state
 * follows the listener callbacks, and a missing float-window permission defers enabling until
 * onResume sees it granted under request code 15.
 */
package app.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

import app.equalizer.model.LyricStyleChangedEvent;
import app.overlay.MusicPreferences;
import app.permission.adapter.FloatWindowPermissionHelper;
import app.permission.adapter.OnPermissionResultListener;
import app.theme.Theme;

import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.activity.base.BaseDialog;
import com.prisario.music.model.lrc.desk.DeskLrcManager;
import com.prisario.music.view.ColorSelectView;
import com.prisario.music.view.SeekBar;
import com.lb.library.DrawableUtils;
import com.lb.library.SelectorUtils;
import com.lb.library.ViewUtils;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Panel for lyric text size, lyric colour and the desktop lyric toggle; it registers with
 * DeskLrcManager to keep the toggle in step with the shown state.
 */
public class LyricSettingDialog extends BaseDialog implements ColorSelectView.ColorSelectListener, SeekBar.SeekBarListener, View.OnClickListener, DeskLrcManager.DeskLrcListener {

    /**
     * Its selected state means the desktop lyric is visible; it changes through
     * onVisibilityChanged, not in onClick.
     */
    private View deskButton;

    public static LyricSettingDialog newInstance() {
        return new LyricSettingDialog();
    }

    @Override
    public void onLockChanged(boolean isLocked) {}

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        if (deskButton != null)
            ViewUtils.setSelected(deskButton, isVisible);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are written, so setting the initial progress stores nothing. The
        // progress range 0..8 maps to sizes 14..22; for example, progress 3 gives 17.
        if (fromUser) {
            // progress 0 stands for text size 14
            int size = progress + 14;
            // Skipping an unchanged size avoids a redundant preference write and event.
            if (size != MusicPreferences.getInstance().getLyricTextSize()) {
                MusicPreferences.getInstance().setLyricTextSize(size);
                AudioController.getInstance().dispatchEvent(new LyricStyleChangedEvent());
            }
        }
    }

    @Override
    protected int getLayoutMode(Configuration configuration) {
        return super.getLayoutMode(configuration);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_lyric_setting, null);
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.lyric_seek_bar);
        int textLyricSize = MusicPreferences.getInstance().getLyricTextSize();
        seekBar.setMax(8);
        // The inverse of the offset in onProgressChanged; a stored size of 17 shows as progress 3.
        seekBar.setProgress(textLyricSize - 14);
        seekBar.setOnSeekBarChangeListener(this);

        ColorSelectView colorSelectView = (ColorSelectView) view.findViewById(R.id.lyric_color_select);
        colorSelectView.setColor(MusicPreferences.getInstance().getLyricColor());
        colorSelectView.setOnColorChangedListener(this);

        deskButton = view.findViewById(R.id.lyric_desk_select);
        deskButton.setOnClickListener(this);
        ViewUtils.setSelected(deskButton, MusicPreferences.getInstance().isShowDesktopLyrics());

        // Registered here and removed in onDestroy, so visibility changes reach deskButton for the
        // dialog's whole life.
        DeskLrcManager.getInstance().addListener(this);
        return view;
    }

    @Override
    public void onColorChanged(int color) {
        MusicPreferences.getInstance().setLyricColor(color);
        AudioController.getInstance().dispatchEvent(new LyricStyleChangedEvent());
    }

    @Override
    public boolean applyTheme(Theme theme, Object key, View t) {
        if ("lyricSettingsSeek".equals(key)) {
            SeekBar seekBar = (SeekBar) t;
            seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(theme.getImageBackgroundColor(), theme.getThemeColor(), 8));
            seekBar.setThumbColor(theme.getThemeColor());
            return true;
        } else if ("lyricToggleBackground".equals(key)) {
            // The normal tint depends on whether the theme uses the dark style; the pressed tint
            // is the theme colour.
            int normalColor = (theme.isDarkStyle() ? 0x66000000 : 0x80ffffff), pressdColor = theme.getThemeColor();
            ImageViewCompat.setImageTintList((ImageView) t, SelectorUtils.createColorStateList(normalColor, pressdColor));
            return true;
        }
        return super.applyTheme(theme, key, t);
    }

    /**
     * Only deskButton has this listener. Its current selected state decides the direction:
     * unselected asks to enable, selected disables.
     */
    @Override
    public void onClick(View view) {
        if (!view.isSelected()) {
            // Without the permission, a dialog is shown under request code 15 and nothing is
            // enabled now; onResume completes the enable if the permission was granted.
            if (!FloatWindowPermissionHelper.hasFloatWindowPermission(getContext())) {
                FloatWindowPermissionHelper.showPermissionDialog(activity, activity.getString(R.string.float_window_permission_tip),
                        15);
                return;
            }
            DeskLrcManager.getInstance().setEnabled(true);
        } else {
            DeskLrcManager.getInstance().setEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        DeskLrcManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Request code 15 must match the one used in onClick, so only a permission requested from
        // this dialog triggers enabling here.
        FloatWindowPermissionHelper.checkPermissionOnResume(activity, 15, new OnPermissionResultListener() {
            @Override
            public void onResult(boolean isGrant) {
                if (isGrant) {
                    DeskLrcManager.getInstance().setEnabled(true);
                }
            }
        });
    }

}
