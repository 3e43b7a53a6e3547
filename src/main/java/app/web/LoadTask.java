/*
 * Runnable that builds the WebView and JsBridge for one end card id, unless the manager already
 * holds a view for that id. The view gets the manager's click listener, the load callback and a
 * dispatcher channel. The bridge gets an event handler carrying the end card's priority. The end
 * card's group value is then loaded as the URL, and both objects are stored under the id. Because
 * it constructs a WebView, it must run on a Looper thread, normally the main one.
 */
package app.web;

import android.content.Context;

import app.position.EndCardManager;

public class LoadTask
    implements Runnable
{
    public final WebViewManager manager;
    public final int id;
    public final Context context;
    public final WebViewManager.LoadListener callback;

    public LoadTask(WebViewManager manager, int id, Context context, WebViewManager.LoadListener callback)
    {
        this.manager = manager;
        this.id = id;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run()
    {
        if (!manager.webViews.containsKey(this.id))
        {
            // The application context is passed on to PageWebViewClient, which starts its intents
            // from it with FLAG_ACTIVITY_NEW_TASK.
            InterceptWebView webView = new InterceptWebView(context.getApplicationContext());
            webView.setListener(manager. new PosClickListener(this.id));
            webView.setType("ec");
            webView.setEcId(this.id);
            webView.setInitCallBack(callback);

            MessageDispatcher.MessageDispatcherHolder.INSTANCE.registerChannel(this.id, webView);

            JsBridge jsBridge = new JsBridge();
            jsBridge.attach(0, 1, webView);
            jsBridge.listener = new WebViewManager.JsBridgeEventHandler(
                    EndCardManager.EndCardManagerHolder.INSTANCE.getEndCard(id).priority);
            jsBridge.setEcId(this.id);

            String loadUrl = EndCardManager.EndCardManagerHolder.INSTANCE.getEndCard(id).group;
            webView.loadUrl(loadUrl);
            manager.webViews.put(this.id, webView);
            manager.jsBridges.put(this.id, jsBridge);
        }
    }
}
