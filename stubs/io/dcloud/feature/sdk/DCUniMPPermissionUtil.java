/*
 * Stand-in for the DCloud uni-app mini program SDK (a host program, served by no reachable
 * registry): asks for runtime permissions from a mini program page.
 */
package io.dcloud.feature.sdk;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public class DCUniMPPermissionUtil {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
