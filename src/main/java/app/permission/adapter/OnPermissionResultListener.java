package app.permission.adapter;

/**
 * 判断权限后结果监听
 */
public interface OnPermissionResultListener {

    /**
     * Called with true once the permission is detected, otherwise false.
     */
    void onResult(boolean hasPermission);
}
