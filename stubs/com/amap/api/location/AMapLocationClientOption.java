/*
 * Stand-in for AMap location, which needs a device: the location options (not used by the stand-in).
 */
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    public enum AMapLocationPurpose { SignIn, Transport, Sport }


    /**
     * Every setter returns this and stores nothing; the SDK keeps each option.
     */
    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) { return this; }
    public AMapLocationClientOption setLocationPurpose(AMapLocationPurpose purpose) { return this; }
    public AMapLocationClientOption setInterval(long interval) { return this; }
    public AMapLocationClientOption setNeedAddress(boolean needAddress) { return this; }
    public AMapLocationClientOption setLocationCacheEnable(boolean enable) { return this; }
    public AMapLocationClientOption setHttpTimeOut(long timeout) { return this; }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) { return this; }

}
