/*
 * Runnable that creates a WebView and JsBridge for each end card known to EndCardManager that the
 * manager does not already hold. Each is wired the same way LoadTask does it, but without a
 * per-view load callback. After starting the loads it calls callback.onLoad once per run. The
 * callback therefore means the pages were requested, not that they finished loading.
 */
package app.web;

import android.content.Context;

import app.position.EndCardManager;

public class PreloadTask
    implements Runnable
{
    public final WebViewManager manager;
    public final Context context;
    public final WebViewManager.LoadListener callback;

    public PreloadTask(WebViewManager manager, Context context, WebViewManager.LoadListener callback)
    {
        this.manager = manager;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run()
    {
        int ecId;
        for (Integer ecIDTemp : EndCardManager.EndCardManagerHolder.INSTANCE.endCards.keySet())
        {
            ecId = ecIDTemp;
            // Ids already present are skipped, so a repeated run creates views only for newly
            // added end cards.
            if (manager.webViews.containsKey(ecId))
            {
                continue;
            }

            InterceptWebView webView = new InterceptWebView(context.getApplicationContext());
            // manager. new creates an inner PosClickListener bound to this manager for this id.
            webView.setListener(manager. new PosClickListener(ecId));
            webView.setType("ec");
            webView.setEcId(ecId);

            MessageDispatcher.MessageDispatcherHolder.INSTANCE.registerChannel(ecId, webView);

            JsBridge jsBridge = new JsBridge();
            jsBridge.attach(0, 1, webView);
            jsBridge.listener = new WebViewManager.JsBridgeEventHandler(
                    EndCardManager.EndCardManagerHolder.INSTANCE.getEndCard(ecId).priority);
            jsBridge.setEcId(ecId);

            String loadUrl = EndCardManager.EndCardManagerHolder.INSTANCE.getEndCard(ecId).group;
            webView.loadUrl(loadUrl);
            manager.webViews.put(ecId, webView);
            manager.jsBridges.put(ecId, jsBridge);
        }
        // Reached even when every id was skipped or there are no end cards.
        callback.onLoad();
    }
}
