package app.core.lib.business.module.share;

/**
 * Posted to the main thread by PermissionActivity when the storage permission is refused.
 */
public class ShareDeniedRunnable implements Runnable {
    public final DefaultShareCallback callback;

    public ShareDeniedRunnable(DefaultShareCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onDenied();
    }
}
