// Stand-in for the MSA OAID SDK (com.bun.miitmdid), which no registry serves: library setup.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    /** The stand-in has no native part to load. */
    public static void InitEntry(Context context) {
    }
}
