/*
 * Holds crop and rotate settings for an image edit and sends them, with a path or a Bitmap, to an
 * EditImageCallback. The setters chain by returning this. Each edit call passes the config object
 * itself to the callback and does nothing when no callback has been set.
 */
package cn.com.britevel.rabimagebaselib.imageconfig;

import android.graphics.Bitmap;

import cn.com.britevel.rabimagebaselib.icallback.EditImageCallback;
import cn.com.britevel.rabimagebaselib.icallback.ResultBitmapCallback;

/**
 * 图片编辑配置
 */
public class ImageEditConfig {

    /**
     * Set by the constructor or once by setEditImageCallback; null after the no-argument
     * constructor.
     */
    private EditImageCallback mEditImageCallback;
    /**
     * 以下配置为默认配置
     */
    private boolean rotate = true;
    /**
     * Together with the fields below, the defaults are: crop on, square cut, original off, a crop
     * size of 800 by 800 and an aspect of 1 to 1.
     */
    private boolean tailor = true;
    private CutType cutType = CutType.SQUARE;
    private boolean isOriginal = false;
    private int tailorWidth = 800;
    private int tailorHeight = 800;
    private int aspect_x = 1;
    private int aspect_y = 1;
    public enum CutType {
        ROUND, SQUARE
    }

    public ImageEditConfig() {}

    public ImageEditConfig(EditImageCallback editImageCallback) {
        this.mEditImageCallback = editImageCallback;
    }

    public EditImageCallback getEditImageCallback() {
        return mEditImageCallback;
    }

    /**
     * Only takes effect while no callback is set. The first non-null callback wins, and later
     * calls, including ones passing null, change nothing.
     */
    public ImageEditConfig setEditImageCallback(EditImageCallback editImageCallback) {

        if (mEditImageCallback == null) {
            this.mEditImageCallback = editImageCallback;
        }
        return this;
    }

    public boolean isRotate() {
        return rotate;
    }

    public ImageEditConfig setRotate(boolean rotate) {
        this.rotate = rotate;
        return this;
    }

    public boolean isTailor() {
        return tailor;
    }

    public ImageEditConfig setTailor(boolean tailor) {
        this.tailor = tailor;
        return this;
    }

    public CutType getCutType() {
        return cutType;
    }

    public ImageEditConfig setCutType(CutType cutType) {
        this.cutType = cutType;
        return this;
    }

    public boolean isOriginal() {
        return isOriginal;
    }

    public ImageEditConfig setOriginal(boolean original) {
        isOriginal = original;
        return this;
    }

    public int getTailorWidth() {
        return tailorWidth;
    }

    /**
     * Width, height and aspect values are stored without range checks, so zero or negative numbers
     * pass through to the callback.
     */
    public ImageEditConfig setTailorWidth(int tailorWidth) {
        this.tailorWidth = tailorWidth;
        return this;
    }

    public int getTailorHeight() {
        return tailorHeight;
    }

    public ImageEditConfig setTailorHeight(int tailorHeight) {
        this.tailorHeight = tailorHeight;
        return this;
    }

    public int getAspect_x() {
        return aspect_x;
    }

    public ImageEditConfig setAspect_x(int aspect_x) {
        this.aspect_x = aspect_x;
        return this;
    }

    public int getAspect_y() {
        return aspect_y;
    }

    public ImageEditConfig setAspect_y(int aspect_y) {
        this.aspect_y = aspect_y;
        return this;
    }

    /**
     * Skips silently when no callback is set, so the ResultBitmapCallback then receives neither a
     * Bitmap nor an exception.
     */
    public void edit(String imagePath, ResultBitmapCallback callback) {
        if (mEditImageCallback != null) {
            mEditImageCallback.editImage(imagePath, this, callback);
        }
    }
    public void edit(Bitmap bitmap, ResultBitmapCallback callback) {
        if (mEditImageCallback != null) {
            mEditImageCallback.editImage(bitmap, this, callback);
        }
    }
}
