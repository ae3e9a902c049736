/*
 * Options for a date-time picker: one flag for each field to show, from year down to second, plus
 * an optional start, end and initially selected time.
 */
package com.elretia.mynativeimpl.bean;

/**
 * 日期时间选择器参数，时间为秒
 */
public class DateTimeSelectorRequest {
    /**
     * All show flags are primitives and default to false when a field is absent.
     */
    private boolean showYear;
    private boolean showMonth;
    private boolean showDay;
    private boolean showHour;
    private boolean showMinutes;
    private boolean showSecond;
    /**
     * Boxed Longs, unlike the flags, so a missing bound or initial value stays null and can be
     * told apart from 0. These values are seconds, so multiply by 1000 before building a
     * java.util.Date.
     */
    private Long startTime;
    private Long endTime;
    private Long selectTime;

    public boolean isShowYear() {
        return showYear;
    }

    public void setShowYear(boolean showYear) {
        this.showYear = showYear;
    }

    public boolean isShowMonth() {
        return showMonth;
    }

    public void setShowMonth(boolean showMonth) {
        this.showMonth = showMonth;
    }

    public boolean isShowDay() {
        return showDay;
    }

    public void setShowDay(boolean showDay) {
        this.showDay = showDay;
    }

    public boolean isShowHour() {
        return showHour;
    }

    public void setShowHour(boolean showHour) {
        this.showHour = showHour;
    }

    public boolean isShowMinutes() {
        return showMinutes;
    }

    public void setShowMinutes(boolean showMinutes) {
        this.showMinutes = showMinutes;
    }

    public boolean isShowSecond() {
        return showSecond;
    }

    public void setShowSecond(boolean showSecond) {
        this.showSecond = showSecond;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public Long getSelectTime() {
        return selectTime;
    }

    public void setSelectTime(Long selectTime) {
        this.selectTime = selectTime;
    }
}
