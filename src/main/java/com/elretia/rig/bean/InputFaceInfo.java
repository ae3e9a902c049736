/*
 * Records where a captured face image is stored and when it was last compared.
 */
package com.elretia.rig.bean;

public class InputFaceInfo {

    private String facePath;

    /**
     * Boxed Long, so it stays null until set; callers that unbox it must check for null first.
     */
    private Long lastFaceCompareTime;

    public String getFacePath() {
        return facePath;
    }

    public void setFacePath(String facePath) {
        this.facePath = facePath;
    }

    public Long getLastFaceCompareTime() {
        return lastFaceCompareTime;
    }

    public void setLastFaceCompareTime(Long lastFaceCompareTime) {
        this.lastFaceCompareTime = lastFaceCompareTime;
    }
}
