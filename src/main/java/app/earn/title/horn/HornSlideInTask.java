/*
 * Runs one horn transition: puts the item at the current index, with a fresh random time, into the
 * lower view, then slides the upper view out and the lower one in, each by the container height.
 */
package app.earn.title.horn;

import android.view.View;

import app.messaging.util.AppUtils;

import org.melrador.downloader.activity.insta_rewards.root.pages.earn.title.HornView;
import org.melrador.downloader.ui.Animates$Interpolator;
import org.melrador.downloader.ui.Animates$RepeatMode;

public class HornSlideInTask implements Runnable{
	public final HornView view;
	
	@Override
	public void run() {
		final int trigger = 0;
		{
			// view.index must lie within view.items, or get throws.
			HornView.HornItem data = view.items.get(view.index);
			data.time = HornView.preRandomTimeOf(view);
			view.itemDown.setData(data);
			// current item slides out upwards, next one slides in from below
			AppUtils.startTranslateAnimation(view.itemUp, Animates$Interpolator.accelerate_decelerate, Animates$RepeatMode.INFINITE ,0, 
					0, 0, 0, -view.container.getHeight(), 500, 0, new HornAnimationListener(view));
			// Made visible before its animation starts, so the incoming item is seen entering from
			// one container height below.
			view.itemDown.setVisibility(View.VISIBLE);
			AppUtils.startTranslateAnimation(view.itemDown, Animates$Interpolator.accelerate_decelerate, Animates$RepeatMode.INFINITE ,trigger, 
					0, view.container.getHeight(), 0, 0, 500, 0, new HornNoopAnimationListener(view));
		}
	}
	
	public HornSlideInTask(HornView view) {
		this.view = view;
	}
}
