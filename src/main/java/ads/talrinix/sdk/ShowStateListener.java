/*
 * Logs each load failure or show of a position and records it in BTSdkManager.initState as
 * LOAD_FAILED or SHOW_SUCCESS. The held activity is not used by these methods.
 */
package ads.talrinix.sdk;

import android.app.Activity;
import android.util.Log;

public final class ShowStateListener implements PositionListener {

    public final Activity activity;

    public ShowStateListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadFailed(int positionId, String message) {
        Log.d(BTSdkManager.TAG, String.format("position %d load failed, %s", positionId, message));
        // Overwrites whatever state init left, so INIT_SUCCESS becomes LOAD_FAILED.
        BTSdkManager.initState.set(BTSdkManager.SdkState.LOAD_FAILED);
    }

    @Override
    public void onShown(int positionId) {
        Log.d(BTSdkManager.TAG, String.format("position %d showed", positionId));
        BTSdkManager.initState.set(BTSdkManager.SdkState.SHOW_SUCCESS);
    }
}
