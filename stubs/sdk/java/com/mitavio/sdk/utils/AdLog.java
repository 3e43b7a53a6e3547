// Stand-in for the MitaVio mediation SDK, which no registry serves: switches the SDK's debug log.
package com.mitavio.sdk.utils;

public class AdLog {

    private static final AdLog singleton = new AdLog();

    volatile boolean debug;

    public static AdLog getSingleton() {
        return singleton;
    }

    /** Turns the debug log on or off. */
    public void isDebug(boolean debug) {
        this.debug = debug;
    }
}
