/*
 * Fluent album-selection settings: each setter returns this so calls can be chained. select passes
 * the finished config and a result callback to the SelectImageCallback given at construction, and
 * that callback does the actual picking. The preview config is created on first use and is always
 * linked back to this config.
 */
package cn.com.britevel.rabimagebaselib.imageconfig;

import cn.com.britevel.rabimagebaselib.icallback.ResultListPathCallback;
import cn.com.britevel.rabimagebaselib.icallback.SelectImageCallback;

/**
 * 相册选图配置：最多张数、单选、是否可预览，以及预览的配置
 */
public class ImageSelectConfig {
    /**
     * Integer.MAX_VALUE acts as no limit until setMaxSelectCount is called.
     */
    private int maxSelectCount = Integer.MAX_VALUE;
    private boolean isSingleSelect = false;
    private boolean isPreviewAble = true;
    private ImagePreviewConfig mImagePreviewConfig;
    private SelectImageCallback mSelectImageCallback;

    public ImageSelectConfig() {
    }

    public ImageSelectConfig(SelectImageCallback selectImageCallback) {
        this.mSelectImageCallback = selectImageCallback;
    }

    public int getMaxSelectCount() {
        return maxSelectCount;
    }

    public ImageSelectConfig setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
        return this;
    }

    public boolean isSingleSelect() {
        return isSingleSelect;
    }

    public ImageSelectConfig setSingleSelect(boolean singleSelect) {
        isSingleSelect = singleSelect;
        return this;
    }

    public boolean isPreviewAble() {
        return isPreviewAble;
    }

    public ImageSelectConfig setPreviewAble(boolean previewAble) {
        isPreviewAble = previewAble;
        return this;
    }

    /**
     * 预览配置，没有时创建；它的选图配置就是本配置
     */
    public ImagePreviewConfig getImagePreviewConfig() {
        if (mImagePreviewConfig == null) {
            mImagePreviewConfig = new ImagePreviewConfig();
        }
        // This link is set on every call, not only on creation, so a preview config supplied
        // through the setter also points back here.
        mImagePreviewConfig.setSelectConfig(this);
        return mImagePreviewConfig;
    }

    public ImageSelectConfig setImagePreviewConfig(ImagePreviewConfig imagePreviewConfig) {
        this.mImagePreviewConfig = imagePreviewConfig;
        return this;
    }

    public void select(ResultListPathCallback callback) {
        // With no callback, or with no selector from the constructor, nothing happens and no
        // result is ever reported.
        if (callback != null && mSelectImageCallback != null) {
            mSelectImageCallback.selectAlbum(this, callback);
        }
    }
}
