/*
 * Static accessors that return the device model and the Android SDK level, both read from Build.
 */
package cn.com.britevel.commonlib.utils;

import android.os.Build;

/**
 * 设备信息
 */
public class DeviceUtils {
    public static String getModel() {
        return Build.MODEL;
    }

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }
}
