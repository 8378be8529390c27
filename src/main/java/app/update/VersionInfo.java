/*
 * Reads this app's version name and last install-or-update time from the PackageManager into a
 * small value holder. Any failure is logged and leaves the fields at null and 0, which
 * hasVersionInfo reports as missing.
 */
package app.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lb.library.Logger;
import com.lb.library.TimeUtil;

public class VersionInfo {

    private long lastUpdateTime;

    private String versionName;

    private VersionInfo() {
    }

    public static VersionInfo fromContext(Context context) {
        VersionInfo out = new VersionInfo();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            out.setVersionName(info.versionName);
            out.setLastUpdateTime(info.lastUpdateTime);
        } catch (Exception e) {
            Logger.error("VersionInfo", e);
        }
        return out;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * True only when both fields were filled; UpdateManager2 skips its sixty-day check otherwise.
     */
    public boolean hasVersionInfo() {
        return lastUpdateTime > 0 && versionName != null;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Override
    public String toString() {
        // Formats the timestamp as a date for the debug log in UpdateManager2.
        return "VersionInfo{" +
                "lastUpdateTime=" + TimeUtil.formatDate(lastUpdateTime, null) +
                ", versionName='" + versionName + '\'' +
                '}';
    }
}
