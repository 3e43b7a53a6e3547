package app.newuser.dialog;

import android.view.View;

/**
 * Set on the fragment's view. It ignores the fragment argument and does nothing on click.
 */
public class FragmentRootClickListener implements View.OnClickListener {
    public FragmentRootClickListener(BindMobileFragment fragment){}

    @Override
    public void onClick(View v) {
        // Consumes clicks on the root so they do not reach the views behind it.
    }
}
