package app.apk.share;

/**
 * A share that waits for the storage permission: ShareDialog.StoragePermissionCallback runs it
 * once the permission is granted.
 */
public interface ShareCallback {
    void share();
}
