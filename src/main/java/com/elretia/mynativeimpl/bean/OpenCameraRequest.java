/*
 * Describes how a camera screen is to be opened: the maximum photo count, a list of photo paths to
 * preview, and an int named changeRealTime. The setter stores the given list and the getter
 * returns that same reference, so changes made through either side are seen by the other.
 */
package com.elretia.mynativeimpl.bean;

import java.util.List;

public class OpenCameraRequest {

    /**
     * 最大照片张数
     */
    private int maxPhotoCount;

    private List<String> previewPhotoPathList;

    private int changeRealTime;

    public int getMaxPhotoCount() {
        return maxPhotoCount;
    }

    public void setMaxPhotoCount(int maxPhotoCount) {
        this.maxPhotoCount = maxPhotoCount;
    }

    public List<String> getPreviewPhotoPathList() {
        return previewPhotoPathList;
    }

    public void setPreviewPhotoPathList(List<String> previewPhotoPathList) {
        this.previewPhotoPathList = previewPhotoPathList;
    }

    public int getChangeRealTime() {
        return changeRealTime;
    }

    public void setChangeRealTime(int changeRealTime) {
        this.changeRealTime = changeRealTime;
    }
}
