/*
 * Metadata sent with an uploaded log file. It records which app produced the log (package,
 * version, name), the system type and device id, the log type, when the log was created and which
 * user it belongs to. Every field is a plain mutable property with a null or 0 default, so a
 * sender must fill in each one it needs.
 */
package com.elretia.rig.bean.network;

/**
 * 上传日志文件的描述
 */
public class LogFileDesc {
    private String packageName;
    private String appVersion;
    private String appName;
    private String systemType;
    private String deviceId;
    private String logType;
    /**
     * Primitive long, so an unset value reads 0 rather than null; the unit is whatever the caller
     * writes.
     */
    private long logCreateTime;
    private String username;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getSystemType() {
        return systemType;
    }

    public void setSystemType(String systemType) {
        this.systemType = systemType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public long getLogCreateTime() {
        return logCreateTime;
    }

    public void setLogCreateTime(long logCreateTime) {
        this.logCreateTime = logCreateTime;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
