// Stand-in for Firebase Messaging's internal preferences-backed queue (SharedPreferencesQueue), which the served library keeps package-private.
package app.messaging.util;

import android.content.SharedPreferences;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public final class OperationQueue {

    public final ArrayDeque<String> operations = new ArrayDeque<>();
    private final SharedPreferences preferences;
    private final String key;

    private OperationQueue(SharedPreferences preferences, String key) {
        this.preferences = preferences;
        this.key = key;
    }

    /** Loads the comma-separated entries stored under key. */
    public static OperationQueue create(SharedPreferences preferences, String key, Executor executor) {
        OperationQueue queue = new OperationQueue(preferences, key);
        for (String entry : preferences.getString(key, "").split(",")) {
            if (!entry.isEmpty()) {
                queue.operations.add(entry);
            }
        }
        return queue;
    }

    /** Removes the head and stores what is left. */
    public String poll() {
        synchronized (operations) {
            String head = operations.poll();
            preferences.edit().putString(key, String.join(",", operations)).apply();
            return head;
        }
    }
}
