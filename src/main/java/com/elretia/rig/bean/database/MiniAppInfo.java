/*
 * Entity describing a mini app known to the client. It records the app's identity (appId, name,
 * code, type), where its package comes from (file name and download url), which version it is
 * (version id and number), an icon, an isNormal flag, an Android package name, a url and an extra
 * arg0 string. Everything is mutable, set through setters, and null or 0 until set.
 */
package com.elretia.rig.bean.database;

/**
 * Entity of table MINI_APP_INFO; its DAO is MiniAppInfoDao.
 */
public class MiniAppInfo {
    /**
     * Boxed Long, so an entity not yet stored can hold a null id.
     */
    private Long id;
    private String appId;
    private String appName;
    private String appCode;
    /**
     * An int code that reads 0 when unset; this class attaches no meaning to any value.
     */
    private int appType;
    private String fileName;
    private String downloadUrl;
    /**
     * Both versionId and versionNumber are strings, so comparing versions here is textual unless a
     * caller parses them.
     */
    private String versionId;
    private String versionNumber;
    private String icon;
    /**
     * Also an int, with 0 when unset; any reader must decide which values count as normal.
     */
    private int isNormal;
    private String packageName;
    private String url;
    private String arg0;

    public MiniAppInfo() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getIsNormal() {
        return isNormal;
    }

    public void setIsNormal(int isNormal) {
        this.isNormal = isNormal;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getArg0() {
        return arg0;
    }

    public void setArg0(String arg0) {
        this.arg0 = arg0;
    }
}
