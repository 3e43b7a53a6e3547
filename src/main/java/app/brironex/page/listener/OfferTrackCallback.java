/*
 * Handles an offer-wall lookup by firing the first task's tracking URL, then sending a JSON
 * summary of that task to the web page under the ow_ad_task_h5 event.
 */
package app.brironex.page.listener;

import app.offerwall.task.OfferWallTaskManager;
import app.util2.AndroidUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.melrador.downloader.activity.insta_rewards.bean.OWTask;
import org.melrador.downloader.activity.insta_rewards.root.pages.ywwebpage.IRWebPage;
import org.melrador.downloader.activity.tracker.TrkManager;

public class OfferTrackCallback implements OfferWallTaskManager.TaskCallback {
	public final IRWebPage page;

	@Override
	public void onResult(List<OWTask> result, String alert) {
		if(result!=null && result.size()>0) {
			OWTask task = result.get(0);
			TrkManager.track(task.trackingURL, null); 
			JSONObject jo = new JSONObject();
			try {
				// Only the first stage is reported; with no such stage, stageId is sent as an
				// empty string.
				OWTask.OWStage stage = task.getStage(0);
				jo.put("offerId", task.offerId);
				jo.put("stageId", stage==null?"":stage.stageId);
				jo.put("clickId", task.clickId);
				jo.put("type", task.getParam().typeVal);
				jo.put("coin", task.getCoins());
				jo.put("cash", task.getCashs());
				page.sendToH5("ow_ad_task_h5", jo.toString());
			} catch (JSONException e) {
				e.printStackTrace();
				AndroidUtil.showToast(e.toString());
			}
		}
	}
	
	public OfferTrackCallback(IRWebPage page) {
		this.page = page;
	}
}
