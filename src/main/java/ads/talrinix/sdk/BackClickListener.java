/*
 * Forwards a view click to the held activity's onBackPressed, so the clicked view behaves like the
 * back key.
 */
package ads.talrinix.sdk;

import android.app.Activity;
import android.view.View;

public class BackClickListener implements View.OnClickListener {

    public final Activity activity;

    public BackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.onBackPressed();
    }
}
