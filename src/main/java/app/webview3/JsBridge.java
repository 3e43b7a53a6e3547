/*
 * Receives JSON messages that page script posts through postMessage and routes them according to
 * mode, the message format in use. In the legacy format the type field selects event reporting,
 * the back callback or a download request. In the newer format a sendTrackEvent method is reported
 * and logged, and any other event goes to onSdkEvent for subclasses. Because it extends
 * AdsEventListener, each instance also registers as an ad event callback when it is constructed.
 */
package app.webview3;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import app.util2.AndroidUtil;
import app.timing.Logger;
import app.report.ReportHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.melrador.downloader.view.BaseWebView;

@SuppressWarnings({"UnnecessaryInterfaceModifier", "unused"}) public class JsBridge
    extends AdsEventListener {

  public BaseWebView webView;
  public JsBridgeCallback callback;
  //"Insta Rewards" 第一版本数据格式，"sdk" 新版本数据格式
  public String mode = "Insta Rewards";
  // the name the page calls the bridge by: window.sdk.postMessage(...)
  public String interfaceName = "sdk";

  /**
   * 处理来自web的消息
   * <p>
   * 第一版本
   * {
   * "type": "track" "back" "download"  ,
   * "content": { ...  },
   * "data": { ...  }
   * }
   * <p>
   * 新版本
   * {
   *d{
   * event: "...",
   * data:{},
   * },
   * m: "..."
   * }
   */
  @JavascriptInterface public void postMessage(String message) {
    // WebView calls JavascriptInterface methods on its own background thread, not the UI thread,
    // so the callbacks below run there too.
    AndroidUtil.logLong("BTJsBridge onPostMessage param :" + message, false);
    if (message == null || message.isEmpty()) {
      return;
    }
    try {
      JSONObject json = new JSONObject(message);
      if (mode.equals("Insta Rewards")) {
        String type = json.optString("type");
        if (TextUtils.isEmpty(type)) {
          return;
        }
        if (type.equals("track")) {

          ReportHelper.dispatchEvent(null, json.optJSONObject("content"));
        } else if (type.equals("back")) {
          JsBridgeCallback jsBridgeCallback = this.callback;
          if (jsBridgeCallback != null) {
            jsBridgeCallback.onBack();
          }
        } else if (type.equals("download")) {
          JSONObject data = json.optJSONObject("data");
          // Keys missing from data become empty strings rather than failing the message.
          String url = data.has("url") ? data.getString("url") : "";
          String icon = data.has("icon") ? data.getString("icon") : "";
          String bundle = data.has("bundle") ? data.getString("bundle") : "";
          String name = data.has("name") ? data.getString("name") : "";
          JsBridgeCallback jsBridgeCallback = this.callback;
          if (jsBridgeCallback != null) {
            jsBridgeCallback.onDownloadRequested(url, bundle, icon, name);
          }
        }
      } else if (mode.equals("sdk")) {
        JSONObject dJsonObj = json.optJSONObject("d");
        if (dJsonObj == null) {
          return;
        }

        String event = dJsonObj.optString("event");
        JSONObject data = dJsonObj.optJSONObject("data");
        String method = json.optString("m");

        // Track messages stop here and never reach onSdkEvent.
        if (!TextUtils.isEmpty(method) && "sendTrackEvent".equals(method)) {
          ReportHelper.dispatchEvent(null, dJsonObj);
          Logger.logError(dJsonObj.toString());
          return;
        }

        onSdkEvent(event, data);
      }
    } catch (Exception e) {
      // Malformed JSON, or any failure while dispatching, is only printed, and the page gets no
      // error back.
      e.printStackTrace();
    }
  }

  // Hook for newer-format events other than tracking. The base version ignores them and returns
  // false, and data may be null when it is absent.
  public boolean onSdkEvent(String event, JSONObject json) throws JSONException {
    return false;
  }
}
