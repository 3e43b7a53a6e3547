/*
 * Layout listener that keeps an ImageView's height at width × 343 / 82 by moving its bottom edge
 * after each global layout pass.
 */
package ui.layout;

import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class ImageAspectListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final ImageView imageView;

    public ImageAspectListener(AspectViewHolder holder, ImageView view) {
        imageView = view;
    }

    @Override
    public void onGlobalLayout() {
        ImageView view = imageView;

        if (view != null) {
            if (view.getWidth() != 0) {

                final int width = view.getWidth();
                final int height = view.getHeight();
                final int aspectHeight = 343;
                final int aspectWidth = 82;

                // Integer math truncates, so width 100 gives 34300 / 82 = 418; views with zero
                // width are skipped until they are laid out.
                if ((width * aspectHeight / aspectWidth) != height) {
                    view.setTop(0);
                    view.setBottom(width * aspectHeight / aspectWidth);
                }
            }
        }
    }
}
