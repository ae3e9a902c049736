/*
 * Carries the device details that one query returns: eleven values covering system, naming,
 * carrier, model, screen and brand. They are set all at once through the full constructor or one
 * by one through setters, and read back through getters. No value is checked or converted; each
 * getter returns the field as stored.
 */
package com.elretia.rig.bean.js;

/**
 * Description：查询设备信息响应结果
 */
public class GetDeviceInfoResponse {

    //系统
    private String systemName;
    //设备别名
    private String alisaDeviceName;
    //运营商名称
    private String carrierName;
    //明详设备名称
    private String userDeviceName;
    //设备名称
    private String deviceName;
    //设备型号
    private String deviceModel;
    //系统版本号
    private int systemVersion;
    //屏幕 ppl
    private int screenPPI;
    //屏幕宽
    private String screenWidth;
    //屏幕高
    private String screenHeight;
    //设备品牌
    private String brand;

    /**
     * Leaves every String field null and systemVersion and screenPPI at 0 until the setters fill
     * them.
     */
    public GetDeviceInfoResponse() {
    }

    /**
     * Assigns the eleven arguments by position, in field order. Most of them are Strings, so
     * swapping two at a call site still compiles and quietly stores values in the wrong fields.
     */
    public GetDeviceInfoResponse(String systemName, String alisaDeviceName, String carrierName
        , String userDeviceName, String deviceName, String deviceModel, int systemVersion
        , int screenPPI, String screenWidth, String screenHeight, String brand) {
        this.systemName = systemName;
        this.alisaDeviceName = alisaDeviceName;
        this.carrierName = carrierName;
        this.userDeviceName = userDeviceName;
        this.deviceName = deviceName;
        this.deviceModel = deviceModel;
        // The system version is kept as a whole number, so a dotted version text cannot be stored
        // here unless it is first reduced to an int.
        this.systemVersion = systemVersion;
        this.screenPPI = screenPPI;
        // Width and height are Strings while screenPPI is an int, so callers doing size arithmetic
        // must parse these two first.
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.brand = brand;
    }

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public String getAlisaDeviceName() {
        return alisaDeviceName;
    }

    public void setAlisaDeviceName(String alisaDeviceName) {
        this.alisaDeviceName = alisaDeviceName;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public String getUserDeviceName() {
        return userDeviceName;
    }

    public void setUserDeviceName(String userDeviceName) {
        this.userDeviceName = userDeviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public int getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(int systemVersion) {
        this.systemVersion = systemVersion;
    }

    public int getScreenPPI() {
        return screenPPI;
    }

    public void setScreenPPI(int screenPPI) {
        this.screenPPI = screenPPI;
    }

    public String getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(String screenWidth) {
        this.screenWidth = screenWidth;
    }

    public String getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(String screenHeight) {
        this.screenHeight = screenHeight;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }
}
