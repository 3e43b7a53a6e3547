/*
 * Opens the offer web screen for the first task of a lookup, on the main thread, and once that
 * screen finishes asks the manager to check the continuous sign state.
 */
package app.earn.title.horn;

import java.util.List;

import app.offerwall.task.OfferWallTaskManager;
import app.util2.AndroidUtil;
import org.melrador.downloader.activity.insta_rewards.bean.OWTask;
import org.melrador.downloader.activity.insta_rewards.root.pages.earn.offerwall.web.OWWebActivity;
import org.melrador.downloader.activity.insta_rewards.root.pages.earn.title.TitleView;

public class TitleOfferClickCallback implements OfferWallTaskManager.TaskCallback {
	public final TitleView view;
	
	@Override
	public void onResult(List<OWTask> result, String ec) {
		// Null or empty results, and the ec text, are ignored.
		if(result!=null && result.size()>0) {
			final OWTask offer = result.get(0);
			AndroidUtil.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					OWWebActivity.launch(view.getContext(), offer.bundleId, offer.offerId, false, new OWWebActivity.OnFinishedListener() {
						@Override
						public void onFinished() {
							// Runs when the launched screen reports it has finished.
							OfferWallTaskManager.getInstance().checkContinuousSign();
						}
					});
				}
			});
		}
	}

	public TitleOfferClickCallback(TitleView view) {
		this.view = view;
	}
}
