/*
 * Holds the attribute block that travels beside the payload of a request envelope: thirteen string
 * fields, each tied by fastjson's @JSONField to a JSON key spelled exactly like the field,
 * underscores and capitals included. NetWorkRequestBaseModel carries one instance under API_ATTRS.
 * BaseStsRequestModel builds that instance in prepareParameter with the no-argument constructor
 * and sets nothing, so in the shown flow every field is still null when the envelope is written.
 * fastjson leaves null properties out by default, so such an instance serializes as an empty
 * object.
 */
package com.britevel.elretia.locus_lib.abandoned;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class NetWorkAPIBaseModel implements Serializable {

    /**
     * Fixed so that Java serialization keeps treating stored instances as compatible across
     * rebuilds; change it only when the field set changes in an incompatible way.
     */
    private static final long serialVersionUID = 3883771692152895805L;

    /**
     * 接口ID
     */
    @JSONField(name = "Api_ID")
    private String Api_ID;

    /**
     * 接口版本
     */
    @JSONField(name = "Api_Version")
    private String Api_Version;

    /**
     * App ID
     */
    @JSONField(name = "App_ID")
    private String App_ID;

    /**
     * App 子编号
     */
    @JSONField(name = "App_Sub_ID")
    private String App_Sub_ID;

    /**
     * App Token
     */
    @JSONField(name = "App_Token")
    private String App_Token;

    /**
     * App 版本
     */
    @JSONField(name = "App_Version")
    private String App_Version;

    /**
     * Divice ID
     */
    @JSONField(name = "Divice_ID")
    private String Divice_ID;

    /**
     * Divice Version
     */
    @JSONField(name = "Divice_Version")
    private String Divice_Version;

    /**
     * OS 版本
     */
    @JSONField(name = "OS_Version")
    private String OS_Version;

    /**
     * Partner ID
     */
    @JSONField(name = "Partner_ID")
    private String Partner_ID;

    /**
     * 数据签名
     */
    @JSONField(name = "Sign")
    private String Sign;

    /**
     * 时间戳
     */
    @JSONField(name = "Time_Stamp")
    private String Time_Stamp;

    /**
     * 用户 Token
     */
    @JSONField(name = "User_Token")
    private String User_Token;

    public String getApi_ID() {
        return Api_ID;
    }

    public void setApi_ID(String api_ID) {
        Api_ID = api_ID;
    }

    public String getApi_Version() {
        return Api_Version;
    }

    public void setApi_Version(String api_Version) {
        Api_Version = api_Version;
    }

    public String getApp_ID() {
        return App_ID;
    }

    public void setApp_ID(String app_ID) {
        App_ID = app_ID;
    }

    public String getApp_Sub_ID() {
        return App_Sub_ID;
    }

    public void setApp_Sub_ID(String app_Sub_ID) {
        App_Sub_ID = app_Sub_ID;
    }

    public String getApp_Token() {
        return App_Token;
    }

    public void setApp_Token(String app_Token) {
        App_Token = app_Token;
    }

    public String getApp_Version() {
        return App_Version;
    }

    public void setApp_Version(String app_Version) {
        App_Version = app_Version;
    }

    public String getDivice_ID() {
        return Divice_ID;
    }

    public void setDivice_ID(String divice_ID) {
        Divice_ID = divice_ID;
    }

    public String getDivice_Version() {
        return Divice_Version;
    }

    public void setDivice_Version(String divice_Version) {
        Divice_Version = divice_Version;
    }

    public String getOS_Version() {
        return OS_Version;
    }

    /**
     * Unlike the other setters, the parameter here has the field's exact name and shadows it, so
     * the assignment needs this. to reach the field.
     */
    public void setOS_Version(String OS_Version) {
        this.OS_Version = OS_Version;
    }

    public String getPartner_ID() {
        return Partner_ID;
    }

    public void setPartner_ID(String partner_ID) {
        Partner_ID = partner_ID;
    }

    public String getSign() {
        return Sign;
    }

    public void setSign(String sign) {
        Sign = sign;
    }

    public String getTime_Stamp() {
        return Time_Stamp;
    }

    public void setTime_Stamp(String time_Stamp) {
        Time_Stamp = time_Stamp;
    }

    public String getUser_Token() {
        return User_Token;
    }

    public void setUser_Token(String user_Token) {
        User_Token = user_Token;
    }

    /**
     * Lists all thirteen fields in declaration order, each wrapped in single quotes; a field never
     * set shows as the text null, e.g. Api_ID='null', which is what an instance fresh from
     * prepareParameter prints for every field.
     */
    @Override
    public String toString() {
        return "NetWorkAPIBaseModel{" +
                "Api_ID='" + Api_ID + '\'' +
                ", Api_Version='" + Api_Version + '\'' +
                ", App_ID='" + App_ID + '\'' +
                ", App_Sub_ID='" + App_Sub_ID + '\'' +
                ", App_Token='" + App_Token + '\'' +
                ", App_Version='" + App_Version + '\'' +
                ", Divice_ID='" + Divice_ID + '\'' +
                ", Divice_Version='" + Divice_Version + '\'' +
                ", OS_Version='" + OS_Version + '\'' +
                ", Partner_ID='" + Partner_ID + '\'' +
                ", Sign='" + Sign + '\'' +
                ", Time_Stamp='" + Time_Stamp + '\'' +
                ", User_Token='" + User_Token + '\'' +
                '}';
    }
}
