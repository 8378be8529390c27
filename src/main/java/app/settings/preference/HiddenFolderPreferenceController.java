/*
 * Binds the show-hidden-folders switch and forwards each change as a ToggleFlag carrying the new
 * state, dispatched through the AudioController singleton.
 */
package app.settings.preference;

import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import app.equalizer.model.ToggleFlag;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * 「隐藏文件夹」偏好设置模块控制器
 * <p>
 * 负责设置页中"显示隐藏文件夹"开关（{@code preference_show_hidden_folders}）。
 * 切换后通过 {@link AudioController#postEvent(Object)} 派发携带新状态的 {@link ToggleFlag}
 * </p>
 */
public class HiddenFolderPreferenceController extends BasePreferenceController
        implements PreferenceItemView.PreferenceChangedListener {

    public HiddenFolderPreferenceController(BaseActivity activity) {
        super(activity);

        // 绑定"显示隐藏文件夹"开关
        PreferenceItemView hiddenFolderItem = activity.findViewById(R.id.preference_show_hidden_folders);
        hiddenFolderItem.setOnPreferenceChangedListener(this);
    }

    /**
     * 开关切换回调，派发"显示隐藏文件夹"变更
     */
    @Override
    public void onPreferenceChanged(PreferenceItemView p, boolean newState) {
        if (p.getId() == R.id.preference_show_hidden_folders) {
            // Each change sends a new ToggleFlag; this controller stores nothing itself, and a
            // change from any other row is ignored.
            AudioController.getInstance().dispatchEvent(new ToggleFlag(newState));
        }
    }
}
