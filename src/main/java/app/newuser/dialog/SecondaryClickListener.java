package app.newuser.dialog;

import android.view.View;

/**
 * Takes the dialog but keeps no reference to it.
 */
public class SecondaryClickListener implements View.OnClickListener {
    public SecondaryClickListener(NewUserDialog dialog){}

    @Override
    public void onClick(View v) {
        // Consumes the click without further action.
    }
}
