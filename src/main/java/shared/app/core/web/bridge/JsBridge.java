package shared.app.core.web.bridge;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import app.event.bus.EventBus;
import app.position.PositionImpl;
import app.timing.JsMessenger;
import app.util2.AndroidUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bridge of the Me and Park H5 pages. The page is an ad position of the SDK, shown inside the
 * page's container. The page's messages for the app ({event, data}, sent through the SDK bridge's
 * postMessage with target "im") come to the listener; send posts the app's events to the page as
 * the app's other H5 pages get theirs: {type: "wv." + event, data}.
 */
public class JsBridge implements EventBus.EventReceiver {

    public interface Listener {
        void onMessage(JSONObject message);

        void onError(String error);
    }

    public Listener listener;
    public PositionImpl position;
    public int posId;
    // Set once the SDK is up: until then there is no page to reload.
    public boolean ready;

    public JsBridge() {
        EventBus.getInstance().register("HN_IM", this);
    }

    /**
     * Shows the position's page in the container, filling it. A position that cannot be shown
     * (not configured, its files not ready) goes to onError with the reason. The Me and Park pages
     * are shown inline, whatever posType says.
     */
    public void show(int posId, int posType, View container, Listener listener) {
        this.posId = posId;
        this.listener = listener;
        position = new PositionImpl(container.getContext(), posId);
        String[] error = new String[1];
        if (!position.canDisplay(error)) {
            listener.onError(error[0]);
            return;
        }
        position.webView.addOnAttachStateChangeListener(position);
        ((ViewGroup) container).addView(position.webView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        position.loaded.set(true);
        PositionImpl.loadContent(position);
        position.webView.clearHistory();
        position.controller.reportShowEvent(position.position, "pos_impr");
    }

    public void send(String event, JSONObject data) throws JSONException {
        JSONObject message = new JSONObject();
        message.put("type", "wv." + event);
        message.put("data", data);
        AndroidUtil.logLong("IRJsBridge send :" + message, false);
        JsMessenger.send(position == null ? null : position.webView, message.toString());
    }

    /**
     * Loads the page again, once the SDK is up and the page shown.
     */
    public void reload() {
        if (ready && position != null && position.webView != null) {
            PositionImpl.loadContent(position);
        }
    }

    /**
     * HN_IM carries the page's message (a JSON string) with the id of the position that sent it.
     */
    @Override
    public void onMessage(String eventCode, Message msg) {
        if (listener == null || msg.what != posId) {
            return;
        }
        try {
            listener.onMessage(new JSONObject((String) msg.obj));
        } catch (JSONException e) {
            listener.onError(e.toString());
        }
    }
}
