/*
 * Intercepts page navigations whose scheme isn't an ordinary web or local one and launches them as
 * Android intents instead. shouldOverrideUrlLoading parses the URL and calls handleExternalUrl,
 * whose non-null response only signals that the URL was handled outside the WebView. A null result
 * leaves the load to the default WebViewClient behavior. The context is held weakly so the client
 * doesn't keep it alive.
 */
package app.webview3;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.timing.CallerInfo;
import app.timing.Logger;
import app.report.ReportHelper;

import java.lang.ref.WeakReference;

public class SafeWebViewClient extends WebViewClient {
    public WeakReference<Context> contextRef;
    
    public SafeWebViewClient(Context context) {
        this.contextRef = new WeakReference<>(context);
    }
    
    /**
     * 处理外部URL加载
     */
    public final WebResourceResponse handleExternalUrl(Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null) return null;
        
        scheme = scheme.toLowerCase();
        
        // 系统页面，不拦截
        if (scheme.equals("about") || scheme.equals("file") || 
            scheme.equals("blob") || scheme.equals("data") || 
            scheme.equals("javascript") || scheme.equals("chrome") || 
            scheme.equals("http") || scheme.equals("https")) {
            return null;
        }
        
        try {
            // 尝试作为Intent URI处理
            Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
            // 网页传入的Intent只允许打开可浏览的页面，不能指定组件
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing component and selector, and replacing every parsed flag with NEW_TASK
            // alone, stops the URI from choosing a specific component or its own launch flags.
            // NEW_TASK is also needed when the context isn't an Activity.
            intent.setComponent(null);
            intent.setSelector(null);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            // market:// 链接交给 Google Play 打开
            if (scheme.equals("market")) {
                intent.setPackage("com.android.vending");
            }
            
            // If the context has been collected or no activity matches, the exception is caught
            // below, logged and reported, and the null result lets the WebView load the URL
            // itself.
            contextRef.get().startActivity(intent);
            
            return new WebResourceResponse("text/plain", null, null);
        } catch (Exception e) {
            Logger.logErrorWithThrowable("processIntentAndApk exception", e);
            ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            return null;
        }
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean shouldOverride = false;
        WebResourceResponse response = null;
        
        try {
            Uri uri = Uri.parse(url);
            response = handleExternalUrl(uri);
        } catch (Exception e) {
            Logger.logErrorWithThrowable("processIntentAndApk exception", e);
            ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
        }
        
        if (response != null) {
            shouldOverride = true;
        } else {
            shouldOverride = super.shouldOverrideUrlLoading(view, url);
        }
        
        return shouldOverride;
    }
    
}
