package cn.com.britevel.rabimagebaselib.customview.photoview;

/**
 * Callback for when the view is dragged.
 */
public interface OnViewDragListener {
    /**
     * 当图片被拖动的时候
     */
    void onDrag(float dx, float dy);
}
