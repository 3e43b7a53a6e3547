// Stand-in for Firebase Messaging's internal RPC helper (GmsRpc), which the served library keeps package-private: only handed to TopicSyncWorker.
package app.messaging.util;

public final class SyncQueueHelper {
}
