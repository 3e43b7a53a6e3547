// Stand-in for the MitaVio mediation SDK, which no registry serves: one placement's ad.
package ads.om.sdk.ad;

import com.mitavio.sdk.core.InitController;

public class OmAd {

    /** Ready once the SDK is initialized. */
    public boolean isReady() {
        return InitController.initDone.get();
    }
}
