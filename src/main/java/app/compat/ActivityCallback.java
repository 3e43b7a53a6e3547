/*
 * Callback pair notified when an activity resumes or pauses.
 */
package app.compat;

import android.app.Activity;

public interface ActivityCallback {

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

}
