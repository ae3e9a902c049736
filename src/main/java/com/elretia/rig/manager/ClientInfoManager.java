/*
 * Lazily caches two client details in a process-wide singleton. The app's version code is read
 * from the package manager, and the device model is returned URL-encoded as UTF-8.
 */
package com.elretia.rig.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import java.net.URLEncoder;

public class ClientInfoManager {
    /**
     * Stays -1 until a lookup succeeds, so a failed lookup is retried on the next call.
     */
    private int mVersionCode = -1;
    private String mDeviceModel;

    private ClientInfoManager() {
    }

    private static class SingletonHolder {
        private static ClientInfoManager sInstance = new ClientInfoManager();
    }

    public static ClientInfoManager getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * If encoding throws, the input is returned unchanged.
     */
    private String urlEncode(String text) {
        try {
            text = URLEncoder.encode(text, "utf-8");
        } catch (Exception ex) {

        }
        return text;
    }

    public int getVersionCode(Context context) {
        if (mVersionCode > 0) return mVersionCode;
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            mVersionCode = packageInfo.versionCode;
        } catch (Exception ex) {

        }
        return mVersionCode;
    }

    public String getDeModel() {
        if (TextUtils.isEmpty(mDeviceModel)) {
            mDeviceModel = Build.MODEL;
        }
        return urlEncode(mDeviceModel);
    }
}
