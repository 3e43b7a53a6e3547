// Stand-in for Firebase Messaging's internal topic subscriber (TopicsSubscriber), which the served library keeps package-private: runs the queued topic operations through the public API.
package app.messaging.util;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.inject.Provider;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class TopicSyncWorker {

    public final FirebaseMessaging firebaseMessaging;
    public final TopicOperationStore operationStore;
    public final ScheduledExecutorService executor;
    public boolean syncScheduled;

    public TopicSyncWorker(FirebaseMessaging firebaseMessaging, Provider provider, SyncQueueHelper syncQueueHelper,
            TopicOperationStore operationStore, SyncPolicy syncPolicy, Context context, ScheduledExecutorService executor) {
        this.firebaseMessaging = firebaseMessaging;
        this.operationStore = operationStore;
        this.executor = executor;
    }

    /** Runs the queued operations, head first, after delaySeconds. */
    public synchronized void scheduleSync(long delaySeconds) {
        syncScheduled = true;
        executor.schedule(() -> {
            try {
                TopicOperation operation;
                while ((operation = operationStore.peekTopicOperation()) != null) {
                    Tasks.await("U".equals(operation.operation)
                            ? firebaseMessaging.unsubscribeFromTopic(operation.topic)
                            : firebaseMessaging.subscribeToTopic(operation.topic));
                    operationStore.queue.poll();
                }
            } catch (Exception e) {
                Log.w("TopicSyncWorker", "topic sync failed", e);
            }
            synchronized (this) {
                syncScheduled = false;
            }
        }, delaySeconds, TimeUnit.SECONDS);
    }
}
