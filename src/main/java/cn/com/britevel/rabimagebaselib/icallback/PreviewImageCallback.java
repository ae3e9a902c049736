/*
 * Previews images from RABImage items, from path strings or from one Bitmap, using an
 * ImagePreviewConfig. Only the RABImage overload takes a callback, which returns the list and a
 * confirm flag.
 */
package cn.com.britevel.rabimagebaselib.icallback;

import android.graphics.Bitmap;

import cn.com.britevel.rabimagebaselib.RABImage;
import cn.com.britevel.rabimagebaselib.imageconfig.ImagePreviewConfig;

import java.util.List;

/**
 * 预览图片的回调
 */
public interface PreviewImageCallback {
    void previewImage(List<RABImage> rabImages, int position, ImagePreviewConfig imagePreviewConfig, ResultListRABImageCallback callback);

    void previewImage(List<String> imagePaths, int position, ImagePreviewConfig imagePreviewConfig);

    void previewImage(Bitmap bitmap, ImagePreviewConfig imagePreviewConfig);
}
