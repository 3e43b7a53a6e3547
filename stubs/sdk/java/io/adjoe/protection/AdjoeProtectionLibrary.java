// Stand-in for Adjoe's protection library (io.adjoe.protection), which no registry serves: keeps whether the user accepted the terms.
package io.adjoe.protection;

import android.content.Context;

public class AdjoeProtectionLibrary {

    public static void setTosAccepted(Context context, boolean accepted) {
        context.getSharedPreferences("adjoe_protection", Context.MODE_PRIVATE).edit().putBoolean("tos_accepted", accepted).apply();
    }
}
