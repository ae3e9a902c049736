package cn.com.britevel.rabimagebaselib.customview.photoview;

import android.widget.ImageView;

/**
 * Simple callback used for Tap events
 *
 */
public interface OnPhotoTapListener {
    /**
     * 点击图片的回调包含点击的坐标
     */
    void onPhotoTap(ImageView view, float x, float y);
}
