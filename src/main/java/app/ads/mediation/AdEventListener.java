package app.ads.mediation;

/**
 * Told by the offerwall adapters whether their offerwall can be shown.
 */
public interface AdEventListener {

    void onADSReady(boolean b);
}
