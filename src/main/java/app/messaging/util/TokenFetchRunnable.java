/*
 * Fetches the messaging token synchronously on whatever thread runs it and passes the token or the
 * failure to the given TaskCompletionSource, whose Task callers can wait on or observe.
 */
package app.messaging.util;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Objects;

public final class TokenFetchRunnable implements Runnable {

    public final FirebaseMessaging firebaseMessaging;

    public final TaskCompletionSource taskCompletionSource;

    public TokenFetchRunnable(FirebaseMessaging firebaseMessaging, TaskCompletionSource taskCompletionSource) {
        this.firebaseMessaging = firebaseMessaging;
        this.taskCompletionSource = taskCompletionSource;
    }

    @Override
    public void run() {
        FirebaseMessaging firebaseMessaging = this.firebaseMessaging;
        TaskCompletionSource taskCompletionSource = this.taskCompletionSource;
        Objects.requireNonNull(firebaseMessaging);
        // Any exception from getToken() completes the task with that exception instead of escaping to the
        // executor thread.
        try {
            // Tasks.await blocks this thread until getToken() finishes; on the main thread it
            // throws IllegalStateException, so this runnable needs a background executor.
            String token = Tasks.await(firebaseMessaging.getToken());
            taskCompletionSource.setResult(token);
        } catch (Exception e) {
            taskCompletionSource.setException(e);
        }
    }
}
