// Stand-in for the MitaVio mediation SDK, which no registry serves: the interstitial API; show reports showed, then closed.
package ads.om.sdk.interstitial;

import android.os.Handler;
import android.os.Looper;

import app.mitavio.interstitial.OmInterstitialListener;

import com.mitavio.sdk.core.InitController;
import com.mitavio.sdk.core.OmManager;
import com.mitavio.sdk.utils.error.Error;
import com.mitavio.sdk.utils.model.Scene;

public class InterstitialManager {

    private static final int ERROR_NOT_READY = 1;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void removeListener(OmInterstitialListener listener) {
        OmManager.getInstance().interstitialListeners.remove(listener);
    }

    public static void show(String sceneName) {
        Scene scene = new Scene(sceneName);
        mainHandler.post(() -> {
            Iterable<OmInterstitialListener> listeners = OmManager.getInstance().interstitialListeners;
            if (!InitController.initDone.get()) {
                Error error = new Error(ERROR_NOT_READY, "interstitial is not ready", 0);
                for (OmInterstitialListener listener : listeners) {
                    listener.onInterstitialAdShowFailed(scene, error);
                }
                return;
            }
            for (OmInterstitialListener listener : listeners) {
                listener.onInterstitialAdShowed(scene);
            }
            for (OmInterstitialListener listener : listeners) {
                listener.onInterstitialAdClosed(scene);
            }
        });
    }
}
