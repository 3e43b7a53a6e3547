package app.animation;

import android.view.View;
import android.view.animation.Animation;

/**
 * An animation's start, end and repeat, with the view it runs on.
 */
public interface AnimationCallback {
    void onStart(View view, Animation animation);

    void onEnd(View view, Animation animation);

    void onRepeat(View view, Animation animation);
}
