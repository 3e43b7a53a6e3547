/*
 * Delivers a device id; InitManager treats an empty value as a failed lookup.
 */
package app.init;

/**
 * 获取设备ID的回调
 */
public interface DeviceIdCallback {
    void onDeviceId(String deviceId);
}
