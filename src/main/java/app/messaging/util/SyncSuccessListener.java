/*
 * Takes a TopicSyncWorker once its task succeeds and, while auto-init is enabled and the worker's
 * store has a pending topic operation, calls scheduleSync(0L).
 */
package app.messaging.util;

import com.google.android.gms.tasks.OnSuccessListener;

import com.google.firebase.messaging.FirebaseMessaging;

public final class SyncSuccessListener implements OnSuccessListener {

    public final FirebaseMessaging firebaseMessaging;

    public SyncSuccessListener(FirebaseMessaging firebaseMessaging) {
        this.firebaseMessaging = firebaseMessaging;
    }

    @Override
    public void onSuccess(Object obj) {
        FirebaseMessaging firebaseMessaging = this.firebaseMessaging;
        TopicSyncWorker topicSyncWorker = (TopicSyncWorker) obj;
        if (firebaseMessaging.isAutoInitEnabled() && topicSyncWorker.operationStore.peekTopicOperation() != null) {
            boolean syncScheduled;
            synchronized (topicSyncWorker) {
                syncScheduled = topicSyncWorker.syncScheduled;
            }
            // syncScheduled is read under the worker's lock, and no further sync is requested
            // while one is already scheduled.
            if (!syncScheduled) {
                topicSyncWorker.scheduleSync(0L);
            }
        }
    }
}
