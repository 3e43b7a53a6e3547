/*
 * Registers each new instance with the shared ads handle manager as an ad event callback. Both
 * callbacks ignore their events unless a subclass overrides them.
 */
package app.webview3;

import com.talrinix.sdk.ads.AdsHandleManager;

import ads.btiming.sdk.adapter.AdEventCallback;

public class AdsEventListener implements AdEventCallback {
    public AdsEventListener() {
        // 注册事件监听
        AdsHandleManager.INSTANCE.addListener(this);
    }

    @Override
    public void onJsonEvent(String event) {

    }

    @Override
    public void onEvent(String event, String data) {

    }
}
