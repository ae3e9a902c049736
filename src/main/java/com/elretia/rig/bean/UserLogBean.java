/*
 * Plain mutable holder of a device model and an OS version string, both null until set, attached
 * as extra log parameters.
 */
package com.elretia.rig.bean;

/**
 * 日志扩展参数：设备型号与系统版本
 */
public class UserLogBean {
    private String model;
    private String osVersion;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
}
