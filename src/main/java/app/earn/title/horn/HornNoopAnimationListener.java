/*
 * Animation callback whose start, repeat and end handlers are all empty; the horn slide uses it
 * for the incoming item, and the constructor keeps no view.
 */
package app.earn.title.horn;

import android.view.View;
import android.view.animation.Animation;

import app.animation.AnimationCallback;
import org.melrador.downloader.activity.insta_rewards.root.pages.earn.title.HornView;

public class HornNoopAnimationListener implements AnimationCallback{

	@Override
	public void onRepeat(View v, Animation animation) {
	}
	
	@Override
	public void onEnd(View v, Animation animation) {
	}
	
	@Override
	public void onStart(View v, Animation animation) {
	}

	public HornNoopAnimationListener(HornView view) {
	}
}
