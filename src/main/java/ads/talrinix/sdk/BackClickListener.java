package ads.talrinix.sdk;

import android.view.View;

import com.talrinix.sdk.BTActivity;

/**
 * Routes a view click to the activity's back handling.
 */
public class BackClickListener implements View.OnClickListener {

    public final BTActivity activity;

    public BackClickListener(BTActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.onBackPressed();
    }
}
