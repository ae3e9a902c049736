/*
 * Receives a Bitmap result; failures arrive through the inherited resultException.
 */
package cn.com.britevel.rabimagebaselib.icallback;

import android.graphics.Bitmap;

/**
 * 返回的Bitmap
 */
public interface ResultBitmapCallback extends IResultCallback{
    void resultBitmap(Bitmap bitmap);
}
