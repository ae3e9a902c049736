/*
 * Static wrappers around one private SharedPreferences file. The file is fetched from the
 * application singleton on every call, so none of these methods work before
 * BaseApplication.onCreate has set that instance.
 */
package com.elretia.facedetect.face.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.elretia.rig.base.BaseApplication;

/**
 * Description：SharedPreferences 存储：登录异常日志、权限弹窗记录、隐私协议状态
 */
public class PreferenceUtil {
    private static final String NAME = "face_detect_preference";
    private static final String KEY_LOG_INFO = "log_info";
    private static final String KEY_PERMISSION_INFO = "permission_info";
    private static final String KEY_AGREEMENT_STATUS = "agreement_status";

    private static SharedPreferences preferences() {
        return BaseApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getLogInfo() {
        // A missing key reads as an empty string.
        return preferences().getString(KEY_LOG_INFO, "");
    }

    public static void setLogInfo(String logInfo) {
        // apply writes to disk in the background, but the next read in this process already sees
        // the new value.
        preferences().edit().putString(KEY_LOG_INFO, logInfo).apply();
    }

    public static void clearLogInfo() {
        preferences().edit().remove(KEY_LOG_INFO).apply();
    }

    public static String getPermissionInfo() {
        return preferences().getString(KEY_PERMISSION_INFO, "");
    }

    /**
     * 追加记录，读取方以 contains 判断某一弹窗出现过几次
     */
    public static void setPermissionInfo(String permissionInfo) {
        // Read-then-append: each call adds to the stored text, so storing "A" and then "B" leaves
        // "AB". No method here clears this key.
        preferences().edit().putString(KEY_PERMISSION_INFO, getPermissionInfo() + permissionInfo).apply();
    }

    public static String getAgreementStatus() {
        return preferences().getString(KEY_AGREEMENT_STATUS, "");
    }

    public static void setAgreementStatus(String status) {
        preferences().edit().putString(KEY_AGREEMENT_STATUS, status).apply();
    }
}
