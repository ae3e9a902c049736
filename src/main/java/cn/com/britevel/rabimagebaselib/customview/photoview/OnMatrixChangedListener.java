package cn.com.britevel.rabimagebaselib.customview.photoview;

import android.graphics.RectF;

/**
 * Callback when the drawable matrix was changed. Calls the passed listener with the current drawable bounds rectangle.
 *
 */
public interface OnMatrixChangedListener {
    /**
     * rect holds the drawable's current bounds after the change.
     */
    void onMatrixChanged(RectF rect);
}
