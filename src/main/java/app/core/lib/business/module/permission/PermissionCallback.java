package app.core.lib.business.module.permission;

/**
 * What PermissionActivity reports to once the permissions it asked for are all granted.
 */
public interface PermissionCallback {
    void onGranted();
}
