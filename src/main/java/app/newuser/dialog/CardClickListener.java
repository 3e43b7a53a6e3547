package app.newuser.dialog;

import android.view.View;

/**
 * Set on the container. It keeps no reference to the fragment.
 */
public class CardClickListener implements View.OnClickListener {
    public CardClickListener(BindMobileFragment fragment){}

    @Override
    public void onClick(View v) {
        // Consumes clicks inside the card so they do not reach the root listener.
    }
}
