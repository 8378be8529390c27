/*
 * Controls the notification rows: a main entry whose enabled look follows the notification
 * permission, an optional old-style switch, and a color-style switch whose visibility depends on
 * it. The constructor hides the old-style row and its divider when the platform lacks the old
 * style. It then sets the color row's visibility from the old-style row's selected state. onResume
 * runs refreshNotificationState, which rereads the permission, enables or disables the entry and
 * its divider, and asks the running play service to rebuild the notification when the permission
 * has just become available. Style switches send a style action only while the service runs.
 */
package app.settings.preference;

import android.content.DialogInterface;
import android.view.View;

import com.prisario.mediaplayer.service.MusicPlayService;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;
import com.lb.library.SdkUtil;
import com.lb.library.ViewUtils;
import com.lb.library.dialog.DialogUtils;

import app.overlay.DialogBuilder;
import app.overlay.MusicPreferences;
import app.permission.adapter.PermissionAdapter;
import app.permission.adapter.PermissionResult;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * 「通知栏」偏好设置模块控制器
 * <p>
 * 负责设置页中通知栏相关条目的显隐与联动：通知栏开关
 * （{@link #notificationItem}）及其分隔线，老版本样式与彩色样式两项联动。
 * 本类按 {@link SdkUtil#hasOldNotificationStyle()}
 * 判断是否展示老版本样式开关
 * </p>
 *
 * <p>{@link #onResume()} 调用 {@link #refreshNotificationState()} 检测
 * 通知权限并同步通知栏条目状态；点击通知栏条目时弹窗提示用户
 * 跳转系统权限设置页；样式切换（老版本/彩色）后若播放服务在运行，
 * 通知服务刷新通知样式</p>
 */
public class NotificationPreferenceController extends BasePreferenceController
        implements PreferenceItemView.PreferenceChangedListener, View.OnClickListener {

    /**
     * 通知栏开关行
     */
    private final PreferenceItemView notificationItem;
    /**
     * 通知栏开关行下的分隔线
     */
    private final View notificationDivider;
    /**
     * 老版本通知样式开关行
     */
    private final PreferenceItemView oldNotificationItem;
    /**
     * 老版本通知样式开关行下的分隔线，不支持老版样式时隐藏
     */
    private final View oldNotificationDivider;
    /**
     * 彩色通知样式开关行
     */
    private final PreferenceItemView colorNotificationItem;
    /**
     * 权限适配器，负责通知权限的检查与跳转
     */
    private final PermissionAdapter notificationHelper = PermissionAdapter.getAdapter();

    public NotificationPreferenceController(BaseActivity activity) {
        super(activity);

        notificationItem = activity.findViewById(R.id.preference_use_notification);
        notificationDivider = activity.findViewById(R.id.preference_use_notification_divider);

        // 老版本通知样式开关行与彩色通知样式开关行
        oldNotificationItem = activity.findViewById(R.id.preference_use_old_notification);
        oldNotificationDivider = activity.findViewById(R.id.preference_use_old_notification_divider);
        colorNotificationItem = activity.findViewById(R.id.preference_use_color_notification);

        // The old-style row gets a listener only when the old style exists; otherwise it is hidden
        // and never reports a change.
        if (SdkUtil.hasOldNotificationStyle()) {
            oldNotificationItem.setOnPreferenceChangedListener(this);
        } else {
            oldNotificationItem.setVisibility(View.GONE);
            oldNotificationDivider.setVisibility(View.GONE);
        }

        notificationItem.setOnClickListener(this);
        colorNotificationItem.setOnPreferenceChangedListener(this);

        // 初始化彩色样式行的状态（与老版本样式状态同步）
        updateColorItemVisibility(oldNotificationItem.isSelected());
    }

    /**
     * 检测通知权限并刷新"通知栏"条目与分隔线状态
     */
    private void refreshNotificationState() {
        // Looks up the same view that notificationItem already holds.
        View layout = activity.findViewById(R.id.preference_use_notification);
        // The enabled state from before this refresh is read first, so the check below can detect
        // a change from disabled to enabled.
        boolean show = ViewUtils.isEnabled(layout);
        // 检测通知权限，状态为 0 时视为已授权
        PermissionResult permissionResult = notificationHelper.getResult(activity, 32);
        boolean ok = permissionResult.getState() == 0;
        ViewUtils.setViewEnabled(layout, ok);
        ViewUtils.setViewEnabled(notificationDivider, ok);

        // 由未授权变为已授权时刷新通知
        if (!show && ok && MusicPlayService.isRunning()) {
            // Example: the entry was disabled before, the permission is now granted and the
            // service is running, so show is false and ok is true and the action is sent once. On
            // the next resume show is true and nothing is sent.
            MusicPlayService.doAction(activity, "ACTION_UPDATE_NOTIFICATION");
        }
    }

    /**
     * 不支持老版样式时始终展示彩色行，否则按老版样式开启状态决定
     */
    private void updateColorItemVisibility(boolean showColorItem) {
        // Example: without the old style the inner test is true and the row is shown whatever the
        // argument is. With the old style, false hides the row and true shows it.
        ViewUtils.setGone(colorNotificationItem, !(!SdkUtil.hasOldNotificationStyle() || showColorItem));
    }

    /**
     * 弹出通知权限引导对话框，指向系统权限设置页
     *
     * @param ret 通知权限项
     */
    private void showPermissionDialog(final PermissionResult ret) {
        DialogUtils.Params builder = DialogBuilder.createAlertBuilder(activity);
        builder.title = activity.getString(R.string.float_window_permission_title);
        // The permission result's message is passed as the format argument of the tip text.
        builder.message = activity.getString(R.string.notification_permission_tip, ret.getMessage());
        builder.positiveText = activity.getString(R.string.permission_open);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 跳转系统权限设置页，并不再弹出权限引导
                notificationHelper.isPermissionGranted(activity, ret);
                // Clears the shared MusicPreferences tip flag, which also stops the lock screen
                // controller's guide dialog from appearing.
                MusicPreferences.getInstance().setPermissionTipEnabled(false);
                DialogUtils.dismissAll();
            }
        };
        DialogUtils.show(activity, builder);
    }

    /**
     * 老版/彩色样式切换回调，播放服务运行时刷新通知使新样式立即生效
     */
    @Override
    public void onPreferenceChanged(PreferenceItemView p, boolean newState) {
        boolean shouldUpdate = false;
        if (p.getId() == R.id.preference_use_old_notification) {
            // The old-style switch updates the color row's visibility before the service is told
            // about the change.
            updateColorItemVisibility(newState);
            shouldUpdate = true;
        } else if (p.getId() == R.id.preference_use_color_notification) {
            shouldUpdate = true;
        }
        // A change made while the service is stopped is not sent, and this controller does not
        // send it later.
        if (shouldUpdate && MusicPlayService.isRunning()) {
            MusicPlayService.doAction(activity, "ACTION_NOTIFICATION_STYLE");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 回到页面时重新检测通知权限
        refreshNotificationState();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_use_notification) {
            // 通知栏入口，弹出系统权限设置引导对话框
            showPermissionDialog(PermissionResult.createDefault(32));
        }
    }
}
