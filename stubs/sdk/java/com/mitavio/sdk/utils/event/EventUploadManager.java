// Stand-in for the MitaVio mediation SDK, which no registry serves: the SDK's own event reports.
package com.mitavio.sdk.utils.event;

import android.content.Context;

import com.mitavio.sdk.utils.DeveloperLog;

public class EventUploadManager {

    private static final EventUploadManager instance = new EventUploadManager();

    public static EventUploadManager getInstance() {
        return instance;
    }

    /** The stand-in has no SDK event server to upload to; events are only logged. */
    public void init(Context context) {
    }

    public void uploadEvent(int eventId) {
        DeveloperLog.LogD("event " + eventId);
    }
}
