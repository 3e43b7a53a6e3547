// Stand-in for Firebase Messaging's internal metadata (Metadata), which the served library keeps package-private: only handed to TopicSyncWorker.
package app.messaging.util;

public final class SyncPolicy {
}
