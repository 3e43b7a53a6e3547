/*
 * WebView for ad pages that can limit touches to configured rectangles. When intercept areas are
 * set, only down and up events inside a block-list rectangle or a named area reach the page. An up
 * event inside one also reports the matched key to the TouchListener. All other events are
 * refused, so they fall through to views below. Without areas, touchEnabled alone decides whether
 * touches pass. The constructor fixes the web settings, a centered progress spinner driven by page
 * progress, and a PageWebViewClient that setInitCallBack later links back to this view for load
 * callbacks.
 */
package app.web;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.timing.Logger;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class InterceptWebView
    extends WebView
{
    /**
     * Log tag shared by the touch tracing below.
     */
    public static final String TAG = InterceptWebView.class.getSimpleName();

    public RelativeLayout progressContainer;
    public String type;
    /**
     * PageWebViewClient reads ecId for its error messages, and LoadTask and PreloadTask use it to
     * pick the end card.
     */
    public int ecId;
    public int posId;

    public int getEcId()
    {
        return ecId;
    }

    public void setEcId(int ecId)
    {
        this.ecId = ecId;
    }

    public int wvId;

    public int getWvId()
    {
        return wvId;
    }

    public void setWvId(int wvId)
    {
        this.wvId = wvId;
    }

    @Override
    public void scrollTo(int x, int y)
    {
        // Every scroll request is pinned to the origin, so the content cannot move away from its
        // top-left corner.
        super.scrollTo(0, 0);
    }

    public interface TouchListener
    {
        /**
         * Called only for ACTION_UP inside a matched area. It receives the area's key, which is
         * "blockList" for block-list hits, and the view-relative coordinates.
         */
        void onAreaTouched(String posKey, float x, float y);
    }

    /**
     * Both load overrides below reset this to false; only setLoaded sets it back to true.
     */
    public boolean loaded;

    public void setLoaded(boolean loaded)
    {
        this.loaded = loaded;
    }

    public boolean keep;
    public boolean forceLoad;

    public void setIsKeep(boolean keep)
    {
        this.keep = keep;
    }

    public void setForceload(boolean forceLoad)
    {
        this.forceLoad = forceLoad;
    }

    /**
     * When false and no areas are set, dispatchTouchEvent refuses every event; it also keeps the
     * progress spinner hidden.
     */
    public boolean touchEnabled;

    public void setInitCallBack(WebViewManager.LoadListener callback)
    {
        // The constructor creates the client, so this branch runs for any fully built view.
        // Linking webView lets the client's error handlers read this view's ecId.
        if (webViewClient != null)
        {
            webViewClient.initCallback = callback;
            webViewClient.webView = this;
        }
    }

    /**
     * Named areas keyed by posKey. A ConcurrentHashMap does not throw
     * ConcurrentModificationException if entries change while dispatchTouchEvent iterates it.
     */
    public Map<String, TouchArea> areas;
    public TouchListener touchListener;
    public PageWebViewClient webViewClient;

    public void setListener(TouchListener listener)
    {
        this.touchListener = listener;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public int getPosId()
    {
        return posId;
    }

    public void setPosId(int posId)
    {
        this.posId = posId;
    }

    public boolean hasAreas;
    public List<TouchArea> blockList;

    public void setInterceptAreas(List<TouchArea> areas)
    {
        Log.d("dang", "setInterceptAreas");
        // hasAreas follows only the block list. A null or empty list turns interception off even
        // if the areas map has entries, and plain dispatch returns.
        this.hasAreas = areas != null && !areas.isEmpty();
        Logger.logInfoWithTag(TAG, String.format("setInterceptAreas start, size=%d, %d, %d", this.blockList == null ? 0 : this.blockList.size(), this.posId, this.wvId));
        // The list is stored by reference, so later changes to the caller's list affect hit
        // testing.
        this.blockList = areas;
        Logger.logInfoWithTag(TAG, String.format("setInterceptAreas end, size=%d, %d, %d", areas == null ? 0 : areas.size(), this.wvId, this.posId));
    }

    public InterceptWebView(Context context)
    {
        super(context);
        new Rect();
        this.areas = new ConcurrentHashMap<>();
        this.keep = false;
        this.forceLoad = false;
        this.touchEnabled = true;
        this.webViewClient = null;

        WebSettings setting = getSettings();
        int build = Build.VERSION.SDK_INT;
        setting.setAllowFileAccessFromFileURLs(false);
        setting.setAllowUniversalAccessFromFileURLs(false);

        // Fields start as null, so the spinner container is built during construction and added as
        // a child of the WebView itself. It stays hidden until loading starts.
        if (progressContainer == null)
        {
            progressContainer = new RelativeLayout(context);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            progressContainer.setLayoutParams(params);
            progressContainer.addView(new ProgressBar(context));
            progressContainer.setGravity(Gravity.CENTER);

            addView(progressContainer);
        }
        progressContainer.setVisibility(View.GONE);

        Paint circlePaint = new Paint();
        circlePaint.setAlpha(1);
        circlePaint.setARGB(255, 254, 250, 140);
        circlePaint.setStrokeWidth(5f);
        circlePaint.setStyle(Paint.Style.STROKE);
        this.paint = circlePaint;

        setting.setAllowFileAccess(true);
        setting.setBlockNetworkImage(false);
        setting.setBlockNetworkLoads(false);
        setting.setBuiltInZoomControls(false);
        setting.setCacheMode(2);
        setting.setDatabaseEnabled(false);
        setting.setDisplayZoomControls(false);
        setting.setAllowFileAccess(true);
        setting.setAllowContentAccess(true);
        setting.setDomStorageEnabled(true);
        setting.setTextZoom(100);
        setting.setEnableSmoothTransition(false);
        setting.setGeolocationEnabled(false);
        setting.setJavaScriptCanOpenWindowsAutomatically(false);
        setting.setJavaScriptEnabled(true);
        setting.setLightTouchEnabled(false);
        setting.setLoadsImagesAutomatically(true);
        setting.setMediaPlaybackRequiresUserGesture(false);
        if (build >= Build.VERSION_CODES.LOLLIPOP)
        {
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        setting.setNeedInitialFocus(true);
        setting.setPluginState(WebSettings.PluginState.OFF);
        setting.setRenderPriority(WebSettings.RenderPriority.NORMAL);
        setting.setSaveFormData(false);
        setting.setSavePassword(false);
        setting.setSupportMultipleWindows(false);
        setting.setSupportZoom(false);
        setting.setUseWideViewPort(true);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        // An initial scale of 0 keeps the WebView's default scaling, which works together with
        // wide viewport and overview mode.
        setInitialScale(0);

        this.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int progress)
            {
                super.onProgressChanged(view, progress);
                // A view with touch disabled never shows the spinner. Otherwise the spinner is
                // visible while progress is below 100 and hidden at 100.
                if (!InterceptWebView.this.touchEnabled)
                {
                    progressContainer.setVisibility(View.GONE);
                }
                else if (progressContainer != null && progress != 100)
                {
                    progressContainer.setVisibility(View.VISIBLE);
                }
                else if (progressContainer != null && progress == 100)
                {
                    progressContainer.setVisibility(View.GONE);
                }
            }
        });

        // Cache mode 1 is LOAD_CACHE_ELSE_NETWORK: cached resources are used whenever present,
        // even if they have expired.
        setting.setCacheMode(1);
        setting.setLoadWithOverviewMode(true);
        // 2 is View.OVER_SCROLL_NEVER, so no overscroll glow or bounce appears.
        setOverScrollMode(2);
        this.webViewClient = new PageWebViewClient(context);
        this.setWebViewClient(webViewClient);

        // Asks ancestors not to intercept the current touch stream, so it reaches this view.
        this.requestDisallowInterceptTouchEvent(true);
    }

    public Paint paint;

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }

    @Override
    public void loadUrl(String url)
    {
        // Cleared before each load so callers can tell a page in progress from a finished one;
        // both load overrides do this.
        this.loaded = false;
        super.loadUrl(url);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl)
    {
        this.loaded = false;
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Only adds logging: the WebView's own result is returned unchanged, here and in
        // onInterceptTouchEvent.
        boolean result = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            Logger.logInfoWithTag(TAG, String.format("onTouchEvent, %d, %d, %d, %d, %b", ev.getAction(), this.posId, this.wvId, ev.getEventTime(), result));
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        boolean result = super.onInterceptTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            Logger.logInfoWithTag(TAG, String.format("onInterceptTouchEvent, %d, %d, %d, %d, %b", ev.getAction(), this.posId, this.wvId, ev.getEventTime(), result));
        }
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // hasAreas comes from setInterceptAreas; without it, this method defers to touchEnabled
        // alone.
        if (!this.hasAreas)
        {
            if (!this.touchEnabled)
            {
                // Returning false for ACTION_DOWN means the rest of that gesture is not delivered
                // to this view, so touches fall through to views behind it.
                return false;
            }
            else
            {
                return super.dispatchTouchEvent(ev);
            }
        }
        else
        {
            // With areas active, only down and up events are considered. Move and cancel events
            // are refused, so the page never sees drags or scrolls.
            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_DOWN)
            {
                Logger.logInfoWithTag(TAG, String.format("dispatchTouchEvent, %d, %d, %d, %d", this.posId, this.wvId, ev.getAction(), ev.getEventTime()));

                float x = ev.getX();
                float y = ev.getY();
                String posKey = null;
                Logger.logInfoWithTag(TAG, String.format("inBlockList start, %d, %d", this.posId, this.wvId));
                // The block list is checked first, so a point inside both a block-list rectangle
                // and a named area is tagged "blockList". Example: a block-list rectangle
                // (0,0)-(100,100) and an area "btn" at (50,50)-(200,200). A touch at (60,60) gets
                // "blockList", one at (150,150) gets "btn", and one at (300,300) matches nothing
                // and is refused.
                if (this.blockList != null && !this.blockList.isEmpty())
                {
                    for (TouchArea area : this.blockList)
                    {
                        if (area.contains(x, y))
                        {
                            posKey = "blockList";
                            break;
                        }
                    }
                    if (posKey == null)
                    {
                        Logger.logInfoWithTag(TAG, String.format("inBlockList end, size=%d, %d, %d", this.blockList.size(), this.posId, this.wvId));
                    }
                }
                else
                {
                    Logger.logInfoWithTag(TAG, String.format("inBlockList end, size=0, %d, %d", this.posId, this.wvId));
                }
                if (posKey == null)
                {
                    // When named areas overlap, the map's iteration order decides which key wins.
                    if (this.areas != null && !this.areas.isEmpty())
                    {
                        for (Map.Entry<String, TouchArea> entry : this.areas.entrySet())
                        {
                            if (entry.getValue().contains(x, y))
                            {
                                posKey = entry.getKey();
                                break;
                            }
                        }
                    }
                }
                if (posKey != null)
                {
                    // The listener fires on the up event only, so one tap reports once even though
                    // its down event also passes through.
                    if (ev.getAction() == MotionEvent.ACTION_UP)
                    {
                        Logger.logInfoWithTag(TAG, String.format("dispatchTouchEven, intercept success, posKey: %s, %d, %d, %d, %d", posKey, ev.getAction(), this.posId, this.wvId, ev.getEventTime()));
                        if (this.touchListener != null)
                        {
                            this.touchListener.onAreaTouched(posKey, ev.getX(), ev.getY());
                        }
                    }
                    // Matched events of both kinds still reach the page, so the web content sees
                    // the tap as well.
                    boolean result = super.dispatchTouchEvent(ev);
                    Logger.logInfoWithTag(TAG, String.format("intercept success, %d, %d, %d, %d, %b", ev.getAction(), this.posId, this.wvId, ev.getEventTime(), result));
                    return result;
                }
                else
                {
                    // Unmatched down or up events are refused, which lets views underneath handle
                    // them.
                    return false;
                }
            }
            else
            {
                return false;
            }
        }
    }
}
