/*
 * Performs an image edit from a file path or a Bitmap using the given ImageEditConfig, and
 * delivers the result to a ResultBitmapCallback.
 */
package cn.com.britevel.rabimagebaselib.icallback;

import android.graphics.Bitmap;

import cn.com.britevel.rabimagebaselib.imageconfig.ImageEditConfig;

/**
 * 编辑图片操作
 */
public interface EditImageCallback {
    void editImage(String imagePath, ImageEditConfig imageEditConfig, ResultBitmapCallback callback);

    void editImage(Bitmap bitmap, ImageEditConfig imageEditConfig, ResultBitmapCallback callback);
}
