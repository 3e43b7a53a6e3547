/*
 * Holds the topic operation queue together with the preferences and executor it was built from,
 * and parses the head of the queue into a TopicOperation without removing it. The constructor
 * leaves queue unset and peekTopicOperation dereferences it, so SyncWorkerFactory assigns it
 * before the store is shared.
 */
package app.messaging.util;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;

public final class TopicOperationStore {

    public static WeakReference<TopicOperationStore> storeRef;

    public final Executor executor;

    public final SharedPreferences preferences;

    public OperationQueue queue;

    public synchronized TopicOperation peekTopicOperation() {
        OperationQueue operationQueue = this.queue;
        String entry;
        synchronized (operationQueue.operations) {
            entry = operationQueue.operations.peek();
        }
        Pattern pattern = TopicOperation.pattern;
        TopicOperation operation = null;
        // Entries hold exactly two parts separated by '!'
        if (!TextUtils.isEmpty(entry)) {
            // Limit -1 keeps trailing empty parts: "a!" yields ["a", ""] and an operation, while
            // "a!b!c" yields three parts and null.
            String[] parts = entry.split("!", -1);
            if (parts.length == 2) {
                operation = new TopicOperation(parts[0], parts[1]);
            }
        }
        return operation;
    }

    public TopicOperationStore(SharedPreferences sharedPreferences, Executor executor) {
        this.executor = executor;
        this.preferences = sharedPreferences;
    }
}
