/*
 * Runnable that shows or hides a CloseDialog's close button. A show value of View.VISIBLE makes
 * the button visible with a 500 ms fade from transparent to opaque; any other value sets it to
 * GONE.
 */
package app.dialog;

import android.animation.ObjectAnimator;
import android.view.View;

public class ToggleVisibilityTask
    implements Runnable
{
    public final CloseDialog dialog;
    public final int show;

    public ToggleVisibilityTask(CloseDialog dialog, int show)
    {
        this.dialog = dialog;
        this.show = show;
    }

    @Override
    public void run()
    {
        if (show == View.VISIBLE)
        {
            if (dialog.closeButton != null)
            {
                dialog.closeButton.setVisibility(View.VISIBLE);
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(dialog.closeButton, "alpha", 0f, 1f);
                objectAnimator.setDuration(500);
                objectAnimator.start();
            }
        }
        else
        {
            // INVISIBLE and GONE both end here, so the button is removed from layout rather than
            // only hidden.
            if (dialog.closeButton != null)
            {
                dialog.closeButton.setVisibility(View.GONE);
            }
        }
    }
}
