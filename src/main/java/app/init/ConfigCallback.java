package app.init;

import com.talrinix.sdk.core.init.BTConfigRequest;

/**
 * 配置请求的回调
 */
    public final class ConfigCallback implements BTConfigRequest.Callback {
    }
