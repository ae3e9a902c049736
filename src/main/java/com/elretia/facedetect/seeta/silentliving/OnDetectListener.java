/*
 * Receives a captured face's image path and feature code, or a cancellation.
 */
package com.elretia.facedetect.seeta.silentliving;

/**
 * 人脸采集结果：头像图片路径与特征码，或取消
 */
public interface OnDetectListener {
    void onDetect(String faceImagePath, String faceFeatureCode);

    void onCancel();
}
