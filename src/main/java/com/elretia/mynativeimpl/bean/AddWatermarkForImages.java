/*
 * Holds the inputs for drawing watermark text onto an existing image: the source image path, the
 * text, the name for the new image and whether the source image is removed afterwards. It is a
 * plain mutable bean that can be filled field by field through the setters or all at once through
 * the four-argument constructor.
 */
package com.elretia.mynativeimpl.bean;

/**
 * @description: 给图片添加水印请求-实体
 */
public class AddWatermarkForImages {

    /**
     * 原先图片路径
     */
    private String oldImagePath;

    /**
     * 水印文本
     */
    private String watermarkText;

    /**
     * 新的图片名称
     */
    private String newImageName;
    /**
     * 是否删除原先旧图片
     */
    private boolean deleteOldImage;

    /**
     * Leaves the three strings null and deleteOldImage false until the setters are called.
     */
    public AddWatermarkForImages() {
    }

    public AddWatermarkForImages(String oldImagePath, String watermarkText, String newImageName, boolean deleteOldImage) {
        this.oldImagePath = oldImagePath;
        this.watermarkText = watermarkText;
        this.newImageName = newImageName;
        this.deleteOldImage = deleteOldImage;
    }

    public String getOldImagePath() {
        return oldImagePath;
    }

    public void setOldImagePath(String oldImagePath) {
        this.oldImagePath = oldImagePath;
    }

    public String getWatermarkText() {
        return watermarkText;
    }

    public void setWatermarkText(String watermarkText) {
        this.watermarkText = watermarkText;
    }

    public String getNewImageName() {
        return newImageName;
    }

    public void setNewImageName(String newImageName) {
        this.newImageName = newImageName;
    }

    public boolean isDeleteOldImage() {
        return deleteOldImage;
    }

    public void setDeleteOldImage(boolean deleteOldImage) {
        this.deleteOldImage = deleteOldImage;
    }
}
