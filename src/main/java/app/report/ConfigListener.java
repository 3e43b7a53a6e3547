/*
 * Callback contract that receives parsed ConfigData on success or an error message on failure.
 */
package app.report;

import app.config.model.ConfigData;

// 请求广告配置回调
public interface ConfigListener {
    void onConfigReceived(ConfigData config);

    void onConfigError(String err);
}
