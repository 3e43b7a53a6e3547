/*
 * Routes serialized JS event strings to web views registered by an integer key in the shared
 * channels map. A caller first builds a message with buildMessage or buildRawMessage, then sends
 * it to every channel, to every channel but one, to one channel, or to channels whose view type
 * matches. The single instance lives in the holder class because the constructor is private. Both
 * build methods report failures and return null instead of throwing.
 */
package app.web;

import android.text.TextUtils;

import app.timing.CallerInfo;
import app.timing.JsMessenger;
import app.timing.json.JsonBuilder;
import app.config.model.AdConfig;
import app.report.ReportHelper;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class MessageDispatcher {
    private MessageDispatcher() {
    }

    public static final class MessageDispatcherHolder {
        public final static MessageDispatcher INSTANCE = new MessageDispatcher();
    }

    /**
     * Keyed by the value given to registerChannel; being concurrent, it can be iterated while
     * other threads register views.
     */
    public Map<Integer, InterceptWebView> channels = new ConcurrentHashMap<>();


    /**
     * Sends to each registered view, skipping a key whose entry disappears between keySet and get.
     */
    public void broadcastAll(String msg) {
        Set<Integer> fingers = channels.keySet();
        if (fingers.isEmpty()) {
            return;
        }
        InterceptWebView sender;
        for (Integer finger : fingers) {
            sender = channels.get(finger);
            if (sender == null) {
                continue;
            }
            JsMessenger.send(sender, msg);
        }
    }

    /**
     * The Integer key is unboxed for the comparison, so the values are compared rather than the
     * object identities; for example, filter 5 skips the entry stored under key 5.
     */
    public void broadcastExcept(int filter, String msg) {
        Set<Integer> fingers = channels.keySet();
        if (fingers.isEmpty()) {
            return;
        }
        for (Integer finger : fingers) {
            if (finger == filter) {
                continue;
            }
            JsMessenger.send(channels.get(finger), msg);
        }
    }

    /**
     * Applies the same skip as broadcastExcept, then sends only when the view's getType() equals
     * type; TextUtils.equals treats two nulls as equal.
     */
    public void broadcastByType(String type, int filter, String msg) {
        Set<Integer> fingers = channels.keySet();
        if (fingers.isEmpty()) {
            return;
        }
        InterceptWebView sender;
        for (Integer finger : fingers) {
            if (finger == filter) {
                continue;
            }
            sender = channels.get(finger);
            if (sender == null) {
                continue;
            }
            if (TextUtils.equals(sender.getType(), type))
                JsMessenger.send(sender, msg);
        }
    }

    /**
     * Unknown targets are ignored silently, with nothing sent or reported.
     */
    public void sendTo(int target, String msg) {
        if (!channels.containsKey(target)) {
            return;
        }
        JsMessenger.send(channels.get(target), msg);
    }

    /**
     * Wraps data in a "wv.message" event with the action as srcType and the position built from
     * pos. On any exception it reports the error against pos and returns null, so callers must
     * handle a null result before sending.
     */
    public String buildMessage(String action, AdConfig pos, JSONObject data) {
        try {
            JSONObject msg = JsMessenger.createEvent("wv.message");
            msg.put("srcType", action);
            msg.put("pos", JsonBuilder.buildPosition(pos));
            msg.put("data", data);

            return JsMessenger.serialize(msg);
        } catch (Exception e) {
            ReportHelper.reportError(pos, e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
        }
        return null;
    }

    /**
     * Same as buildMessage but uses rawMsg as the event name and adds no data field.
     */
    public String buildRawMessage(String rawMsg, String action, AdConfig pos) {
        try {
            JSONObject msg = JsMessenger.createEvent(rawMsg);
            msg.put("srcType", action);
            msg.put("pos", JsonBuilder.buildPosition(pos));
            return JsMessenger.serialize(msg);
        } catch (Exception e) {
            ReportHelper.reportError(pos, e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
        }
        return null;
    }

    /**
     * A repeated key replaces the earlier view.
     */
    public void registerChannel(int finger, InterceptWebView sender) {
        channels.put(finger, sender);
    }
}
