package app.core.lib.business.module.share;

import app.apk.share.ShareCallback;
import app.core.lib.business.module.permission.PermissionCallback;

/**
 * The storage-permission step in front of a share.
 */
public class ShareDialog {

    /**
     * PermissionActivity's callback for the storage permission. A grant runs the waiting share; a
     * refusal reaches shareCallback through ShareDeniedRunnable. shareCallback is null when the
     * permission is asked for ahead of any share.
     */
    public static class StoragePermissionCallback implements PermissionCallback {
        public ShareCallback shareCallback;

        public StoragePermissionCallback(ShareCallback shareCallback) {
            this.shareCallback = shareCallback;
        }

        @Override
        public void onGranted() {
            if (shareCallback != null) {
                shareCallback.share();
            }
        }
    }
}
