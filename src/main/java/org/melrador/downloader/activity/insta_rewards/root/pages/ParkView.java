/*
 * Hosts the park web page. Messages from the page are unpacked into an event name and optional
 * data and handed to the base class. Bus messages reload the page (HN_Park code 0), resend the
 * config (HN_UserInfo code 1), or remove the loading cover and mark the bridge ready (HN_BTSDK
 * code 1). Outgoing events go straight through the bridge as JSON objects.
 */
package org.melrador.downloader.activity.insta_rewards.root.pages;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.insta.rewards.R;

import app.event.bus.EventBus;
import app.rewards.home.SdkInitCallback;
import app.util2.AndroidUtil;
import app.text.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.melrador.downloader.activity.insta_rewards.root.pages.ywwebpage.IRWebPage;

public class ParkView
extends IRWebPage
implements EventBus.EventReceiver {
	
	public ParkView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		LayoutInflater.from(this.getContext()).inflate(R.layout.ir_root_park, this);
	}

	@Override
	public void onMessage(JSONObject data) {
		StringBuilder sBuilder = StringUtil.newBuilder("onReceiveIRMessage: ").append(data.toString());
		AndroidUtil.logLong(sBuilder.toString(), false);
		try {
			// A message without an event string throws here, is caught below, and is dropped.
			String event = data.getString("event");
			JSONObject eventData = null;
			// Data is optional; when it is absent, the base class receives null.
			if(data.has("data")) {
				eventData = data.getJSONObject("data");
			}
			// This calls the base class directly, so this class's own handleEvent override is
			// skipped for page messages.
			super.handleEvent(event, eventData);
			event.equals("h5_tab_req");
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		EventBus.getInstance().register("HN_Park", (EventBus.EventReceiver)this);
		EventBus.getInstance().register("HN_UserInfo", (EventBus.EventReceiver)this);
		// If the SDK has already initialised, the page is made ready now and HN_BTSDK is never
		// listened for.
		if(SdkInitCallback.initSuccess) {
			this.loadContainer.setVisibility(View.GONE);
			this.bridge.ready = true;
		} else {
			EventBus.getInstance().register("HN_BTSDK", (EventBus.EventReceiver)this);
		}
	}

	@Override
	public void onMessage(String mainKey, Message msg) {
		// HN_BTSDK, which the SDK side sends on this bus too, goes to onEvent
		if (mainKey.equals("HN_BTSDK")) {
			onEvent(mainKey, msg);
			return;
		}
		if(mainKey.equals("HN_UserInfo")) {
			if(msg.what == 1) {
				this.sendConfigToH5();
			}
			return;
		}
		if(mainKey.equals("HN_Park")) {
			int successCode = msg.what;
			if(successCode == 0) {
				this.bridge.reload();
			}
		}
	}

	@Override
	public void onError(String error) {
		// Errors reported here are only logged.
		AndroidUtil.logLong("ParkView onError:" + error, false);
	}

	public void onEvent(String mainKey, Message msg) {
		int event1 = msg.what;
		if(mainKey.equals("HN_BTSDK")
		&& event1 == 1) {
			this.loadContainer.setVisibility(View.GONE);
			this.bridge.ready = true;
		}
	}

	@Override
	public void sendToH5(String event, String data) throws JSONException {
		// A null payload becomes an empty object, so sendToH5("x", null) sends {}; a string that
		// is not a JSON object throws to the caller.
		JSONObject eventData = data == null ? new JSONObject() : new JSONObject(data);
		this.bridge.send(event, eventData);
	}

	@Override
	public void handleEvent(String event, JSONObject data) throws JSONException {
		super.handleEvent(event, data);
		event.equals("h5_tab_req");
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The bus listeners registered for this view go when it leaves the window with its screen.
		EventBus.getInstance().unregister("HN_Park", this);
		EventBus.getInstance().unregister("HN_UserInfo", this);
		EventBus.getInstance().unregister("HN_BTSDK", this);
	}

}
