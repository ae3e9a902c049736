/*
 * Returns one device id per install. It is cached in a static field, otherwise read through
 * KeyValuePairUtil, otherwise generated and saved. The method is synchronized, so two first
 * callers cannot create different ids.
 */
package com.elretia.rig.util;

import java.util.UUID;

/**
 * Description：设备 id，首次生成后存于键值对 device_id（退出登录时保留）
 */
public class DeviceIdUtil {
    private static final String KEY_DEVICE_ID = "device_id";
    private static String deviceId;

    public static synchronized String getDeviceId() {
        if (deviceId == null) {
            deviceId = KeyValuePairUtil.getString(KEY_DEVICE_ID, null);
            if (deviceId == null) {
                // 不含 "_"：崩溃日志文件名按 "_" 拆分
                deviceId = UUID.randomUUID().toString().replace("-", "");
                KeyValuePairUtil.putString(KEY_DEVICE_ID, deviceId);
            }
        }
        return deviceId;
    }
}
