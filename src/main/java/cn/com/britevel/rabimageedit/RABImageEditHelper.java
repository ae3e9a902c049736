/*
 * Singleton entry point that decodes an image file, or takes a ready Bitmap, and opens the edit
 * screen with the given config and callback.
 */
package cn.com.britevel.rabimageedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.com.britevel.rabimagebaselib.icallback.ResultBitmapCallback;
import cn.com.britevel.rabimagebaselib.imageconfig.ImageEditConfig;

/**
 * 打开图片编辑页（旋转、按配置裁剪）
 */
public class RABImageEditHelper {
    private static final RABImageEditHelper INSTANCE = new RABImageEditHelper();

    public static RABImageEditHelper getInstance() {
        return INSTANCE;
    }

    public void editImage(Context context, String path, ImageEditConfig config, ResultBitmapCallback callback) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // A missing or unreadable file is reported to the callback as an exception, and no screen
        // opens.
        if (bitmap == null) {
            callback.resultException(new Exception("图片无法读取：" + path));
            return;
        }
        editImage(context, bitmap, config, callback);
    }

    /**
     * The bitmap is passed through as it is; any decoding or scaling has to happen before this
     * call.
     */
    public void editImage(Context context, Bitmap bitmap, ImageEditConfig config, ResultBitmapCallback callback) {
        RABImageEditActivity.openActivity(context, bitmap, config, callback);
    }
}
