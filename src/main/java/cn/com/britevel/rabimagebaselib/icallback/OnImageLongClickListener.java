/*
 * Called with the view and its Bitmap when an image is long-pressed.
 */
package cn.com.britevel.rabimagebaselib.icallback;

import android.graphics.Bitmap;
import android.view.View;

public interface OnImageLongClickListener {
    void onLongClick(View view, Bitmap bitmap);
}
