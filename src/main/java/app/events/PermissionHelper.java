package app.events;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import app.util2.AndroidUtil;

/**
 * The push (notification) permission: whether the app may post notifications, and the system
 * screen where the user turns them on.
 */
public class PermissionHelper {

    public static boolean isPushGranted() {
        return NotificationManagerCompat.from(AndroidUtil.getApplication()).areNotificationsEnabled();
    }

    public static void requestPushPermission(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivity(intent);
    }
}
