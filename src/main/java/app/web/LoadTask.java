package app.web;

import android.content.Context;

import app.position.EndCardManager;

/**
 * Builds and starts loading the WebView for a single end-card id.
 */
public class LoadTask
    implements Runnable
{
    public final EcWebViewManager manager;
    public final int id;
    public final Context context;
    public final EcWebViewManager.LoadListener callback;

    public LoadTask(EcWebViewManager manager, int id, Context context, EcWebViewManager.LoadListener callback)
    {
        this.manager = manager;
        this.id = id;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run()
    {
        // If the id already has a WebView, nothing happens and callback is never called.
        if (!manager.webViews.containsKey(this.id))
        {
            InterceptWebView webView = new InterceptWebView(context.getApplicationContext());
            webView.setListener(manager. new EcListener(0));
            webView.setType("ec");
            webView.setEcId(this.id);
            // The client fires callback on the first page finish, calling onError if a load error
            // was recorded.
            webView.setInitCallBack(callback);

            MessageDispatcher.MessageDispatcherHolder.INSTANCE.registerChannel(this.id, webView);

            JsBridge jsBridge = new JsBridge();
            jsBridge.attach(0, 1, webView);
            jsBridge.eventHandler = new EcWebViewManager.JsBridgeEventHandler(
                    EndCardManager.Holder.INSTANCE.getEndCard(id).config);
            jsBridge.setEcId(this.id);

            String loadUrl = EndCardManager.Holder.INSTANCE.getEndCard(id).url;
            webView.loadUrl(loadUrl);
            manager.webViews.put(this.id, webView);
            manager.jsBridges.put(this.id, jsBridge);
        }
    }
}
