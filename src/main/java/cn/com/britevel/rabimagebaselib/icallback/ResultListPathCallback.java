/*
 * Receives a list of image paths; failures arrive through resultException.
 */
package cn.com.britevel.rabimagebaselib.icallback;

import java.util.ArrayList;

/**
 * 返回图片路径列表
 */
public interface ResultListPathCallback extends IResultCallback {
    void resultImageList(ArrayList<String> imagePaths);
}
