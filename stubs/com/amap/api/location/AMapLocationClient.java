/*
 * Stand-in for AMap location, which needs a device: the device position is set with setDeviceLocation (a test, or the
 * start command from the system property rig.location = "latitude,longitude,address"); without
 * one every request fails with error 12. Each startLocation delivers one fix on the main thread.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static AMapLocation deviceLocation = fromProperty(System.getProperty("rig.location"));
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) throws Exception {
        if (context == null) {
            throw new Exception("context is null");
        }
    }

    public static void setDeviceLocation(AMapLocation location) {
        deviceLocation = location;
    }

    private static AMapLocation fromProperty(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        String[] parts = value.split(",", 3);
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(Double.parseDouble(parts[0].trim()));
        location.setLongitude(Double.parseDouble(parts[1].trim()));
        if (parts.length > 2) {
            location.setAddress(parts[2].trim());
        }
        return location;
    }

    /**
     * Options are ignored here, so each startLocation gives exactly one fix, while the SDK applies
     * them and repeats fixes at the interval unless once-location is set.
     */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        started = true;
        handler.post(() -> {
            if (!started || listener == null) {
                return;
            }
            AMapLocation fix;
            if (deviceLocation == null) {
                fix = new AMapLocation("none");
                fix.setErrorCode(12);
                fix.setErrorInfo("缺少定位权限或设备没有位置");
            } else {
                fix = new AMapLocation(deviceLocation);
                copyAddress(deviceLocation, fix);
                fix.setTime(System.currentTimeMillis());
            }
            listener.onLocationChanged(fix);
        });
    }

    private static void copyAddress(AMapLocation from, AMapLocation to) {
        to.setProvince(from.getProvince());
        to.setCity(from.getCity());
        to.setDistrict(from.getDistrict());
        to.setCityCode(from.getCityCode());
        to.setAdCode(from.getAdCode());
        to.setAddress(from.getAddress());
        to.setCountry(from.getCountry());
        to.setPoiName(from.getPoiName());
        to.setStreet(from.getStreet());
        to.setStreetNum(from.getStreetNum());
        to.setAoiName(from.getAoiName());
        to.setDescription(from.getDescription());
    }

    public void stopLocation() {
        started = false;
    }

    public void onDestroy() {
        started = false;
        listener = null;
    }
}
