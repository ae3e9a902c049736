package cn.com.britevel.rabimagepreview;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.com.britevel.rabimagebaselib.RABImage;
import cn.com.britevel.rabimagebaselib.icallback.ResultListEditCallback;
import cn.com.britevel.rabimagebaselib.icallback.ResultListRABImageCallback;
import cn.com.britevel.rabimagebaselib.imageconfig.ImagePreviewConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RABImagePreviewHelper {
    private static RABImagePreviewHelper mImagePreviewHelper;

    private RABImagePreviewHelper() {
    }

    /**
     * Lazily created singleton with double-checked locking; the class holds no state of its own.
     */
    public static RABImagePreviewHelper getInstance() {
        if (mImagePreviewHelper == null) {
            synchronized (RABImagePreviewHelper.class) {
                if (mImagePreviewHelper == null) {
                    mImagePreviewHelper = new RABImagePreviewHelper();
                }
            }
        }
        return mImagePreviewHelper;
    }

    /**
     * 图片预览
     *
     * @param context         上下文
     * @param rabImages       图片集合
     * @param position        当前显示的图片索引，从0开始
     * @param previewConfig   预览配置
     * @param resultCallback 结果回调
     */
    public void previewImage(Context context, List<RABImage> rabImages, int position, ImagePreviewConfig previewConfig, ResultListRABImageCallback resultCallback) {
        RABImagePreviewActivity.openActivity(context, rabImages, position, previewConfig, resultCallback);
    }

    /**
     * 图片预览and编辑
     *
     * @param context       上下文
     * @param imageUrls     图片url集合
     * @param position      当前显示的图片索引，从0开始
     * @param previewConfig 预览配置
     */
    public void previewImage(Context context, List<String> imageUrls, int position, ImagePreviewConfig previewConfig) {
        // Null and empty URLs are skipped, so position and the result map keys index this filtered
        // list; edited paths are written back at their own index in imageUrls.
        ArrayList<RABImage> rabImages = new ArrayList<>();
        // The index in imageUrls of each kept URL, so an edit goes back to its own entry.
        final ArrayList<Integer> urlIndexes = new ArrayList<>();
        int urlIndex = -1;
        if (imageUrls != null && !imageUrls.isEmpty()) {
            for (String url : imageUrls) {
                urlIndex++;
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                RABImage rabImage = new RABImage();
                rabImage.setPath(url);
                rabImage.setTime(System.currentTimeMillis());
                rabImages.add(rabImage);
                urlIndexes.add(urlIndex);
            }
        }
        // The callback writes edited paths back into imageUrls, which must therefore be a mutable
        // list.
        RABImagePreviewActivity.openActivity(context, rabImages, position, previewConfig, new ResultListEditCallback() {
            @Override
            public void resultEditList(Map<Integer, String> pathHashMap) {
                if (pathHashMap == null) return;
                Set<Map.Entry<Integer, String>> entrySet = pathHashMap.entrySet();
                if (entrySet == null) return;
                for (Map.Entry<Integer, String> entry : entrySet) {
                    if (entry == null) {
                        continue;
                    }
                    // Keys are indices into the filtered list and are mapped back to imageUrls.
                    imageUrls.set(urlIndexes.get(entry.getKey()), entry.getValue());
                }
            }

            @Override
            public void resultException(Exception e) {

            }
        });
    }


    /**
     * 只浏览预览单张图片
     *
     * @param context       上下文
     * @param bitmap        图片
     * @param previewConfig 预览配置
     */
    public void previewImage(Context context, Bitmap bitmap, ImagePreviewConfig previewConfig) {
        RABImagePreviewActivity.openActivity(context, bitmap, previewConfig);
    }
}
