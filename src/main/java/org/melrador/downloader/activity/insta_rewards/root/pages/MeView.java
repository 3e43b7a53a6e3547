/*
 * Hosts the 'me' web page and relays app-side bus messages to it. HN_Me codes either reload the
 * page, open one of five target pages through an ad_open_page event, or forward an ad callback
 * object. HN_UserInfo code 1 resends the config. The loading cover is removed and the bridge
 * marked ready right away if the SDK has already initialised, or otherwise on a later HN_BTSDK
 * code 1. When the page reports h5_ready, a CollectUnreadTask is queued on the download manager,
 * and reportDownloadInfo sends an uninstall count to the page.
 */
package org.melrador.downloader.activity.insta_rewards.root.pages;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.Gson;

import com.insta.rewards.R;

import app.event.bus.EventBus;
import app.rewards.home.SdkInitCallback;
import app.download.tasks.CollectUnreadTask;
import app.rewards.tabs.MeDownloadListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.melrador.downloader.activity.insta_rewards.bean.IRDataMng;
import org.melrador.downloader.activity.insta_rewards.download.DLManager;
import org.melrador.downloader.activity.insta_rewards.root.pages.ywwebpage.IRWebPage;

public class MeView
extends IRWebPage
implements EventBus.EventReceiver {

	public MeView(Context c, AttributeSet a) {
		super(c, a);
		LayoutInflater.from(this.getContext()).inflate(R.layout.ir_root_me, this);
	}

	@Override
	public void onMessage(String mainKey, Message msg) {
		// HN_BTSDK, which the SDK side sends on this bus too, goes to onEvent
		if (mainKey.equals("HN_BTSDK")) {
			onEvent(mainKey, msg);
			return;
		}
		// The labelled block lets code 0, code 6 and unknown codes leave early, so only codes 1 to
		// 5 reach the shared ad_open_page send at the end.
		block8:
		{
			int what;
			try {
				String msg2;
				IRDataMng.WVOpenPage wvOpenPage;
				if (mainKey.equals("HN_UserInfo")) {
					if (msg.what == 1) {
						this.sendConfigToH5();
					}
				} else if (mainKey.equals("HN_Me")) {
					what = msg.what;
					// Code 0 reloads the page and sends nothing to it.
					if (what == 0) {
						this.bridge.reload();
						break block8;
					}
					if (what == 1) {
						wvOpenPage = IRDataMng.WVOpenPage.getTargetInstance(IRDataMng.WVOpenPage.tg_redeem_history);
						msg2 = wvOpenPage.toJsonString();
					} else if (what == 2) {
						wvOpenPage = IRDataMng.WVOpenPage.getTargetInstance(IRDataMng.WVOpenPage.tg_task_history);
						msg2 = wvOpenPage.toJsonString();
					} else if (what == 3) {
						wvOpenPage = IRDataMng.WVOpenPage.getTargetInstance(IRDataMng.WVOpenPage.tg_withdraw);
						msg2 = wvOpenPage.toJsonString();
					} else if (what == 4) {
						wvOpenPage = IRDataMng.WVOpenPage.getTargetInstance(IRDataMng.WVOpenPage.tg_me_info);
						msg2 = wvOpenPage.toJsonString();
					} else if (what == 5) {
						wvOpenPage = IRDataMng.WVOpenPage.getTargetInstance(IRDataMng.WVOpenPage.tg_invite);
						msg2 = wvOpenPage.toJsonString();
					} else {
						// Any code outside 0 to 6 is ignored.
						if (what != 6) break block8;
						Object data = msg.obj;
						// Code 6 needs a WVCallback in msg.obj; it is serialised with Gson and
						// sent under ad_callback_h5 instead of as a page open.
						if (data == null || !(data instanceof IRDataMng.WVCallback)) break block8;
						msg2 = new Gson().toJson((IRDataMng.WVCallback)data);
						this.sendToH5("ad_callback_h5", msg2);
						break block8;
					}
					this.sendToH5("ad_open_page", msg2);
				}
			}
			catch (JSONException e2) {
				// A JSON failure while building the message is printed and dropped, so the page
				// gets nothing for that message.
				e2.printStackTrace();
			}
		}
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		EventBus.getInstance().register("HN_UserInfo", (EventBus.EventReceiver)this);
		EventBus.getInstance().register("HN_Me", (EventBus.EventReceiver)this);
		// If the SDK has already initialised, the ready state is applied here and no HN_BTSDK
		// registration is made.
		if(SdkInitCallback.initSuccess) {
			this.loadContainer.setVisibility(View.GONE);
			this.bridge.ready = true;
		} else {
			EventBus.getInstance().register("HN_BTSDK", (EventBus.EventReceiver)this);
		}
	}

	public void onEvent(String mainKey, Message msg) {
		int successCode = msg.what;
		// Here success is code 1; any other code keeps the cover up and the bridge not ready.
		if(mainKey.equals("HN_BTSDK")
		&& successCode == 1) {
			this.loadContainer.setVisibility(View.GONE);
			this.bridge.ready = true;
		}
	}

	public void reportDownloadInfo(int uninstallCnt) {
		// For example, reportDownloadInfo(3) sends ad_download_info with cnt_uninstall set to 3;
		// on a JSON failure the error is printed and nothing is sent.
		IRDataMng.WVDownloadInfo downloadInfo = new IRDataMng.WVDownloadInfo();
		downloadInfo.cnt_uninstall = uninstallCnt;
		try {
			this.sendToH5("ad_download_info", downloadInfo.toJsonString());
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleEvent(String event, JSONObject data) throws JSONException {
		super.handleEvent(event, data);
		// The base class handles every event first; only h5_ready also queues the
		// CollectUnreadTask, which runs on the download manager's task queue rather than on this
		// call.
		if(event.equals("h5_ready")) {
			DLManager dlManager = DLManager.getInstance();
			MeDownloadListener downloadListener = new MeDownloadListener(this);
			CollectUnreadTask unreadTask = new CollectUnreadTask(dlManager, downloadListener);
			dlManager.taskQueue.execute(unreadTask);
		}
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The bus listeners registered for this view go when it leaves the window with its screen.
		EventBus.getInstance().unregister("HN_UserInfo", this);
		EventBus.getInstance().unregister("HN_Me", this);
		EventBus.getInstance().unregister("HN_BTSDK", this);
	}

}
