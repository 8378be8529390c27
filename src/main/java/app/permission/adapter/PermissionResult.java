/*
 * Immutable result of a permission check: a state code, a user-facing message, and the permission
 * flags the user must act on. The factories differ in whether the flags equal the requested type
 * and in how the message is built.
 */
package app.permission.adapter;

import android.app.Application;

import com.lb.library.ApplicationHolder;

public class PermissionResult {
    /**
     * Each constant is a separate bit, so they can be OR-ed and tested with ListUtil.hasFlag, for
     * example 0x0E = float, lock screen and background.
     */
    public static final int PERMISSION_FLOAT_WINDOW = 0x00000002;
    public static final int PERMISSION_LOCK_SCREEN = 0x00000004;
    public static final int PERMISSION_BACKGROUND_ACTIVITY = 0x00000008;
    public static final int PERMISSION_SHORTCUT = 0x00000010;
    public static final int PERMISSION_NOTIFICATION = 0x00000020;

    private final String message;
    private final int state;
    private final int permissionType;

    private PermissionResult(int state, String message, int requestType, int permissionType) {
        this.state = state;
        this.message = message;
        this.permissionType = permissionType;
    }

    public static PermissionResult create(int type, String message, int requestType) {
        return new PermissionResult(type, message, requestType, requestType);
    }

    public static PermissionResult createWithFlags(int type, String message, int requestType, int permissionType) {
        return new PermissionResult(type, message, requestType, permissionType);
    }

    /**
     * Always state 0. The message is built from the application context held by ApplicationHolder,
     * so no caller context is needed.
     */
    public static PermissionResult createDefault(int permissionType) {
        Application application = ApplicationHolder.getInstance().getApplication();
        return new PermissionResult(0,
                PermissionAdapter.getPermissionDescription(application, permissionType), permissionType, permissionType);
    }

    public String getMessage() {
        return message;
    }

    public int getPermissionType() {
        return permissionType;
    }

    public int getState() {
        return state;
    }
}
