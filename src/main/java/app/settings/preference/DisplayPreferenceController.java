/*
 * Runs the display section of the settings screen: a night mode row, an accent color row and a
 * shuffle button row. Clicks on the shuffle and accent rows each create a dialog, which onClick
 * shows at its end. The night mode row instead flips the color theme factory directly and shows
 * nothing. Its selected state is not set on click; onStateChanged sets it from whether the new
 * theme is a DarkColorTheme. onEvent handles the shuffle dialog's event by refreshing that row and
 * asking each MainActivity among the AudioController listeners to update its floating view.
 */
package app.settings.preference;

import android.view.View;

import com.prisario.music.activity.base.BaseDialog;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.activity.base.ActivityPage;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.video.MainActivity;
import com.prisario.music.view.PreferenceItemView;

import app.theme.Theme;
import app.theme.ThemeManager2;
import app.dialog.AccentColorDialog;
import app.dialog.ShuffleSettingDialog;
import app.theme.color.ColorThemeFactory;
import app.theme.color.DarkColorTheme;
import app.overlay.PlayerPrefs;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * 「显示」偏好设置模块控制器
 * <p>
 * 负责设置页中与显示外观相关的条目：夜间模式开关（{@link #darkModeItem}）、
 * 强调色选择（{@code preference_accent_color}）以及随机播放按钮
 * （{@link #shuffleItem}）。夜间模式通过切换 {@link ColorThemeFactory} 的
 * 深色模式来驱动整页换色；强调色与随机按钮则打开对应弹窗完成设置
 * </p>
 *
 * <p>{@link #onStateChanged(Theme)} 在主题切换时依据新主题是否为
 * {@link DarkColorTheme} 同步夜间开关状态；{@link #onEvent(Object)} 在随机按钮配置变更后刷新</p>
 */
public class DisplayPreferenceController extends BasePreferenceController implements View.OnClickListener {

    /**
     * 夜间模式开关行视图
     */
    private PreferenceItemView darkModeItem;
    /**
     * 随机播放按钮选项行视图，点击打开随机按钮设置弹窗
     */
    private PreferenceItemView shuffleItem;

    public DisplayPreferenceController(BaseActivity activity) {
        super(activity);

        // 夜间模式开关，点击后切换主题
        darkModeItem = activity.findViewById(R.id.preference_dark_mode);
        darkModeItem.setOnClickListener(this);

        // 强调色选择行，点击后打开强调色选取弹窗
        activity.findViewById(R.id.preference_accent_color).setOnClickListener(this);

        // 随机播放按钮选项行，点击后打开随机按钮设置弹窗
        shuffleItem = activity.findViewById(R.id.preference_shuffle_button);
        shuffleItem.setOnClickListener(this);
    }

    /**
     * 响应事件，随机按钮配置变更后刷新选项行并通知主界面
     */
    @Override
    public void onEvent(Object event) {
        // Other event types are ignored, so this controller can be handed every settings event
        // without the caller filtering them.
        if (event instanceof ShuffleSettingDialog.ShuffleSettingEvent) {
            // 配置变更后刷新选项行状态
            shuffleItem.refreshValue(true);
            // 通知主界面同步更新悬浮按钮
            for (ActivityPage page : AudioController.getInstance().getListeners()) {
                // Only MainActivity pages are updated; any other registered ActivityPage listener
                // is skipped.
                if (page instanceof MainActivity) {
                    ((MainActivity) page).updateFloatingView();
                }
            }
        }
    }

    /**
     * 主题切换回调，同步夜间模式开关状态
     */
    @Override
    public void onStateChanged(Theme theme) {
        // 主题改变时以新主题是否为深色主题更新开关选中状态
        darkModeItem.setSelected(theme instanceof DarkColorTheme);
    }

    /**
     * 行点击事件分发，打开对应弹窗或切换主题
     */
    @Override
    public void onClick(View v) {
        // Stays null for the dark mode row, so that branch ends without showing a dialog.
        BaseDialog dialog = null;
        if (v.getId() == R.id.preference_shuffle_button) {
            // 随机播放按钮入口
            dialog = ShuffleSettingDialog.newInstance();
        } else if (v.getId() == R.id.preference_accent_color) {
            // 强调色入口
            dialog = new AccentColorDialog();
        } else if (v.getId() == R.id.preference_dark_mode) {
            // 夜间模式开关，取反当前深色模式状态（类型 99 为深色主题）
            ColorThemeFactory factory = (ColorThemeFactory) ThemeManager2.getInstance().getThemeFactory();
            // The new night mode is the opposite of the current theme's type; it is saved where
            // getTheme reads it after a restart. The switch follows later through onStateChanged.
            boolean night = factory.getTheme().getType() != 99;
            // Example: if the current theme type is 99, night becomes false; for any other type it
            // becomes true. The preference is written before setNightMode, so the stored flag
            // already holds the new mode when the factory applies it.
            PlayerPrefs.getInstance().setPlayingNightMode(night);
            factory.setNightMode(night);
        }
        if (dialog != null) {
            // Shown with a null tag through the activity's support fragment manager.
            dialog.show(activity.getSupportFragmentManager(), null);
        }
    }
}
