package app.tracking;

import android.content.Context;

import io.adjoe.sdk.SharedPreferencesProvider;

/**
 * Work done on the caller's thread before init starts.
 */
public final class PreInitializer {

    /** Resolves the preferences provider's uri, which every write needs. */
    public static void prepare(Context context) {
        SharedPreferencesProvider.o(context);
    }
}
