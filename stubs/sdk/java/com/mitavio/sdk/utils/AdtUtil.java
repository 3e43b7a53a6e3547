// Stand-in for the MitaVio mediation SDK, which no registry serves: SDK setup on the host activity.
package com.mitavio.sdk.utils;

import android.app.Activity;

public class AdtUtil {

    /** The stand-in keeps no SDK files or settings, so there is nothing to set up. */
    public static void init(Activity activity) {
    }
}
