/*
 * Entity for one recorded mini-app behaviour: which user and mini app it concerns, the token
 * client id, a behaviour type string, when it happened and a derived day number. The day follows
 * timeStamp through setTimeStamp, so rows stamped within the same day share a day value.
 */
package com.elretia.rig.bean.database;

/**
 * Entity of table MINI_APP_BEHAVIOR_LOG; its DAO is MiniAppBehaviorLogDao.
 */
public class MiniAppBehaviorLog {
    private Long id;
    private String username;
    private String miniAppId;
    private String miniAppTokenClientId;
    private String behaviorType;
    private long timeStamp;
    private long day;

    public MiniAppBehaviorLog() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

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

    public String getMiniAppTokenClientId() {
        return miniAppTokenClientId;
    }

    public void setMiniAppTokenClientId(String miniAppTokenClientId) {
        this.miniAppTokenClientId = miniAppTokenClientId;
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

    /** Also sets the day (seconds / 86400) that the behaviour counts group by. */
    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
        // Integer division truncates: 100000 gives day 1 and 172800 gives day 2, while a
        // millisecond value would give a day about 1000 times too large.
        this.day = timeStamp / 86400;
    }

    public long getDay() {
        return day;
    }

    /**
     * Writes day without touching timeStamp, so a later setTimeStamp call overwrites it and an
     * earlier one is replaced by it.
     */
    public void setDay(long day) {
        this.day = day;
    }
}
