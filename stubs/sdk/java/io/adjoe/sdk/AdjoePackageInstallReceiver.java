// Stand-in for the Adjoe SDK's internal install receiver (io.adjoe.sdk.AdjoePackageInstallReceiver), which no registry serves: keeps the "AppList" table in step with package installs and removals.
package io.adjoe.sdk;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AdjoePackageInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        a(context, intent);
    }

    /** Records the package of an install or removal broadcast; a null intent carries nothing to record. */
    public static void a(Context context, Intent intent) {
        if (intent == null || intent.getData() == null) {
            return;
        }
        String packageName = intent.getData().getSchemeSpecificPart();
        Uri appList = DatabaseContentProvider.a(context, "AppList");
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            ContentValues values = new ContentValues();
            values.put("package_name", packageName);
            values.put("installed_at", System.currentTimeMillis());
            values.put("flags", 0);
            context.getContentResolver().insert(appList, values);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            context.getContentResolver().delete(appList, "package_name = ?", new String[]{packageName});
        }
    }
}
