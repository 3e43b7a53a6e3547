/*
 * Requests the permissions named in the launching intent on behalf of a static callback and
 * finishes itself once the result is handled. onCreate asks the system, or below API 23 reports
 * the result straight away, and onRequestPermissionsResult checks which permissions are still
 * denied. Any denial is reported to analytics and passed to the share callback on the main thread;
 * otherwise the callback's onGranted runs.
 */
package org.melrador.downloader.activity.insta_rewards.permissions;

import app.analytics.AnalyticsSdk;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import app.messaging.util.AppUtils;

import app.core.lib.business.module.permission.PermissionCallback;
import app.core.lib.business.module.share.DefaultShareCallback;
import app.apk.share.ShareCallback;
import app.core.lib.business.module.share.ShareDeniedRunnable;
import app.core.lib.business.module.share.ShareDialog;
import app.util2.AndroidUtil;

import java.util.List;

public class PermissionActivity extends Activity {
    /**
     * Must be set before the activity starts; without it or without the permissions extra the
     * activity finishes at once.
     */
    public static PermissionCallback callback;

    @Override
    @SuppressLint("MissingSuperCall")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(callback != null) {
            // Denial is decided by rechecking the permissions, not by grantResults, so the
            // zero-filled array passed below API 23 is never read.
            List deniedPermissions = AppUtils.getDeniedPermissions(this, permissions);
            if(deniedPermissions.size() > 0) {
                // The denial path casts the callback to StoragePermissionCallback, so callers
                // reaching it must have set that type.
                ShareDialog.StoragePermissionCallback storageCallback = (ShareDialog.StoragePermissionCallback) callback;
                AnalyticsSdk.reportEvent("clickStoragePop", "app", null, "refuse");
                ShareCallback shareCallback = storageCallback.shareCallback;
                if (shareCallback != null) {
                    AndroidUtil.runOnMainThread(new ShareDeniedRunnable((DefaultShareCallback) shareCallback));
                }
            } else {
                callback.onGranted();
            }
        }

        // Finishes in every case, including when no callback was set.
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        String[] permissions = intent.getStringArrayExtra("KEY_INPUT_PERMISSIONS");
        if(permissions != null && callback != null) {
            // requestPermissions exists only from API 23; below it permissions are granted at
            // install, so the result is reported at once.
            if(Build.VERSION.SDK_INT >= 23) {
                this.requestPermissions(permissions, 1);
            } else {
                onRequestPermissionsResult(1, permissions, new int[permissions.length]);
            }
        } else {
            this.finish();
        }

    }
}
