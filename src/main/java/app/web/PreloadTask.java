package app.web;

import android.content.Context;

import app.position.EndCardManager;

/**
 * Creates a WebView for every end card that has none yet, so running this again only adds new ids.
 */
public class PreloadTask
    implements Runnable
{
    public final EcWebViewManager manager;
    public final Context context;
    public final EcWebViewManager.LoadListener callback;

    public PreloadTask(EcWebViewManager manager, Context context, EcWebViewManager.LoadListener callback)
    {
        this.manager = manager;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run()
    {
        int ecId;
        for (Integer ecIDTemp : EndCardManager.Holder.INSTANCE.endCards.keySet())
        {
            ecId = ecIDTemp;
            if (manager.webViews.containsKey(ecId))
            {
                continue;
            }

            // The application context keeps the WebView from holding an activity.
            InterceptWebView webView = new InterceptWebView(context.getApplicationContext());
            webView.setListener(manager. new EcListener(0));
            webView.setType("ec");
            webView.setEcId(ecId);

            MessageDispatcher.MessageDispatcherHolder.INSTANCE.registerChannel(ecId, webView);

            JsBridge jsBridge = new JsBridge();
            jsBridge.attach(0, 1, webView);
            jsBridge.eventHandler = new EcWebViewManager.JsBridgeEventHandler(
                    EndCardManager.Holder.INSTANCE.getEndCard(ecId).config);
            jsBridge.setEcId(ecId);

            String loadUrl = EndCardManager.Holder.INSTANCE.getEndCard(ecId).url;
            webView.loadUrl(loadUrl);
            manager.webViews.put(ecId, webView);
            manager.jsBridges.put(ecId, jsBridge);
        }
        // Called once, right after all loads start rather than when pages finish, since these
        // views have no init callback.
        callback.onLoad();
    }
}
