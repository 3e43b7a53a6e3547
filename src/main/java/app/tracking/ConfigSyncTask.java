package app.tracking;

import android.content.Context;
import android.util.Log;

/**
 * Fetches the server's configs again: the init reply carries them and the client stores them.
 */
public class ConfigSyncTask extends BaseTask<Context, Void, Void> {

    public ConfigSyncTask(String name) {
        super(name);
    }

    @Override
    public Void runInBackground(Context context) {
        try {
            AdjoeApiClient.getInstance(context).initialize(context, null, false, null, null, false, false);
        } catch (Exception e) {
            Log.w("Adjoe", "config sync failed", e);
        }
        return null;
    }
}
