/*
 * Describes how images are previewed (full screen, selectable, editable, a watermark JSON object
 * and click listeners) and starts a preview through a PreviewImageCallback. The nested select and
 * edit configs are created lazily on first get and then reused. Each preview overload forwards
 * this object and its arguments to the matching PreviewImageCallback method, and does nothing when
 * no callback was set.
 */
package cn.com.britevel.rabimagebaselib.imageconfig;

import android.graphics.Bitmap;

import cn.com.britevel.rabimagebaselib.RABImage;
import cn.com.britevel.rabimagebaselib.icallback.OnImageClickListener;
import cn.com.britevel.rabimagebaselib.icallback.OnImageLongClickListener;
import cn.com.britevel.rabimagebaselib.icallback.PreviewImageCallback;
import cn.com.britevel.rabimagebaselib.icallback.ResultListRABImageCallback;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 图片预览配置
 */
public class ImagePreviewConfig {
    /**
     * 预览类型
     */
    public enum PreviewType {
        PREVIEW, SELECT, EDIT
    }

    /**
     * 是否为全屏预览
     */
    private boolean isFullScreen = false;
    /**
     * 是否允许选择
     */
    private boolean isSelectAble = false;
    /**
     * 是否允许编辑
     */
    private boolean isEditAble = false;
    /**
     * 编辑图片参数
     */
    private ImageEditConfig mEditConfig;

    /**
     * 选图的配置
     */
    private ImageSelectConfig mSelectConfig;
    /**
     * Held as the given fastjson JSONObject reference; its keys are not read here.
     */
    private JSONObject waterMark;
    /**
     * 当图片点击回调
     */
    private OnImageClickListener mOnImageClickListener;
    /**
     * 当图片长按回调
     */
    private OnImageLongClickListener mOnImageLongClickListener;


    /**
     * Set by the constructor or by the first setPreviewImageCallback; while it is null, every
     * preview call is ignored.
     */
    private PreviewImageCallback mPreviewImageCallback;


    public ImagePreviewConfig() {
    }

    public ImagePreviewConfig(PreviewImageCallback previewImageCallback) {
        this.mPreviewImageCallback = previewImageCallback;
    }


    public PreviewImageCallback getPreviewImageCallback() {
        return mPreviewImageCallback;
    }

    public ImagePreviewConfig setPreviewImageCallback(PreviewImageCallback previewImageCallback) {

        // First callback wins: once one is set, later calls are ignored, so a config built with a
        // callback cannot be redirected.
        if (mPreviewImageCallback == null) {
            this.mPreviewImageCallback = previewImageCallback;
        }
        return this;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }


    /**
     * These flags default to false: not full screen, not selectable and not editable.
     */
    public ImagePreviewConfig setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
        return this;
    }

    public boolean isSelectAble() {
        return isSelectAble;
    }

    public ImagePreviewConfig setSelectAble(boolean selectAble) {
        isSelectAble = selectAble;
        return this;
    }

    public boolean isEditAble() {
        return isEditAble;
    }

    public JSONObject getWaterMark() {
        return waterMark;
    }

    public ImagePreviewConfig setWaterMark(JSONObject waterMark) {
        this.waterMark = waterMark;
        return this;
    }

    public ImagePreviewConfig setEditAble(boolean editAble) {
        isEditAble = editAble;
        return this;
    }

    public OnImageClickListener getOnImageClickListener() {
        return mOnImageClickListener;
    }

    public ImagePreviewConfig setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.mOnImageClickListener = onImageClickListener;
        return this;
    }

    public OnImageLongClickListener getOnImageLongClickListener() {
        return mOnImageLongClickListener;
    }

    public ImagePreviewConfig setOnImageLongClickListener(OnImageLongClickListener onImageLongClickListener) {
        this.mOnImageLongClickListener = onImageLongClickListener;
        return this;
    }

    /**
     * 选取图片的配置，当图片处于可选择的状态下
     */
    public ImageSelectConfig getSelectConfig() {
        // Returns the same instance on later calls, so settings made on the returned object
        // persist. setSelectConfig replaces it, and passing null there makes the next get build a
        // fresh default.
        if (mSelectConfig == null) {
            mSelectConfig = new ImageSelectConfig();
        }
        return mSelectConfig;
    }

    public ImagePreviewConfig setSelectConfig(ImageSelectConfig selectConfig) {
        this.mSelectConfig = selectConfig;
        return this;
    }

    /**
     * 编辑图片配置，当图片处于可编辑的状态下
     */
    public ImageEditConfig getEditConfig() {
        // Same lazy pattern. The default ImageEditConfig has no EditImageCallback, so its edit
        // calls do nothing until one is set.
        if (mEditConfig == null) {
            mEditConfig = new ImageEditConfig();
        }
        return mEditConfig;
    }

    public ImagePreviewConfig setEditConfig(ImageEditConfig editConfig) {
        this.mEditConfig = editConfig;
        return this;
    }

    /**
     * This is the only overload whose result comes back: the callback gets the RABImage list and a
     * confirm flag. The position is passed through without being checked against the list size.
     */
    public void preview(List<RABImage> rabImages, int position, ResultListRABImageCallback callback) {
        if (mPreviewImageCallback != null) {
            mPreviewImageCallback.previewImage(rabImages, position, this, callback);
        }
    }

    /**
     * Takes no result callback, so nothing is returned to the caller.
     */
    public void preview(List<String> imagePaths, int position) {
        if (mPreviewImageCallback != null) {
            mPreviewImageCallback.previewImage(imagePaths, position, this);
        }
    }

    /**
     * Previews a single Bitmap, so no position applies.
     */
    public void preview(Bitmap bitmap) {
        if (mPreviewImageCallback != null) {
            mPreviewImageCallback.previewImage(bitmap, this);
        }
    }
}
