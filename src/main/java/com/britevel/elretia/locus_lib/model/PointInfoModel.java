/*
 * A bean with location, speed and time all held as text. No unit, format or parsing is enforced
 * here, and every field is null until set.
 */
package com.britevel.elretia.locus_lib.model;

/**
 * 轨迹点
 */
public class PointInfoModel {
    private String location;
    private String speed;
    private String time;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
