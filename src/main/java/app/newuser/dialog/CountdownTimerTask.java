package app.newuser.dialog;

import app.util2.AndroidUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs once per second on the Timer's own thread and updates the button on the main thread. At
 * zero it restores the Send state, then cancels and clears the timer so a later success can start
 * a new one.
 */
public class CountdownTimerTask extends TimerTask {
    public final BindMobileFragment fragment;

    public CountdownTimerTask(BindMobileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The first run has delay 0, so 60 drops to 59 at once.
        this.fragment.secondsLeft--;
        if (this.fragment.secondsLeft <= 0) {
            updateSendButton(1);
            Timer timer = this.fragment.countdownTimer;
            if (timer != null) {
                timer.cancel();
                this.fragment.countdownTimer = null;
            }
        } else {
            updateSendButton(3);
        }

    }

    // The button is a view, so it is updated on the main thread, not on the Timer's.
    private void updateSendButton(final int state) {
        AndroidUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                fragment.updateSendButton(state);
            }
        });
    }
}
