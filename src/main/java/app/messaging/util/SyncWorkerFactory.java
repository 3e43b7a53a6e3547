/*
 * Runs as a Callable that builds a TopicSyncWorker from the six constructor dependencies plus a
 * TopicOperationStore. The store is process-wide: call() reuses the instance in
 * TopicOperationStore.storeRef while it is still reachable, and otherwise creates one on the
 * "com.google.android.gms.appid" preferences with its queue loaded from the
 * "topic_operation_queue" key. Lookup and creation run under the TopicOperationStore class lock,
 * so concurrent calls cannot produce two stores.
 */
package app.messaging.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.inject.Provider;

import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;

public final class SyncWorkerFactory implements Callable {

    public final Context context;

    public final ScheduledExecutorService executor;
    public final FirebaseMessaging firebaseMessaging;
    public final Provider provider;
    public final SyncQueueHelper syncQueueHelper;
    public final SyncPolicy syncPolicy;

    @Override
    public Object call() {
        Context context = this.context;
        ScheduledExecutorService scheduledExecutorService = this.executor;
        FirebaseMessaging firebaseMessaging = this.firebaseMessaging;
        Provider provider = this.provider;
        SyncQueueHelper syncQueueHelper = this.syncQueueHelper;
        SyncPolicy syncPolicy = this.syncPolicy;
        TopicOperationStore topicOperationStore = null;
        // The store is shared while an earlier instance is still referenced
        synchronized (TopicOperationStore.class) {
            WeakReference<TopicOperationStore> weakReference = TopicOperationStore.storeRef;
            if (weakReference != null) {
                topicOperationStore = weakReference.get();
            }
            if (topicOperationStore == null) {
                // Mode 0 is Context.MODE_PRIVATE.
                SharedPreferences sharedPreferences = context.getSharedPreferences("com.google.android.gms.appid", 0);
                TopicOperationStore newStore = new TopicOperationStore(sharedPreferences, scheduledExecutorService);
                synchronized (newStore) {
                    // The queue is set before storeRef publishes the store, and under the store's
                    // own monitor, which peekTopicOperation also locks, so no reader sees a store
                    // without its queue.
                    newStore.queue = OperationQueue.create(sharedPreferences, "topic_operation_queue", scheduledExecutorService);
                }
                // A weak reference lets the store be collected once no worker holds it; the next
                // call then builds a new one from the same preferences.
                TopicOperationStore.storeRef = new WeakReference<>(newStore);
                topicOperationStore = newStore;
            }
        }
        return new TopicSyncWorker(firebaseMessaging, provider, syncQueueHelper, topicOperationStore, syncPolicy, context, scheduledExecutorService);
    }

    public SyncWorkerFactory(Context context, ScheduledExecutorService scheduledExecutorService, FirebaseMessaging firebaseMessaging, Provider provider, SyncQueueHelper syncQueueHelper, SyncPolicy syncPolicy) {
        this.context = context;
        this.executor = scheduledExecutorService;
        this.firebaseMessaging = firebaseMessaging;
        this.provider = provider;
        this.syncQueueHelper = syncQueueHelper;
        this.syncPolicy = syncPolicy;
    }
}
