/*
 * WebViewClient for InterceptWebView. It hands non-web URL schemes to Android as intents and
 * reports the first page load through a one-shot LoadListener. While that listener is pending, the
 * error callbacks record a failure message; onPageFinished then calls onError or onLoad once and
 * clears the listener. InterceptWebView.setInitCallBack sets both initCallback and webView, and
 * the error messages read webView's ecId.
 */
package app.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

import app.timing.CallerInfo;
import app.timing.Logger;
import app.report.ReportHelper;

public class PageWebViewClient
    extends WebViewClient
{
    /**
     * Set by setInitCallBack; the error handlers read its ecId when building messages.
     */
    public InterceptWebView webView;
    /**
     * A weak reference, so the client does not keep the context alive; it is used only to start
     * intents.
     */
    public WeakReference<Context> contextRef;

    public PageWebViewClient(Context context)
    {
        this.contextRef = new WeakReference<>(context);
    }

    public boolean hasError = false;
    public String errorMessage = "";

    public WebViewManager.LoadListener initCallback;

    public final WebResourceResponse handleIntentUrl(Uri uri)
    {
        if (uri.getScheme() == null)
        {
            return null;
        }
        String scheme = uri.getScheme().toLowerCase();
        // Web and in-page schemes are left to the WebView; every other scheme is treated as an
        // intent URI.
        if ((!scheme.equals("about")) && (!scheme.equals("file")) && (!scheme.equals("blob")) && (!scheme.equals("data")) && (!scheme.equals("javascript")) && (!scheme.equals("chrome")) && (!scheme.equals("http")) && (!scheme.equals("https")))
        {
            try
            {
                Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                // only let page content open browsable activities, never a fixed component
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                // setFlags replaces any flags parsed from the URI. NEW_TASK is required because
                // the context may be an application context rather than an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (scheme.equals("market"))
                {
                    // market links are pinned to the com.android.vending package, so no other app
                    // receives them.
                    intent.setPackage("com.android.vending");
                }
                this.contextRef.get().startActivity(intent);
                return new WebResourceResponse("text/plain", null, null);
            }
            catch (Exception e)
            {
                // Any failure while parsing or launching, including a cleared context reference,
                // is logged and reported. The method then returns null, so the WebView handles the
                // URL itself.
                Logger.logErrorWithThrowable("processIntentAndApk exception", e);
                ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
            }
        }
        return null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url)
    {
        WebResourceResponse resourceResponse = null;
        try
        {
            Uri uri = Uri.parse(url);
            resourceResponse = handleIntentUrl(uri);
        }
        catch (Exception e)
        {
            Logger.logErrorWithThrowable("processIntentAndApk exception", e);
            ReportHelper.reportError(null, e.toString(), CallerInfo.getCallerFileName(), CallerInfo.getCallerMethodName());
        }
        // Returning true stops the WebView from loading the URL because an activity was started
        // for it; otherwise the default decision applies.
        return resourceResponse != null || super.shouldOverrideUrlLoading(webView, url);

    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon)
    {
        super.onPageStarted(webView, url, favicon);
        if (this.webView != null)
        {
            // Start events are logged for one particular ecId only.
            if (this.webView.getEcId() == 19)
            {
                Logger.logInfo(this.getClass().getSimpleName() + "  onPageFinished  onPageStarted:" + url);
            }
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url)
    {
        super.onPageFinished(webView, url);

        // Locks on the class, so all clients share one lock while delivering their callbacks.
        synchronized (PageWebViewClient.class)
        {
            if (initCallback != null)
            {
                if (hasError)
                {
                    initCallback.onError(errorMessage);
                }
                else
                {
                    initCallback.onLoad();
                }
                // Cleared after the first finished page, so redirects and later loads do not call
                // the listener again and the error handlers stop recording.
                initCallback = null;
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Errors are recorded only while a listener is waiting, because onPageFinished reads them
        // only then.
        if (initCallback != null)
        {
            hasError = true;
            errorMessage = "ecId:" + webView.getEcId() + " error:" + description;
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
    {
        super.onReceivedError(view, request, error);
        hasError = true;
        if (initCallback != null)
        {
            // WebResourceError.getDescription needs API 23; older versions get a generic message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                errorMessage = "ecId:" + webView.getEcId() + "  error:" + error.getDescription().toString() + "  url:" + view.getUrl();
            }
            else
            {
                errorMessage = "ecId:" + webView.getEcId() + "  error:" + "onReceivedError";
            }
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
    {
        super.onReceivedHttpError(view, request, errorResponse);
        if (initCallback != null)
        {
            hasError = true;
            errorMessage = "ecId:" + webView.getEcId() + "  error:" + "onReceivedHttpError";
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
    {
        super.onReceivedSslError(view, handler, error);
        if (initCallback != null)
        {
            hasError = true;
            errorMessage = "ecId:" + webView.getEcId() + " error:" + "onReceivedSslError";
        }
    }
}
