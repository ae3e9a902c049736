/*
 * Gives one shared entry point that forwards an album-pick request unchanged to
 * RABImageSelectActivity.openActivity.
 */
package cn.com.britevel.rabimageselect;

import android.content.Context;

import cn.com.britevel.rabimagebaselib.icallback.ResultListPathCallback;
import cn.com.britevel.rabimagebaselib.imageconfig.ImageSelectConfig;

/**
 * 打开相册选图页
 */
public class RABImageSelectHelper {
    private static final RABImageSelectHelper INSTANCE = new RABImageSelectHelper();

    public static RABImageSelectHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Same contract as openActivity: the config must be non-null, and the callback is called at
     * most once.
     */
    public void selectAlbum(Context context, ImageSelectConfig config, ResultListPathCallback callback) {
        RABImageSelectActivity.openActivity(context, config, callback);
    }
}
