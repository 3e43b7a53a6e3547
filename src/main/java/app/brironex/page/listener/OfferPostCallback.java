/*
 * Takes the first task from an offer-wall lookup and asks the shared manager for that offer's task
 * again, passing no callback.
 */
package app.brironex.page.listener;

import java.util.List;

import app.offerwall.task.OfferWallTaskManager;
import org.melrador.downloader.activity.insta_rewards.bean.OWTask;
import org.melrador.downloader.activity.insta_rewards.root.pages.ywwebpage.IRWebPage;

public class OfferPostCallback implements OfferWallTaskManager.TaskCallback{
	public OfferPostCallback(IRWebPage page) {
	}
	
	@Override
	public void onResult(List<OWTask> result, String alert) {
		// Null or empty results are ignored, as is the alert.
		if(result!=null && result.size() > 0) {
			OWTask task = result.get(0);
			OfferWallTaskManager.getInstance().requestTaskForOffer(task.bundleId, task.offerId, null);
		}
	}
}
