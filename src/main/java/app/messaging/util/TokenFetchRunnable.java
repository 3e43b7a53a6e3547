package app.messaging.util;

import app.tasks.TaskCompletionSource;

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
        // A null here throws before the try, so the task is never completed.
        Objects.requireNonNull(firebaseMessaging);
        // Any exception from a() completes the task with that exception instead of escaping to the
        // executor thread.
        try {
            String token = firebaseMessaging.a();
            taskCompletionSource.task.setResult(token);
        } catch (Exception e) {
            taskCompletionSource.task.setException(e);
        }
    }
}
