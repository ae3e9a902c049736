/*
 * Reports a tap on the view with the tap's x and y position.
 */
package cn.com.britevel.rabimagebaselib.customview.photoview;

import android.view.View;

public interface OnViewTapListener {
    /**
     * 点击图片位置空白处的回调
     */
    void onViewTap(View view, float x, float y);
}
