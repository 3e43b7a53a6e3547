// Stand-in for Firebase Messaging's internal topic operation (TopicOperation), which the served library keeps package-private: one queued subscribe ("S") or unsubscribe ("U").
package app.messaging.util;

import java.util.regex.Pattern;

public final class TopicOperation {

    /** The characters a topic name may hold. */
    public static final Pattern pattern = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");

    public final String operation;
    public final String topic;

    public TopicOperation(String operation, String topic) {
        this.operation = operation;
        this.topic = topic;
    }
}
