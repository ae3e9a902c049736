/*
 * Receives a face-comparison result, or notice that the comparison was cancelled.
 */
package com.elretia.facedetect.seeta.silentliving;

/**
 * 人脸比对结果：similar 为 1（通过）或 0（未通过），或取消
 */
public interface OnCompareListener {
    void onCompare(float similar);

    void onCancel();
}
