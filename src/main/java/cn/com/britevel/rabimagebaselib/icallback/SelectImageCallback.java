/*
 * Selects images from the album using an ImageSelectConfig and returns their paths to a
 * ResultListPathCallback.
 */
package cn.com.britevel.rabimagebaselib.icallback;

import cn.com.britevel.rabimagebaselib.imageconfig.ImageSelectConfig;

/**
 * 选图得回调
 */
public interface SelectImageCallback {
    void selectAlbum(ImageSelectConfig selectImageAlbumConfig, ResultListPathCallback callback);
}
