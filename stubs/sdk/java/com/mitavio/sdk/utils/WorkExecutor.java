// Stand-in for the MitaVio mediation SDK, which no registry serves: runs SDK work off the main thread.
package com.mitavio.sdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WorkExecutor {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "mitavio-work");
        thread.setDaemon(true);
        return thread;
    });

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
