/*
 * Process-wide singleton that acts as the ad event listener for the ad setup calls. It also holds
 * the initialized flag that OWInitCallback reads and sets so setup runs once. Readiness callbacks
 * are only logged.
 */
package app.offerwall.proc;

import app.ads.mediation.AdEventListener;

import app.util2.AndroidUtil;

public class OWOfferWallProc implements AdEventListener {

    public static OWOfferWallProc instance;


    public static void log(String msg){
        AndroidUtil.logLong("OWOfferWallProc "+msg, false);
    }

    public static OWOfferWallProc getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (OWOfferWallProc.class) {
            if (instance == null) {
                instance = new OWOfferWallProc();
            }
        }
        return instance;
    }

    public boolean initialized;


    @Override
    public void onADSReady(boolean b) {
        OWOfferWallProc.log("onADSReady onADSReady onADSReady "+b);
    }
}
