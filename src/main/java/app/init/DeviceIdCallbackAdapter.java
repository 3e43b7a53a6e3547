/*
 * Wraps a DeviceIdCallback where OaidHelper expects its own callback type, holding only the
 * wrapped callback.
 */
package app.init;

import app.timing.OaidHelper;

public class DeviceIdCallbackAdapter implements OaidHelper.OaidCallback {
    /**
    * 自定义的 onDeviceId(String deviceId) 回调
    */
    public DeviceIdCallback callback;
    public DeviceIdCallbackAdapter(DeviceIdCallback callback) {
        this.callback = callback;
    }
}
