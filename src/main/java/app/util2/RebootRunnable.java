/*
 * When run, dispatches the HN_Reboot event with argument 2 on the EventBus.
 */
package app.util2;

import app.event.bus.EventBus;

public final class RebootRunnable implements Runnable {

    @Override
    public void run() {
        EventBus.dispatchEvent("HN_Reboot", 2);
    }

}
