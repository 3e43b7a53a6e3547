package app.util2;

import app.events.EventCenter;

public final class RebootRunnable implements Runnable {

    @Override
    public void run() {
        EventCenter.sendWhat("HN_Reboot", 2);
    }

}
