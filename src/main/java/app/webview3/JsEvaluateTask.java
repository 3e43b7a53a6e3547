/*
 * Runnable that evaluates a script in the owning bridge's WebView and logs the script together
 * with its result. evaluateJavascript must be called on the UI thread, so post this task there.
 */
package app.webview3;

import android.webkit.ValueCallback;

import app.util2.AndroidUtil;

public class JsEvaluateTask implements Runnable {

  public final JsBridge owner;
  public final String script;

  public JsEvaluateTask(JsBridge owner, String script) {
    this.owner = owner;
    this.script = script;
  }

  @Override public void run() {
    this.owner.webView.evaluateJavascript(this.script, new ValueCallback<String>() {
      public void onReceiveValue(String result) {
        AndroidUtil.logLong("BTJsBridge Return :" + script + result, false);
      }
    });
  }
}
