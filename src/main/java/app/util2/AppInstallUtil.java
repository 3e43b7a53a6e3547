/*
 * Installs a downloaded APK through the system installer, launches an installed app by package
 * name, and reports whether this app may request installs. installApk and launchApp start
 * activities with NEW_TASK so they work from a non-Activity context, and launchApp can follow the
 * launch with a delayed RebootRunnable on the main thread.
 */
package app.util2;

import java.util.HashMap;
import app.timing.Scheduler;
import app.analytics.AppsFlyerTracker;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;


public class AppInstallUtil {
    public static void installApk(Context context, File file) {
        if (file.exists()) {
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android N, file URIs cannot be shared with other apps, so a FileProvider
                // content URI is used; its authority must match a provider declared with the
                // package name plus this suffix.
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".CallPMFileProvider", file);
            } else {
                uri = Uri.fromFile(file);
            }

            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
            // The read grant lets the installer open the content URI.
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(installIntent);
            // After the hand-off an install_start event is reported on Scheduler.executor; a
            // missing file skips both steps.
            Scheduler.executor.execute(AppsFlyerTracker.getInstance().new ReportTask(AndroidUtil.getApplication(), "install_start", new HashMap<String, Object>()));
        }
    }

    public static void launchApp(String packName, boolean isReboot) {
        if (!TextUtils.isEmpty(packName)) {
            AndroidUtil.logLong("start App " + packName, false);
            PackageManager packageManager = AndroidUtil.getApplication().getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(packName);
            if (intent == null) {
                return;
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AndroidUtil.getApplication().startActivity(intent);

            if (isReboot) {
                // Runs 500 ms after the launch request, on the main thread.
                AndroidUtil.runDelayedOnMain(new RebootRunnable(), 500);
            }
        }
    }

    public static boolean canInstallPackages(Context context) {
        // Below Android O there is no per-app install permission to ask for, so the answer is
        // true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        } else {
            return context.getPackageManager().canRequestPackageInstalls();
        }
    }


}
