package app.messaging.util;

import com.google.firebase.messaging.FirebaseMessaging;

public final class SyncRunnable implements Runnable {

    public final FirebaseMessaging firebaseMessaging;

    public SyncRunnable(FirebaseMessaging firebaseMessaging) {
        this.firebaseMessaging = firebaseMessaging;
    }

    @Override
    public void run() {
        FirebaseMessaging firebaseMessaging = this.firebaseMessaging;
        // The check runs each time this executes, so a change after posting still stops getToken().
        if (firebaseMessaging.isAutoInitEnabled()) {
            firebaseMessaging.getToken();
        }
    }
}
