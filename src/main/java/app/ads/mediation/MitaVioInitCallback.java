package app.ads.mediation;

import app.mitavio.OmEvent;

import com.mitavio.sdk.utils.error.Error;

/**
 * Mirrors the MitaVio init result onto owner.ready: true on success, false on any error.
 */
public class MitaVioInitCallback implements OmEvent {
    public final MitaVioAdManager owner;
    public MitaVioInitCallback(MitaVioAdManager owner){
        this.owner = owner;
    }
    @Override
    public void onSuccess() {
        this.owner.ready = true;
    }
    @Override
    public void onError(Error error) {
        this.owner.ready = false;
    }
}
