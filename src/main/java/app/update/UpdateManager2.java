/*
 * Decides when to offer a Play in-app update through three entry points on one shared instance: an
 * automatic check from the main screen, a manual check behind a progress dialog, and a settings
 * check that only reports a flag. Each entry point stores its Activity in a field and registers as
 * an ApplicationHolder listener, so that field is dropped when an event of type 6 names that
 * Activity. Each entry point then passes a callback to UpdateManager.checkUpdate. The automatic
 * path is throttled by preference counters (opens, dialogs shown, last version name, last
 * two-month period index), and the hide-reminder preference silences it. The manual and settings
 * paths do not read that preference.
 */
package app.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.lb.library.ApplicationHolder;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.Logger;
import com.lb.library.MainHandler;
import com.lb.library.SdkUtil;
import com.lb.library.TimeUtil;
import com.lb.library.ToastUtil;
import com.lb.library.ViewUtils;
import com.lb.library.dialog.DialogUtils;
import com.lb.library.progress.ProgressDialogs;
import com.lb.library.prefs.PreferenceStore;

import java.util.HashMap;

public class UpdateManager2 implements ApplicationHolder.StateListener {
    private static final String KEY_HIDE_UPDATE_REMINDER = "KEY_HIDE_UPDATE_REMINDER";
    private static final String KEY_OPEN_COUNT = "KEY_OPEN_COUNT";
    private static final String KEY_DIALOG_COUNT = "KEY_DIALOG_COUNT";
    private static final String KEY_LAST_VERSION = "KEY_LAST_VERSION";
    private static final String KEY_LAST_TWO_MONTH_MULTIPLE = "KEY_LAST_TWO_MONTH_MULTIPLE";
    // 60 days in milliseconds
    private static final long TWO_MONTH = 5184000000L;
    /**
     * Passed to startUpdateFlow by both the automatic and the manual path.
     */
    private static final int UPDATE_REQUEST_CODE = 1059;

    /**
     * The instance holds Activity references, which onStateChanged clears; it is created lazily
     * under a class lock in getInstance.
     */
    @SuppressLint("StaticFieldLeak")
    private static UpdateManager2 instance;
    private final PreferenceStore prefs;
    private final UpdateManager updateHelper;

    private Activity mainActivity;
    private Activity progressActivity;
    private Activity settingsActivity;
    /**
     * Start time of the current manual check, or 0 once it was cancelled or timed out; each
     * UpdateProgressTask compares its own startTime against this to tell whether its results still
     * matter.
     */
    private long pendingCheckTime;

    private UpdateManager2() {
        updateHelper = new UpdateManager();
        prefs = new PreferenceStore("prisario_app_update");
    }

    public static UpdateManager2 getInstance() {
        if (instance == null) {
            synchronized (UpdateManager2.class) {
                if (instance == null) {
                    instance = new UpdateManager2();
                }
            }
        }
        return instance;
    }

    /**
     * Callback for the automatic check; it does nothing unless the main Activity is still held and
     * an update is available, not installed or downloading, allowed as FLEXIBLE (preferred) or
     * IMMEDIATE, and reminders are not hidden.
     */
    private void onUpdateResult(AppUpdateInfo updateInfo) {
        if (mainActivity == null) {
            return;
        }
        if (updateInfo != null && updateInfo.installStatus() != InstallStatus.INSTALLED && updateInfo.installStatus() != InstallStatus.DOWNLOADING) {
            if (updateInfo.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE) {
                return;
            }
            int appUpdateType;
            if (updateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                appUpdateType = AppUpdateType.FLEXIBLE;
            } else if (updateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                appUpdateType = AppUpdateType.IMMEDIATE;
            } else {
                appUpdateType = -1;
            }
            if (appUpdateType == -1) {
                return;
            }
            // Read again here because the preference can change while the asynchronous check is
            // running.
            if (isUpdateReminderHidden()) {
                return;
            }
            if (Logger.DEBUG) {
                Log.i("UpdateManager", "onUpdateResult appUpdateType:" + appUpdateType);
            }
            boolean result;
            // An update that is already downloaded only needs installing, so the install tip is
            // shown instead of a new flow, and that counts as a shown dialog.
            if (updateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                result = true;
                showInstallTip(mainActivity);
            } else {
                result = updateHelper.startUpdateFlow(updateInfo, appUpdateType, mainActivity, UPDATE_REQUEST_CODE);
                if (Logger.DEBUG) {
                    Log.i("UpdateManager", "onUpdateResult result:" + result);
                }
            }
            // A shown dialog bumps the dialog count and resets the open count to 0. For example,
            // counts (dialog 0, open 1) become (1, 0), so the next main-screen launch only writes
            // open 1 and skips checking.
            if (result) {
                HashMap<String, Object> values = new HashMap<>();
                values.put(KEY_DIALOG_COUNT, prefs.getInt(KEY_DIALOG_COUNT, 0) + 1);
                values.put(KEY_OPEN_COUNT, 0);
                prefs.putAll(values);
            }
        }
    }

    /**
     * Builds an edge-to-edge dialog from the install-tip layout, themed for night or day mode;
     * confirm closes every dialog before calling installUpdate, and cancel only closes them.
     */
    private void showInstallTip(Activity activity) {
        DialogUtils.Params out = DialogUtils.Params.create(activity);
        out.contentView = activity.getLayoutInflater().inflate(LayoutIds.update_dialog_install_tip, null);
        out.horizontalMargin = 0;
        out.verticalMargin = 0;
        out.paddingLeft = 0;
        out.paddingTop = 0;
        out.paddingRight = 0;
        out.paddingBottom = 0;
        TextView title = out.contentView.findViewById(ViewIds.update_install_title);
        TextView message = out.contentView.findViewById(ViewIds.update_install_message);
        TextView confirm = out.contentView.findViewById(ViewIds.update_install_confirm);
        TextView cancel = out.contentView.findViewById(ViewIds.update_install_cancel);
        // Night colours are used only when the SDK supports night mode and the night bit is set in
        // uiMode.
        boolean night = SdkUtil.isNightModeSupported() && (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_YES) == Configuration.UI_MODE_NIGHT_YES;
        float corner = DensityUtils.dp2px(activity, 2);
        Drawable dialogDrawable;
        Drawable defaultDrawable;
        if (night) {
            dialogDrawable = DrawableUtils.createRoundDrawable(corner, 0xFF202124);
            title.setTextColor(0xFFFFFFFF);
            message.setTextColor(0xB3FFFFFF);
            defaultDrawable = DrawableUtils.createRoundSelector(0, 0x26FFFFFF, corner);
        } else {
            dialogDrawable = DrawableUtils.createRoundDrawable(corner, 0xFFFFFFFF);
            title.setTextColor(0xDE000000);
            message.setTextColor(0x8A000000);
            defaultDrawable = DrawableUtils.createRoundSelector(0, 0x26000000, corner);
        }
        ViewUtils.setBackground(cancel, defaultDrawable);
        confirm.setTextColor(0xFFFFFFFF);
        ViewUtils.setBackground(confirm, DrawableUtils.createRoundSelector(0xFF02865F, 0x26FFFFFF, corner));
        cancel.setTextColor(0xFF02865F);
        out.background = dialogDrawable;

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.dismissAll();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.dismissAll();
                updateHelper.installUpdate();
            }
        });
        DialogUtils.show(activity, out);
    }

    @Override
    public void onStateChanged(ApplicationHolder.StateEvent event) {
        // Only events of type 6 are handled. The matching field is dropped, compared by identity.
        // For the progress Activity, its dialog is also dismissed and the settings resultListener
        // is cleared.
        if (event.getType() == 6) {
            if (event.getActivity() == mainActivity) {
                mainActivity = null;
            } else if (event.getActivity() == progressActivity) {
                DialogUtils.dismiss(progressActivity);
                progressActivity = null;
                resultListener = null;
            } else if (event.getActivity() == settingsActivity) {
                settingsActivity = null;
            }
        }
    }

    /**
     * Read only by the debug toast in checkUpdate.
     */
    private boolean mainChecked = false;

    /**
     * Automatic check, made at most once per fresh launch of the main screen. A restored instance
     * state, hidden reminders, or an open count below 1 each stop it early. After that, it only
     * proceeds when the installed package is over sixty days old and fewer than two dialogs were
     * shown in the current version and period.
     */
    public void checkUpdateInMainActivity(final Activity activity, Bundle savedInstanceState) {
        mainChecked = true;
        if (savedInstanceState != null) { // 被杀死，下次再检查更新
            return;
        }
        if (isUpdateReminderHidden()) {
            return;
        }
        // Default 1 lets the very first launch proceed; the value is 0 only right after a dialog
        // was shown, so one launch is skipped.
        int activityOpenCount = prefs.getInt(KEY_OPEN_COUNT, 1);
        if (Logger.DEBUG) {
            Log.i("UpdateManager", "checkUpdateInMainActivity activityOpenCount:" + activityOpenCount);
        }
        if (activityOpenCount < 1) {
            prefs.putInt(KEY_OPEN_COUNT, activityOpenCount + 1);
            return;
        }
        VersionInfo info = VersionInfo.fromContext(activity);
        long nowTime = System.currentTimeMillis();
        if (Logger.DEBUG) {
            Log.i("UpdateManager", "checkUpdateInMainActivity activityOpenCount:" + info);
            Log.i("UpdateManager", "checkUpdateInMainActivity nowTime:" + TimeUtil.formatDate(nowTime, null));
        }
        // hasVersionInfo guards against the zero time and null name left by a failed package
        // lookup.
        if (info.hasVersionInfo() && nowTime - info.getLastUpdateTime() > TWO_MONTH) {
            String lastVersionName = prefs.getString(KEY_LAST_VERSION, "");
            // Index of the sixty-day period since the last install or update. For example, 130
            // days gives 130 / 60 = 2.
            int twoMonthMultiple = (int) ((nowTime - info.getLastUpdateTime()) / TWO_MONTH);
            // A version not seen before starts a new record: its name and period are stored and
            // the dialog count is removed, so counting restarts.
            if (!info.getVersionName().equals(lastVersionName)) {
                HashMap<String, Object> values = new HashMap<>();
                values.put(KEY_LAST_VERSION, info.getVersionName());
                values.put(KEY_LAST_TWO_MONTH_MULTIPLE, twoMonthMultiple);
                prefs.putAllAndRemove(values, KEY_DIALOG_COUNT);
            }
            // Defaulting to the current index makes a missing value count as unchanged. Moving to
            // a new period, for example from 1 to 2 at 120 days, clears the dialog count again.
            int lastTwoMonthMultiple = prefs.getInt(KEY_LAST_TWO_MONTH_MULTIPLE, twoMonthMultiple);
            if (Logger.DEBUG) {
                Log.i("UpdateManager", "checkUpdateInMainActivity twoMonthMultiple:" + twoMonthMultiple + " lastTwoMonthMultiple:" + lastTwoMonthMultiple);
            }
            if (lastTwoMonthMultiple != twoMonthMultiple) {
                HashMap<String, Object> values = new HashMap<>();
                values.put(KEY_LAST_TWO_MONTH_MULTIPLE, twoMonthMultiple);
                prefs.putAllAndRemove(values, KEY_DIALOG_COUNT);
            }
            int dialogOpenCount = prefs.getInt(KEY_DIALOG_COUNT, 0);
            if (Logger.DEBUG) {
                Log.i("UpdateManager", "checkUpdateInMainActivity dialogOpenCount:" + dialogOpenCount);
            }
            // Caps automatic update dialogs at two per version and period, since onUpdateResult
            // adds one per dialog shown.
            if (dialogOpenCount < 2) {
                ApplicationHolder.getInstance().addListener(this);
                mainActivity = activity;
                updateHelper.checkUpdate(new UpdateManager.UpdateCallback() {
                    @Override
                    public void onCheckResult(AppUpdateInfo updateInfo) {
                        onUpdateResult(updateInfo);
                    }
                });
            }
        }
    }

    /**
     * Manual check. The task is created first, which arms its five-second timeout, and then a
     * cancellable progress dialog is shown; dismissing that dialog cancels the task. In debug
     * builds, it warns by toast when the other entry points were never called.
     */
    public void checkUpdate(final Activity activity) {
        if (Logger.DEBUG) {
            if (!mainChecked) {
                ToastUtil.show(activity, "首页没有调用检查更新");
            } else if (!settingsChecked) {
                ToastUtil.show(activity, "设置界面没有调用News检测");
            }
        }
        ApplicationHolder.getInstance().addListener(this);
        progressActivity = activity;
        final UpdateProgressTask task = new UpdateProgressTask();
        updateHelper.checkUpdate(task);
        DialogUtils.Params progress = DialogUtils.Params.create(activity);
        progress.message = activity.getString(StringIds.check_for_update);
        progress.cancelable = true;
        progress.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                task.onProgressDismissed();
            }
        };
        ProgressDialogs.show(activity, progress);
    }

    /**
     * One instance per manual check, acting both as the check callback and as the timeout
     * Runnable; its startTime identifies it against the shared pendingCheckTime.
     */
    private final class UpdateProgressTask implements UpdateManager.UpdateCallback, Runnable {
        private final long startTime;

        private UpdateProgressTask() {
            startTime = SystemClock.elapsedRealtime();
            // Overwriting the shared time makes result callbacks of any earlier task return
            // without effect.
            pendingCheckTime = startTime;
            MainHandler.getInstance().postDelayed(this, 5000);
        }

        /**
         * Final handling, possibly run after a delay, so staleness and the Activity are rechecked.
         * A null, installed, unavailable or disallowed result shows "not available". A download in
         * progress shows "downloading". A downloaded update is installed; anything else starts the
         * update flow, and a false result shows the failure toast.
         */
        private void handleCheckResult(AppUpdateInfo updateInfo) {
            if (pendingCheckTime != startTime) {
                return;
            }
            if (progressActivity == null) {
                return;
            }
            DialogUtils.dismiss(progressActivity);
            if (updateInfo == null) {
                ToastUtil.show(progressActivity, StringIds.app_update_not_available);
                return;
            }
            int appUpdateType;
            if (updateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                appUpdateType = AppUpdateType.FLEXIBLE;
            } else if (updateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                appUpdateType = AppUpdateType.IMMEDIATE;
            } else {
                appUpdateType = -1;
            }
            if (updateInfo.installStatus() == InstallStatus.INSTALLED || updateInfo.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE || appUpdateType == -1) {
                ToastUtil.show(progressActivity, StringIds.app_update_not_available);
            } else if (updateInfo.installStatus() == InstallStatus.DOWNLOADING) {
                ToastUtil.show(progressActivity, StringIds.app_update_downloading);
            } else {
                boolean result;
                if (updateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    result = updateHelper.installUpdate();
                } else {
                    result = updateHelper.startUpdateFlow(updateInfo, appUpdateType, progressActivity, UPDATE_REQUEST_CODE);
                    if (Logger.DEBUG) {
                        Log.i("UpdateManager", "onCheckUpdateResult result:" + result);
                    }
                }
                if (!result) {
                    ToastUtil.show(progressActivity, StringIds.update_install_failed);
                }
            }
        }

        /**
         * Cancels the timeout and keeps the progress dialog up for at least two seconds. For
         * example, a result after 600 ms is handled 1400 ms later, and one after 2500 ms is
         * handled at once. removeCallbacks(this) removes only the timeout, not that delayed
         * Runnable.
         */
        @Override
        public void onCheckResult(final AppUpdateInfo updateInfo) {
            MainHandler.getInstance().removeCallbacks(this);
            if (pendingCheckTime != startTime) {
                return;
            }
            long delay = 2000 - (SystemClock.elapsedRealtime() - startTime);
            if (delay > 0) {
                MainHandler.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handleCheckResult(updateInfo);
                    }
                }, delay);
            } else {
                handleCheckResult(updateInfo);
            }
        }

        /**
         * Zeroing the shared time turns a pending result or delayed handling into a no-op.
         */
        public void onProgressDismissed() {
            if (Logger.DEBUG) {
                Log.i("UpdateManager", "onProgressDialogDismiss");
            }
            if (pendingCheckTime > 0) {
                pendingCheckTime = 0;
                MainHandler.getInstance().removeCallbacks(this);
                if (Logger.DEBUG) {
                    Log.i("UpdateManager", "onCheckUpdateResult 关闭进度弹窗取消任务");
                }
            }
        }

        /**
         * Fires five seconds after the start if the task is still active, and treats the check as
         * "not available". Zeroing first makes a late result be ignored.
         */
        @Override
        public void run() {
            if (pendingCheckTime > 0) {
                if (Logger.DEBUG) {
                    Log.i("UpdateManager", "onCheckUpdateResult 5秒倒计时结束");
                }
                pendingCheckTime = 0;
                DialogUtils.dismissAll();
                ToastUtil.show(progressActivity, StringIds.app_update_not_available);
            }
        }

    }

    /**
     * Read when the settings result arrives, not when the check starts, so a later checkNewVersion
     * call or onStateChanged redirects or drops the result.
     */
    private FlagListener resultListener;

    private boolean settingsChecked = false;

    /**
     * Reports a flag to a settings screen. It is disabled for a null result, an installed or
     * unavailable update, or when only IMMEDIATE is allowed. If neither type is allowed, the flag
     * stays enabled.
     */
    public void checkNewVersion(Activity activity, FlagListener resultListener) {
        settingsChecked = true;
        ApplicationHolder.getInstance().addListener(this);
        settingsActivity = activity;
        this.resultListener = resultListener;
        updateHelper.checkUpdate(new UpdateManager.UpdateCallback() {
            @Override
            public void onCheckResult(AppUpdateInfo updateInfo) {
                UpdateFlag flag = new UpdateFlag();
                flag.setEnabled(true);
                if (updateInfo == null
                        || (!updateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
                        && updateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE))
                        || updateInfo.installStatus() == InstallStatus.INSTALLED
                        || updateInfo.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE) {
                    flag.setEnabled(false);
                }
                if (UpdateManager2.this.resultListener != null) {
                    UpdateManager2.this.resultListener.onFlag(flag);
                }
            }
        });
    }

    /**
     * Defaults to false; isUpdateEnabled and setUpdateEnabled are inverted views of this same
     * preference.
     */
    public boolean isUpdateReminderHidden() {
        return prefs.getBoolean(KEY_HIDE_UPDATE_REMINDER, false);
    }

    public void setUpdateReminderHidden(boolean hideUpdateReminder) {
        prefs.putBoolean(KEY_HIDE_UPDATE_REMINDER, hideUpdateReminder);
    }

    public boolean isUpdateEnabled() {
        return !isUpdateReminderHidden();
    }

    public void setUpdateEnabled(boolean enabled) {
        setUpdateReminderHidden(!enabled);
    }

}
