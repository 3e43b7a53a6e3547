package app.endcard;

import android.view.View;

/**
 * Sets the rounded background on the view, with the software layer its shadow needs.
 */
public class ShadowRunnable implements Runnable {
    public final RoundedBackground background;
    public final View view;

    public ShadowRunnable(RoundedBackground background, View view, RoundedBackground.Host host) {
        this.background = background;
        this.view = view;
    }

    @Override
    public void run() {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        view.setBackground(background);
    }
}
