// Stand-in for the MitaVio mediation SDK, which no registry serves: the rewarded-video API; show plays the video through: showed, started, ended, rewarded, closed.
package ads.om.sdk.video;

import android.os.Handler;
import android.os.Looper;

import app.mitavio.video.OmRewardedVideoListener;

import com.mitavio.sdk.core.InitController;
import com.mitavio.sdk.core.OmManager;
import com.mitavio.sdk.utils.DeveloperLog;
import com.mitavio.sdk.utils.error.Error;
import com.mitavio.sdk.utils.model.Scene;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VideoManager {

    private static final int ERROR_NOT_READY = 1;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Map<String, String> extIds = new ConcurrentHashMap<>();

    public static boolean isReady() {
        return InitController.initDone.get();
    }

    public static void removeListener(OmRewardedVideoListener listener) {
        OmManager.getInstance().videoListeners.remove(listener);
    }

    /** The id the next reward of this scene carries. */
    public static void setExtId(String sceneName, String extId) {
        extIds.put(sceneName, extId);
    }

    public static void show(String sceneName) {
        Scene scene = new Scene(sceneName);
        String extId = extIds.remove(sceneName);
        mainHandler.post(() -> {
            Iterable<OmRewardedVideoListener> listeners = OmManager.getInstance().videoListeners;
            if (!isReady()) {
                Error error = new Error(ERROR_NOT_READY, "rewarded video is not ready", 0);
                for (OmRewardedVideoListener listener : listeners) {
                    listener.onRewardedVideoAdShowFailed(scene, error);
                }
                return;
            }
            for (OmRewardedVideoListener listener : listeners) {
                listener.onRewardedVideoAdShowed(scene);
            }
            for (OmRewardedVideoListener listener : listeners) {
                listener.onRewardedVideoAdStarted(scene);
            }
            for (OmRewardedVideoListener listener : listeners) {
                listener.onRewardedVideoAdEnded(scene);
            }
            DeveloperLog.LogD("reward for scene " + sceneName + ", ext id " + extId);
            for (OmRewardedVideoListener listener : listeners) {
                listener.onRewardedVideoAdRewarded(scene);
            }
            for (OmRewardedVideoListener listener : listeners) {
                listener.onRewardedVideoAdClosed(scene);
            }
        });
    }
}
