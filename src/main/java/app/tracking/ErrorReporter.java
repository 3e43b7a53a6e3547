package app.tracking;

import android.content.Context;

import io.adjoe.sdk.z;

/**
 * Reports uncaught exceptions as "crash" error reports, then hands them on.
 */
public final class ErrorReporter {

    private static boolean registered;

    public static synchronized void register(Context context) {
        if (registered) {
            return;
        }
        registered = true;
        Context appContext = context.getApplicationContext();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            z report = z.d("crash");
            report.b = "Uncaught exception";
            report.f = z.a_2.HIGH;
            report.d_5 = throwable;
            report.f();
            report.c();
            report.b(appContext);
            report.e(appContext);
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }
}
