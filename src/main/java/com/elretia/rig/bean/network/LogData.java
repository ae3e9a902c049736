/*
 * Holds one log record for upload: the app base and app version that produced it, the user and
 * device, the log type and text, a creation time and an extra JSON string. A record is built
 * either with the twelve-argument constructor or with the empty one plus setters. Nothing is
 * checked on the way in.
 */
package com.elretia.rig.bean.network;

/**
 * Description：上传到服务器日志结构
 */
public class LogData {

    /**
     * System type constants are lower case and source type constants are upper case. String.equals
     * is case-sensitive, so compare stored values against these constants rather than retyped
     * literals.
     */
    public static final String SYSTEM_TYPE_ANDROID = "android";
    public static final String SYSTEM_TYPE_IOS = "ios";
    /**
     * Neither setSourceType nor setSystemType limits input to these constants; any String,
     * including null, is stored unchanged.
     */
    public static final String SOURCE_TYPE_NATIVE = "NATIVE";
    public static final String SOURCE_TYPE_MINI = "MINI";

    /**
     * UniApp基座id
     */
    private String mobileAppId;

    /**
     * UniApp基座名称
     */
    private String mobileAppName;

    /**
     * 日志来源类型
     * NATIVE：原生
     * MINI：小程序
     */
    private String sourceType;

    /**
     * 用户账号
     */
    private String userCode;

    /**
     * 手机系统类型
     * android:安卓
     * ios：apple
     */
    private String systemType;

    /**
     * 基座版本号
     */
    private String baseVersion;

    /**
     * App版本号
     */
    private String appVersion;

    /**
     * 手机设备标识
     */
    private String deviceId;

    /**
     * 日志级别或者类型
     */
    private String logType;

    /**
     * 日志详情
     */
    private String logContent;

    /**
     * 日志时间
     */
    private long logCreateTime;

    /**
     * 附加参数json
     */
    private String extendParamJson;

    /**
     * Leaves all Strings null and logCreateTime at 0 until setters are called.
     */
    public LogData() {
    }

    /**
     * Arguments map by position onto the fields in declaration order. Ten of the twelve are
     * Strings, so a swapped pair such as appVersion and baseVersion compiles and goes unnoticed.
     */
    public LogData(String mobileAppId, String mobileAppName, String sourceType
            , String userCode, String systemType, String baseVersion, String appVersion
            , String deviceId, String logType, String logContent, long logCreateTime, String extendParamJson) {
        this.mobileAppId = mobileAppId;
        this.mobileAppName = mobileAppName;
        this.sourceType = sourceType;
        this.userCode = userCode;
        this.systemType = systemType;
        this.baseVersion = baseVersion;
        this.appVersion = appVersion;
        this.deviceId = deviceId;
        this.logType = logType;
        this.logContent = logContent;
        // logCreateTime is a long stored exactly as passed. The class does not fix its unit, so
        // the code that writes it and the code that reads it must agree on one.
        this.logCreateTime = logCreateTime;
        // extendParamJson is plain text here; it is neither parsed nor checked to be valid JSON.
        this.extendParamJson = extendParamJson;
    }

    public String getMobileAppId() {
        return mobileAppId;
    }

    public void setMobileAppId(String mobileAppId) {
        this.mobileAppId = mobileAppId;
    }

    public String getMobileAppName() {
        return mobileAppName;
    }

    public void setMobileAppName(String mobileAppName) {
        this.mobileAppName = mobileAppName;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getSystemType() {
        return systemType;
    }

    public void setSystemType(String systemType) {
        this.systemType = systemType;
    }

    public String getBaseVersion() {
        return baseVersion;
    }

    public void setBaseVersion(String baseVersion) {
        this.baseVersion = baseVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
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

    public String getLogContent() {
        return logContent;
    }

    public void setLogContent(String logContent) {
        this.logContent = logContent;
    }

    public long getLogCreateTime() {
        return logCreateTime;
    }

    public void setLogCreateTime(long logCreateTime) {
        this.logCreateTime = logCreateTime;
    }

    public String getExtendParamJson() {
        return extendParamJson;
    }

    public void setExtendParamJson(String extendParamJson) {
        this.extendParamJson = extendParamJson;
    }
}
