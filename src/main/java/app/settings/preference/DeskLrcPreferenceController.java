/*
 * Binds the desktop lyrics row and ties its state to the float-window permission. onStart asks
 * FloatWindowPermissionHelper to check the permission and enables desktop lyrics through
 * DeskLrcManager only when the callback reports it granted. onResume calls the row's
 * disableLrcWithoutPermission each time the page comes back, so the row is refreshed after the
 * user returns from elsewhere.
 */
package app.settings.preference;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.lrc.desk.DeskLrcManager;
import com.prisario.music.view.PreferenceDeskLrcItemView;

import app.permission.adapter.FloatWindowPermissionHelper;
import app.permission.adapter.OnPermissionResultListener;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * 「桌面歌词」偏好设置模块控制器
 * <p>
 * 负责设置页中的桌面歌词条目 {@link #deskLrcItem}
 * （{@link PreferenceDeskLrcItemView}）。
 * </p>
 *
 * <p>{@link #onStart()} 通过 {@link FloatWindowPermissionHelper#checkPermissionOnResume}
 * 校验悬浮窗权限，授权成功后再调用 {@link DeskLrcManager#setEnabled(boolean)}；
 * {@link #onResume()} 调用 {@link PreferenceDeskLrcItemView#disableLrcWithoutPermission()}
 * 刷新歌词条目</p>
 */
public class DeskLrcPreferenceController extends BasePreferenceController {
    /**
     * 桌面歌词选项行视图
     */
    private PreferenceDeskLrcItemView deskLrcItem;

    public DeskLrcPreferenceController(BaseActivity activity) {
        super(activity);

        // 绑定桌面歌词选项行，启用开关由该视图内部处理
        deskLrcItem = activity.findViewById(R.id.preference_show_desk_lrc);
    }

    /**
     * 界面启动后校验悬浮窗权限，授权通过才开启桌面歌词
     */
    @Override
    public void onStart() {
        super.onStart();
        // The result arrives only through this listener; a false result takes no action, so the
        // lyrics setting stays as it was.
        FloatWindowPermissionHelper.checkPermissionOnResume(activity, 20, new OnPermissionResultListener() {
            @Override
            public void onResult(boolean granted) {
                // 授权通过后开启桌面歌词
                if (granted) {
                    DeskLrcManager.getInstance().setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // 回到页面时刷新歌词条目状态
        deskLrcItem.disableLrcWithoutPermission();
    }
}
