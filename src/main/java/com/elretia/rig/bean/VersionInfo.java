/*
 * Mutable description of one app release: display name, numeric version code, a force-update flag,
 * description text, download url, file name and package name. Every field is filled through
 * setters and holds the Java default, null or 0, until then.
 */
package com.elretia.rig.bean;

/**
 * 应用版本信息
 */
public class VersionInfo {
    private String versionName;
    private int versionCode;
    /**
     * Kept as an int rather than a boolean, so an unset object reads 0 and callers decide which
     * numbers mean a forced update.
     */
    private int isForceUpdate;
    private String appDesc;
    private String url;
    private String appFileName;
    private String packageName;

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getIsForceUpdate() {
        return isForceUpdate;
    }

    public void setIsForceUpdate(int isForceUpdate) {
        this.isForceUpdate = isForceUpdate;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public void setAppDesc(String appDesc) {
        this.appDesc = appDesc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAppFileName() {
        return appFileName;
    }

    public void setAppFileName(String appFileName) {
        this.appFileName = appFileName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
