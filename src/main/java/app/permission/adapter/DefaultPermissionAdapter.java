/*
 * Fallback adapter that keeps every PermissionAdapter behaviour unchanged.
 */
package app.permission.adapter;

public class DefaultPermissionAdapter extends PermissionAdapter {


}
