package cn.com.britevel.rabimagebaselib.customview.photoview;

import android.widget.ImageView;

/**
 * Simple callback used for Tap events
 *
 */
public interface OnOutsidePhotoTapListener {

    /**
     * 当点击的位置不是图片的时候回调
     */
    void onOutsidePhotoTap(ImageView imageView);

}
