// Stand-in for the MitaVio mediation SDK, which no registry serves: rewarded-video events.
package app.mitavio.video;

import com.mitavio.sdk.utils.error.Error;
import com.mitavio.sdk.utils.model.Scene;

public interface OmRewardedVideoListener {

    void onRewardedVideoAvailabilityChanged(boolean isReady);

    void onRewardedVideoAdShowed(Scene scene);

    void onRewardedVideoAdStarted(Scene scene);

    void onRewardedVideoAdEnded(Scene scene);

    void onRewardedVideoAdShowFailed(Scene scene, Error error);

    void onRewardedVideoAdClicked(Scene scene);

    void onRewardedVideoAdRewarded(Scene scene);

    void onRewardedVideoAdClosed(Scene scene);
}
