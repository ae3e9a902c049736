/*
 * A plain bean for one position fix. Boxed types let every field be null when unknown. GCJ02_WGS84
 * fills only latitude and longitude and leaves speed, time and both ids null.
 */
package com.britevel.elretia.locus_lib.model;

/**
 * 一个定位点：纬度、经度、速度(m/s)、时间(ms)、来源与终端
 */
public class LatlngModel {
    /**
     * Unboxing a null latitude or longitude into a double, as GCJ02_WGS84 does, throws
     * NullPointerException.
     */
    private Double latitude;
    private Double longitude;
    private Float speed;
    private Long time;
    private String sourceId;
    private String terminalId;

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Float getSpeed() {
        return speed;
    }

    public void setSpeed(Float speed) {
        this.speed = speed;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }
}
