/*
 * Receives edited images as a map from each original index to its new path.
 */
package cn.com.britevel.rabimagebaselib.icallback;

import java.util.Map;

/**
 * 编辑已经存在图片的回调，包含了原始下标和更改后的图片路径
 */
public interface ResultListEditCallback extends IResultCallback{
    void resultEditList(Map<Integer,String> map);
}
