package ads.core.sdk.hook;

import android.app.Activity;

/**
 * The host app's hook into the SDK's activities, called as each is created.
 */
public interface ActivityHook {
    void onCreate(Activity activity);
}
