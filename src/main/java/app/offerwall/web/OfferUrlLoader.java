/*
 * Loads an offer's landing page into the offer web activity: after a clean lookup it fires the
 * tracking URL, stores the task as the current task, then on the main thread loads its URL into
 * the web view.
 */
package app.offerwall.web;

import android.text.TextUtils;

import java.util.List;

import app.offerwall.task.OfferWallTaskManager;
import app.util2.AndroidUtil;
import app.util2.DeviceInfo;
import org.melrador.downloader.activity.insta_rewards.bean.OWTask;
import org.melrador.downloader.activity.insta_rewards.root.pages.earn.offerwall.web.OWWebActivity;
import org.melrador.downloader.activity.tracker.TrkManager;
import org.melrador.downloader.view.BaseWebView;

public class OfferUrlLoader implements OfferWallTaskManager.TaskCallback{
	public final OWWebActivity activity;

	@Override
	public void onResult(List<OWTask> result, String alert) {
		// Any non-empty alert skips everything, including the log below.
		if(TextUtils.isEmpty(alert)) {
			if(result!=null && result.size()>0) {
				final OWTask task = result.get(0);
				if(!TextUtils.isEmpty(task.trackingURL)) {
					TrkManager.track(task.trackingURL, null);
				}
				activity.currentTask = task;
				AndroidUtil.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						// Reads currentTask again rather than the captured task, so a newer task
						// set before this runs is the one loaded.
						OWTask current = activity.currentTask;
						if(current!=null) {
							OWTask.Param param = current.getParam();
							if(TextUtils.isEmpty(param.url)) {
								AndroidUtil.showToast("param error for offer:"+activity.currentTask.offerId+" land:"+activity.currentTask.landingPage);
							} else {
								BaseWebView webView = activity.webView;
								String url = param.url;
								// fill in the device id placeholder
								if(url.contains("{did}")) {
									String deviceId = DeviceInfo.getInstance().getParams().get("device-id");
									if(!TextUtils.isEmpty(deviceId)) {
										url = url.replace("{did}", deviceId);
									}
								}
								webView.loadUrl(url);
							}
						}
					}
				});
			} else {
				AndroidUtil.logLong("unknown error", false);
			}
		}
	}

	public OfferUrlLoader(OWWebActivity activity) {
		this.activity = activity;
	}
}
