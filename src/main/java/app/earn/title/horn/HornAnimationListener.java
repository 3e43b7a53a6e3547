/*
 * Finishes a horn slide: on animation end it hides the lower item and moves its data into the
 * upper item, reset to the top.
 */
package app.earn.title.horn;

import android.view.View;
import android.view.animation.Animation;

import app.animation.AnimationCallback;
import org.melrador.downloader.activity.insta_rewards.root.pages.earn.title.HornView;

public class HornAnimationListener implements AnimationCallback{
	public final HornView view;
	
	@Override
	public void onRepeat(View v, Animation animation) {
	}
	
	@Override
	public void onEnd(View v, Animation animation) {
		view.itemDown.setVisibility(View.INVISIBLE);
		// So the upper item holds the new entry, ready for the next slide.
		view.itemUp.setTop(0);
		view.itemUp.setData(view.itemDown.getData());
	}
	
	@Override
	public void onStart(View v, Animation animation) {
	}

	public HornAnimationListener(HornView view) {
		this.view = view;
	}
}
