/*
 * Receives the Adjoe SDK init result, records it in the adapter's initialized flag and forwards it
 * to the adapter's listener as onADSReady(true) or onADSReady(false). With no listener, only the
 * flag and the log change.
 */
package app.ads.mediation;

import android.util.Log;

import app.offerwall.proc.OWOfferWallProc;

import io.adjoe.sdk.AdjoeInitialisationListener;

public class AdjoeInitCallback implements AdjoeInitialisationListener {
    public final AdjoeAdapter adapter;
    public AdjoeInitCallback(AdjoeAdapter adapter){
        this.adapter = adapter;
    }
    @Override
    public void onInitialisationFinished() {
        Log.d(AdjoeAdapter.LOG_TAG, "adjoe sdk initialize finished");

        // The flag is set before onADSReady, so the listener already sees the new initialized
        // value when it reacts.
        adapter.initialized = true;

        AdEventListener eventListener = adapter.listener;
        if(eventListener != null) {
            ((OWOfferWallProc) eventListener).onADSReady(true);
        }
    }
    @Override
    public void onInitialisationError(Exception e) {
        Log.e(AdjoeAdapter.LOG_TAG, "adjoe sdk initialize error, " + e.getLocalizedMessage());

        // Cleared on error as well, so a failed re-init after a success leaves the adapter marked
        // not initialized.
        adapter.initialized = false;

        AdEventListener eventListener = adapter.listener;
        if(eventListener != null) {
            ((OWOfferWallProc) eventListener).onADSReady(false);
        }
    }
}
