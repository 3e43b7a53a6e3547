// Stand-in for the MitaVio mediation SDK, which no registry serves: interstitial events.
package app.mitavio.interstitial;

import com.mitavio.sdk.utils.error.Error;
import com.mitavio.sdk.utils.model.Scene;

public interface OmInterstitialListener {

    void onInterstitialAdAvailabilityChanged(boolean isReady);

    void onInterstitialAdShowed(Scene scene);

    void onInterstitialAdShowFailed(Scene scene, Error error);

    void onInterstitialAdClicked(Scene scene);

    void onInterstitialAdClosed(Scene scene);
}
