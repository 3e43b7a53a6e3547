/*
 * Wraps a NotificationChannel; the static default uses the application's package name as both id
 * and name, with default importance.
 */
package app.compat;

import app.util2.AndroidUtil;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;


public class DefaultChannel {

    public static final DefaultChannel defaultChannel = new DefaultChannel(
            AndroidUtil.getApplication().getPackageName(),
            AndroidUtil.getApplication().getPackageName(),
            NotificationManager.IMPORTANCE_DEFAULT
    );

    public NotificationChannel channel;

    public DefaultChannel(String id, CharSequence name, int importance) {
        // NotificationChannel exists only from API 26; below that, channel stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel(id, name, importance);
        }
    }
}
