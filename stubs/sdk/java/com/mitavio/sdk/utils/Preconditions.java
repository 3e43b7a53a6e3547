// Stand-in for the MitaVio mediation SDK, which no registry serves: argument checks.
package com.mitavio.sdk.utils;

public class Preconditions {

    /** Returns whether object is non-null; with throwIfNull a null object throws instead. */
    public static boolean checkNotNull(Object object, boolean throwIfNull) {
        if (object == null && throwIfNull) {
            throw new NullPointerException();
        }
        return object != null;
    }
}
