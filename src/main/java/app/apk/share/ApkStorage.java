package app.apk.share;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import app.core.lib.business.module.share.ShareDialog;
import app.messaging.util.AppUtils;
import app.util2.AndroidUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.melrador.downloader.activity.insta_rewards.permissions.PermissionActivity;

/**
 * The storage side of sharing: the storage permission in front of a share, and the copy of the
 * app's own APK file that the "more" share sends.
 */
public class ApkStorage {
    public static ApkStorage instance;

    public static ApkStorage getInstance() {
        if (instance == null) {
            instance = new ApkStorage();
        }
        return instance;
    }

    /**
     * Runs request once the storage permission is there, asking through PermissionActivity when it
     * is not. request may be null: the permission is then only asked for, ahead of the shares.
     * From API 29 there is no storage permission to ask for (the manifest declares it up to 28)
     * and the APK copy goes to the app's own folder, so the share runs at once.
     */
    public void requestStoragePermission(Context context, ShareCallback request) {
        ShareDialog.StoragePermissionCallback callback = new ShareDialog.StoragePermissionCallback(request);
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= 29 || AppUtils.getDeniedPermissions(context, permissions).isEmpty()) {
            callback.onGranted();
            return;
        }

        PermissionActivity.callback = callback;
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra("KEY_INPUT_PERMISSIONS", permissions);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Copies the installed APK (sourceDir) into Download: shared storage below API 29 (what the
     * storage permission is for), the app's own external folder from API 29. Null if the copy fails.
     */
    public File saveApk(Context context) {
        File dir = Build.VERSION.SDK_INT < 29
                ? new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS)
                : context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        File apk = new File(dir, context.getPackageName() + ".apk");
        try (InputStream in = new FileInputStream(context.getApplicationInfo().sourceDir);
             OutputStream out = new FileOutputStream(apk)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            AndroidUtil.logLong("ApkStorage saveApk fail: " + e, false);
            return null;
        }
        return apk;
    }
}
