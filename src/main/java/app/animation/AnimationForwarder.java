package app.animation;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hands an Animation's listener calls on to an AnimationCallback, with the animated view.
 */
public class AnimationForwarder implements Animation.AnimationListener {
    public final AnimationCallback callback;
    public final View view;

    public AnimationForwarder(AnimationCallback callback, View view) {
        this.callback = callback;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        callback.onStart(view, animation);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        callback.onEnd(view, animation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        callback.onRepeat(view, animation);
    }
}
