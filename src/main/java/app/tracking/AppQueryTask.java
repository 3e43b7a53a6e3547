/*
 * Each package name in targets that has a non-blank icon URL is passed to the API client's
 * downloadIcon, together with an IconDownloadListener that shares the appNames map. That same map
 * then goes to the usage tracker's save. Any exception along the way is logged, and the task
 * always returns null.
 */
package app.tracking;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class AppQueryTask extends BaseTask {

    public final Map targets;

    public AppQueryTask(String name, Map targets) {
        super(name);
        this.targets = targets;
    }

    @Override
    public Object runInBackground(Context context) {
        HashMap appNames = new HashMap();

        try {
            Iterator keys = this.targets.keySet().iterator();

            while(keys.hasNext()) {
                String packageName = (String)keys.next();
                String url = (String)this.targets.get(packageName);
                // A null or whitespace-only URL is skipped, so no download is requested for that
                // package.
                if (url != null && !url.trim().isEmpty()) {
                    AdjoeApiClient.getInstance(context).downloadIcon(context, url, new IconDownloadListener(context, appNames, packageName));
                }
            }

            // This runs right after the loop has issued its requests, so it saves whatever
            // appNames holds at that moment.
            AppDatabase.UsageTracker.save(context, appNames);
        } catch (Exception e) {
            Log.w("Pokemon", e);
        }

        return null;
    }

}
