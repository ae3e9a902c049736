/*
 * Receives the RABImage list and whether the user confirmed; failures arrive through
 * resultException.
 */
package cn.com.britevel.rabimagebaselib.icallback;

import cn.com.britevel.rabimagebaselib.RABImage;

import java.util.ArrayList;

/**
 * 返回RABImage
 */
public interface ResultListRABImageCallback extends IResultCallback{
    void resultImageList(ArrayList<RABImage> rABImages,boolean isConfirm);
}
