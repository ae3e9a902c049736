package cn.com.britevel.rabimagebaselib.customview.photoview;

import android.view.MotionEvent;

/**
 * onSingleFling callback from SimpleOnGestureListener
 *
 */
public interface OnSingleFlingListener {
    /**
     * A callback to receive onSingleFling callbacks
     */
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
