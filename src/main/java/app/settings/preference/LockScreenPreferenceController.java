/*
 * Manages the lock screen switch and the lock screen time format option. Tapping the switch flips
 * the stored lock screen flag. When turning it on, it first asks PermissionAdapter for result 4.
 * It then either hands off to the float-window permission dialog and returns, or may show its own
 * guide dialog and carries on. Each save is followed by ScreenOnManager.init. onStart checks the
 * float-window permission again and enables the lock screen when it is granted. A Token event
 * refreshes the switch. The time format option stores an index and rewrites its summary from
 * time_format_array.
 */
package app.settings.preference;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.prisario.mediaplayer.player.module.ScreenOnManager;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;
import com.lb.library.ListUtil;
import com.lb.library.SdkUtil;
import com.lb.library.dialog.DialogUtils;

import app.overlay.DialogBuilder;
import app.overlay.MusicPreferences;
import app.equalizer.model.Token;
import app.permission.adapter.FloatWindowPermissionHelper;
import app.permission.adapter.OnPermissionResultListener;
import app.permission.adapter.PermissionAdapter;
import app.permission.adapter.PermissionResult;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * 「锁屏」偏好设置模块控制器
 * <p>
 * 负责设置页中锁屏相关条目：锁屏开关（{@link #lockScreenItem}）、
 * 锁屏时间格式（{@code preference_lock_time_format}）。
 * "锁屏"开启时先经权限适配器检查所需权限；"锁屏时间格式"以选项弹窗切换
 * 12h/24h 格式
 * </p>
 *
 * <p>开关点击由 {@link #onClick(View)} 分发；{@link #onStart()} 校验悬浮窗权限，
 * 授权后开启锁屏；收到 {@link Token} 事件后刷新开关状态</p>
 */
public class LockScreenPreferenceController extends BasePreferenceController implements View.OnClickListener {

    /**
     * 锁屏开关行
     */
    private PreferenceItemView lockScreenItem;
    /**
     * 锁屏时间格式选项行，选择 12h/24h 格式
     */
    private PreferenceItemView timeFormatItem;

    /**
     * 权限适配器，负责锁屏所需权限的检查与跳转
     */
    private final PermissionAdapter permissionHelper = PermissionAdapter.getAdapter();

    public LockScreenPreferenceController(BaseActivity activity) {
        super(activity);

        // 锁屏开关，点击后检查权限并切换锁屏
        lockScreenItem = activity.findViewById(R.id.preference_lock_screen);
        // The switch starts from the SDK lock screen restriction check, selected when the screen
        // is not restricted, not from the stored preference.
        lockScreenItem.setDefaultValue(!SdkUtil.isLockScreenRestricted());
        lockScreenItem.setOnClickListener(this);

        // 锁屏时间格式选项，点击后展示 12h/24h 切换对话框
        timeFormatItem = activity.findViewById(R.id.preference_lock_time_format);
        timeFormatItem.setOnClickListener(this);
        // Must run after timeFormatItem is assigned, because the summary update writes into that
        // field.
        updateTimeFormatSummary();
    }

    /**
     * 把锁屏时间格式选项的摘要切换到当前已选格式
     */
    private void updateTimeFormatSummary() {
        int lockStyle = MusicPreferences.getInstance().getLockTimeFormat();
        String[] timeFormat = activity.getResources().getStringArray(R.array.time_format_array);
        // The stored format is used directly as an array index. The option dialog below only ever
        // stores position 0 or 1.
        timeFormatItem.setSummeryOn(timeFormat[lockStyle]);
    }

    /**
     * 弹出锁屏权限引导对话框，指向系统权限设置页
     *
     * @param permissionResult 锁屏所需权限项
     */
    private void showPermissionDialog(final PermissionResult permissionResult) {
        DialogUtils.Params builder = DialogBuilder.createAlertBuilder(activity);
        builder.title = activity.getString(R.string.permission_title);
        builder.message = activity.getString(R.string.permission_lock_screen, permissionResult.getMessage());
        builder.positiveText = activity.getString(R.string.permission_open);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 跳转系统权限设置页，并不再弹出该引导
                permissionHelper.isPermissionGranted(activity, permissionResult);
                // This is the same MusicPreferences tip flag that onClick checks and that the
                // notification controller clears, so accepting here silences both guide dialogs.
                MusicPreferences.getInstance().setPermissionTipEnabled(false);
                DialogUtils.dismissAll();
            }
        };
        DialogUtils.show(activity, builder);
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        // Any Token event refreshes the switch; the token's contents are not read.
        if (event instanceof Token) {
            lockScreenItem.refreshValue(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // 进入页面后校验悬浮窗权限
        FloatWindowPermissionHelper.checkPermissionOnResume(activity, 25, new OnPermissionResultListener() {
            @Override
            public void onResult(boolean granted) {
                // 授权通过后记录锁屏开关为开启状态并立即生效
                if (granted) {
                    MusicPreferences.getInstance().setLockScreenEnabled(true);
                    ScreenOnManager.getInstance().init();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_lock_time_format) {
            // 锁屏时间格式选项入口，弹出 12h/24h 切换选项对话框
            List<String> list = new ArrayList<>(2);
            list.add(activity.getString(R.string.time_format_12));
            list.add(activity.getString(R.string.time_format_24));
            DialogUtils.Params builder = DialogBuilder.createOptionBuilder(activity);
            builder.items = list;
            // Preselects the stored format, so the dialog opens on the current choice; positions 0
            // and 1 match the 12h and 24h items added above.
            builder.checkedIndex = MusicPreferences.getInstance().getLockTimeFormat();

            builder.itemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 切换后持久化格式并刷新摘要
                    DialogUtils.dismissAll();
                    // The dialog is dismissed first; the chosen list position is then saved as the
                    // format index and the summary is reread from it.
                    MusicPreferences.getInstance().setLockTimeFormat(position);
                    updateTimeFormatSummary();
                }
            };
            DialogUtils.show(activity, builder);
        } else if (v.getId() == R.id.preference_lock_screen) {
            // 锁屏开关点击，切换开关状态并同步持久化
            boolean newShow = !MusicPreferences.getInstance().isLockScreen();
            // 开启锁屏前检查所需权限，未授权则引导用户到系统设置
            if (newShow) {
                // Permission checks run only when enabling; disabling always goes straight to the
                // save below.
                PermissionResult permissionResult = permissionHelper.getResult(activity, 4);
                // A state of 0 or a null message skips all permission handling and falls through
                // to enabling.
                if (permissionResult.getState() != 0 && permissionResult.getMessage() != null) {
                    // Example: state 1 with flag 2 set in the permission type hands off to the
                    // float-window dialog and returns before saving, so the switch stays off until
                    // onStart later reports the permission granted.
                    if (permissionResult.getState() == 1 && ListUtil.hasFlag(permissionResult.getPermissionType(), 2)) {
                        FloatWindowPermissionHelper.showPermissionDialog(activity,
                                activity.getString(R.string.permission_lock_screen, permissionResult.getMessage()), 25);
                        return;
                    }
                    // In every other case execution continues to the save below, whether or not
                    // the guide dialog appears.
                    if (MusicPreferences.getInstance().isPermissionTipEnabled()) {
                        showPermissionDialog(permissionResult);
                    }
                }
            }
            // 保存新锁屏开关状态并立即生效
            MusicPreferences.getInstance().setLockScreenEnabled(newShow);
            ScreenOnManager.getInstance().init();
        }
    }
}
