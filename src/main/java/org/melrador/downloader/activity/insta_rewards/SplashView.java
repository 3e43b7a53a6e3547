/*
 * A full-screen splash layout with a countdown label that hands control to the hosting
 * RewardsFragment. jump shows the fragment's root view, removes the splash from its parent and
 * clears the fragment's reference. It then schedules a LoadingToggleTask half a second later and
 * dispatches HN_PopFrag. The label starts hidden, its text is computed once in the constructor,
 * and a global layout listener gives it a translucent background with corners half its measured
 * height. The jumped flag lets the handoff happen at most once per instance.
 */
package org.melrador.downloader.activity.insta_rewards;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.insta.rewards.R;

import app.rewards.home.LoadingToggleTask;
import app.rewards.home.RewardsFragment;
import app.event.bus.EventBus;
import app.util2.AndroidUtil;

public class SplashView extends LinearLayout {

    /**
     * Countdown length in seconds; the label shows SecondsMax minus the whole seconds elapsed
     * since startTime.
     */
    private static final int SecondsMax = 3;
    public long startTime = 0;
    public TextView jumpText;
    public boolean jumped = false;
    public Callback callback;

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ir_splash, this);

        setBackgroundResource(R.drawable.ic_splash);

        jumpText = (TextView) findViewById(R.id.text_jump);
        jumpText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                jump();
            }
        });

        jumpText.setVisibility(View.GONE);

        // Field initialisers have already set startTime to 0 here, so it is always set to now. The
        // offset is then about 0 ms, seconds is 0 and the label reads "3s". Integer division
        // rounds down, so an offset of 2999 ms would give 2 and "1s".
        if (startTime <= 0) {
            startTime = System.currentTimeMillis();
        }

        long offset = System.currentTimeMillis() - startTime;
        long seconds = offset / 1000;
        if (seconds >= SecondsMax) {
            // callback is still null during construction, so a jump here would only set jumped and
            // skip the handoff.
            jump();
        } else {
            String text = String.format("%ds", SecondsMax - seconds);
            jumpText.setText(text);
        }

        ViewTreeObserver observer = jumpText.getViewTreeObserver();
        // The listener stays registered, so each layout pass rebuilds the drawable from the
        // current height. For example, a 40 px tall label gets radius 20, which rounds both ends
        // fully.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                GradientDrawable gradientDrawable = new GradientDrawable();
                int r = jumpText.getMeasuredHeight() / 2;
                gradientDrawable.setCornerRadius(r);
                gradientDrawable.setColor(AndroidUtil.toColor(0x30000000));
                jumpText.setBackground(gradientDrawable);
            }
        });
    }

    /**
     * Calls after the first return early. If callback is null, the first call still sets jumped
     * and does nothing else, so this instance never performs the handoff later.
     */
    public void jump() {
        AndroidUtil.logLong("splash", false);
        if (jumped) {
            return;
        }
        jumped = true;

        if (callback != null) {
            RewardsFragment fragment = (RewardsFragment) callback;
            AndroidUtil.logLong("onSplashJump", false);
            // show the main view and drop the splash view
            fragment.rootView.setVisibility(View.VISIBLE);
            fragment.splashView.setVisibility(View.GONE);
            ((ViewGroup) fragment.splashView.getParent()).removeView(fragment.splashView);
            fragment.splashView = null;
            // Runs the loading toggle 500 ms after the root view becomes visible.
            AndroidUtil.runDelayedOnMain(new LoadingToggleTask(fragment), 500L);
            EventBus.dispatchEvent("HN_PopFrag", 0);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
    }
}
