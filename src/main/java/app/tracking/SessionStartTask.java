package app.tracking;

import android.content.Context;
import android.util.Log;

/**
 * Tells the server that a session started.
 */
public class SessionStartTask extends BaseTask<Context, Void, Void> {

    public SessionStartTask(String name) {
        super(name);
    }

    @Override
    public Void runInBackground(Context context) {
        try {
            AdjoeApiClient.getInstance(context).sendSimpleEvent(context, "session_start", "system", null, false);
        } catch (Exception e) {
            Log.w("Adjoe", "session start not sent", e);
        }
        return null;
    }
}
