// Stand-in for the MitaVio mediation SDK, which no registry serves: tracks the activity ads are shown over.
package com.mitavio.sdk.utils;

import android.app.Activity;

public class ActLifecycle {

    private static final ActLifecycle instance = new ActLifecycle();

    public static ActLifecycle getInstance() {
        return instance;
    }

    /** The stand-in shows no ad view over an activity, so it needs none. */
    public void init(Activity activity) {
    }
}
