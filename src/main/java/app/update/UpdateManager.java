/*
 * Wraps the Play in-app update API. checkUpdate fetches update info and passes it, or null on
 * failure, to an UpdateCallback. startUpdateFlow launches an update with that info, and
 * installUpdate finishes a downloaded one. All three share one lazily created AppUpdateManager,
 * which has this object registered as its install-state listener. Through that listener,
 * onStateUpdate completes the update as soon as a download finishes and shows a toast for pending,
 * downloading, unknown and failed states.
 */
package app.update;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.lb.library.ApplicationHolder;
import com.lb.library.Logger;
import com.lb.library.ToastUtil;

public class UpdateManager implements InstallStateUpdatedListener {

    private static final String TAG = "UpdateManager";

    /**
     * Stays null until getAppUpdateManager first runs; onStateUpdate reads it directly, which
     * works because this object is only registered as a listener after the field has been set.
     */
    private AppUpdateManager appUpdateManager;

    /**
     * Returns immediately; the callback runs later from the task's success or failure listener and
     * is invoked once per outcome. A null argument may mean either a failed request or a
     * successful one that delivered no info, so callers must handle null either way.
     */
    void checkUpdate(UpdateCallback callback) {

        Task<AppUpdateInfo> task = getAppUpdateManager().getAppUpdateInfo();
        task.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(final AppUpdateInfo info) {
                if (Logger.DEBUG) {
                    Log.i(TAG, info != null ?
                            "checkUpdate onSuccess" + " flexibleAllowed: " + info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) +
                                    " immediateAllowed: " + info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) + " versionCode: " + info.availableVersionCode() + " downloadSize: " + info.totalBytesToDownload() +
                                    " installStatus: " + info.installStatus() + " updateAvailability: " + info.updateAvailability()
                            : "checkUpdate onSuccess: null");
                }
                callback.onCheckResult(info);
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(final Exception exception) {
                if (Logger.DEBUG) {
                    Log.i(TAG, "checkUpdate onFailure:" + Logger.getStackTrace(exception));
                }
                // The exception is only logged, never passed on, so the callback cannot tell a
                // failure from a null result.
                callback.onCheckResult(null);
            }
        });
    }

    /**
     * Returns true when completeUpdate returned without throwing; the Task it returns is not
     * observed, so a later asynchronous failure still yields true.
     */
    public boolean installUpdate() {
        try {
            getAppUpdateManager().completeUpdate();
            return true;
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        return false;
    }

    /**
     * The null check guards both creation and registerListener, so the manager is built, and this
     * object registered on it, only on the first call; later calls return the same instance.
     */
    public AppUpdateManager getAppUpdateManager() {
        if (appUpdateManager == null) {
            appUpdateManager = AppUpdateManagerFactory.create(ApplicationHolder.getInstance().getApplication());
            appUpdateManager.registerListener(this);
        }
        return appUpdateManager;
    }

    @Override
    public void onStateUpdate(InstallState state) {

        if (Logger.DEBUG) {
            Log.i(TAG, "onStateUpdate installStatus: " + state.installStatus() + " bytesDownloaded: " + state.bytesDownloaded() + " totalBytesToDownload: " +
                    state.totalBytesToDownload() + " installErrorCode: " + state.installErrorCode());
        }

        // DOWNLOADED triggers completeUpdate with no toast. PENDING, DOWNLOADING, UNKNOWN and
        // FAILED each pick a StringIds message. Any other status returns silently.
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            if (Logger.DEBUG) {
                Log.i(TAG, "completeUpdate");
            }
            appUpdateManager.completeUpdate();
        } else {
            Application application;
            int stringId;
            if (state.installStatus() == InstallStatus.PENDING) {
                application = ApplicationHolder.getInstance().getApplication();
                // Each branch fetches the Application and returns without a toast if it is null,
                // since ToastUtil.show needs it.
                if (application == null) {
                    return;
                }
                stringId = StringIds.app_update_pending;
            } else if (state.installStatus() == InstallStatus.DOWNLOADING) {
                application = ApplicationHolder.getInstance().getApplication();
                if (application == null) {
                    return;
                }
                stringId = StringIds.app_update_downloading;
            } else if (state.installStatus() == InstallStatus.UNKNOWN) {
                application = ApplicationHolder.getInstance().getApplication();
                if (application == null) {
                    return;
                }
                stringId = StringIds.app_update_download_failed;
            } else if (state.installStatus() == InstallStatus.FAILED) {
                application = ApplicationHolder.getInstance().getApplication();
                if (application == null) {
                    return;
                }
                stringId = StringIds.update_install_failed;
            } else {
                return;
            }
            ToastUtil.show(application, stringId);
        }
    }

    /**
     * Returns whatever startUpdateFlowForResult reports, or false if it throws. The requestCode is
     * the one later delivered to the activity's result callback, so callers match on it there.
     */
    public boolean startUpdateFlow(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode) {
        try {
            return getAppUpdateManager().startUpdateFlowForResult(info, appUpdateType, activity, requestCode);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        return false;
    }

    /**
     * Implemented by callers of checkUpdate, which is package-private, so only code in app.update
     * can start a check.
     */
    interface UpdateCallback {
        void onCheckResult(final AppUpdateInfo info);
    }
}
