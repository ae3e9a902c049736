/*
 * Called with the clicked view and its Bitmap when an image is clicked.
 */
package cn.com.britevel.rabimagebaselib.icallback;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 图片被点击时候的回调
 */
public interface OnImageClickListener {
    void onClick(View view, Bitmap bitmap);
}
