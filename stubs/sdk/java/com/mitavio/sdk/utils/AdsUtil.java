// Stand-in for the MitaVio mediation SDK, which no registry serves: reports an ad action.
package com.mitavio.sdk.utils;

import com.mitavio.sdk.utils.event.EventUploadManager;
import com.mitavio.sdk.utils.model.Scene;

public class AdsUtil {

    /** Reports action eventId (such as 502/503, ready or not) for a placement, scene and ad type. */
    public static void callActionReport(int eventId, String placementId, Scene scene, int adType) {
        EventUploadManager.getInstance().uploadEvent(eventId);
    }
}
