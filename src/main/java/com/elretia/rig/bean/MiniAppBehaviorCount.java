/*
 * One counter record: how many times a behaviour type occurred for one user in one mini program,
 * at a given timestamp.
 */
package com.elretia.rig.bean;

/**
 * 按天、用户统计的小程序行为数目
 */
public class MiniAppBehaviorCount {
    private String username;
    private String miniAppId;
    private String behaviorType;
    /**
     * timeStamp and number are primitives defaulting to 0, so a fresh object holds zeros rather
     * than nulls.
     */
    private long timeStamp;
    private long number;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMiniAppId() {
        return miniAppId;
    }

    public void setMiniAppId(String miniAppId) {
        this.miniAppId = miniAppId;
    }

    public String getBehaviorType() {
        return behaviorType;
    }

    public void setBehaviorType(String behaviorType) {
        this.behaviorType = behaviorType;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getNumber() {
        return number;
    }

    public void setNumber(long number) {
        this.number = number;
    }
}
