/*
 * Carries the inputs of a face comparison: a face image path, a face feature code, a float score
 * described as the comparison threshold, and a user account code. No constructor is declared, so
 * Java's implicit one leaves every string null and score at 0.0 until the setters fill them.
 */
package com.elretia.mynativeimpl.bean;

/**
 * @description: 人脸比对请求-实体
 */
public class FaceCompareRequest {

    /**
     * 人脸图片路径
     */
    private String faceImagePath;

    /**
     * 人脸特征码
     */
    private String faceFeatureCode;

    /**
     * 比对阈值
     */
    private float score;

    /**
     * 用户账号
     */
    private String userCode;

    public String getFaceImagePath() {
        return faceImagePath;
    }

    public void setFaceImagePath(String faceImagePath) {
        this.faceImagePath = faceImagePath;
    }

    public String getFaceFeatureCode() {
        return faceFeatureCode;
    }

    public void setFaceFeatureCode(String faceFeatureCode) {
        this.faceFeatureCode = faceFeatureCode;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }
}
