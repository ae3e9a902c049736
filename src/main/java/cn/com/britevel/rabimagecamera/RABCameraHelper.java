/*
 * Gives callers one shared entry point for starting the camera capture screen. Each openCamera
 * overload only forwards its context, configuration and callback to a static starter on
 * RABCameraCaptureActivity. The argument types pick the mode: a multi configuration goes with a
 * list-of-paths callback, and a single configuration goes with either a Uri or a Bitmap callback.
 */
package cn.com.britevel.rabimagecamera;

import android.content.Context;

import cn.com.britevel.rabimagebaselib.icallback.ResultBitmapCallback;
import cn.com.britevel.rabimagebaselib.icallback.ResultListPathCallback;
import cn.com.britevel.rabimagebaselib.icallback.ResultUriCallback;
import cn.com.britevel.rabimagebaselib.imageconfig.CameraConfig;

public class RABCameraHelper {
    private RABCameraHelper() {
    }

    private static RABCameraHelper instance = null;

    /**
     * Creates the instance on first use. The second null check inside the lock stops two threads
     * that both passed the first check from each constructing one.
     */
    public static RABCameraHelper getInstance() {
        if (instance == null) {
            synchronized (RABCameraHelper.class) {
                if (instance == null) {
                    instance = new RABCameraHelper();
                }
            }
        }
        return instance;
    }

    public void openCamera(Context context, CameraConfig.MultiConfig mRABCameraConfig, ResultListPathCallback callback) {
        RABCameraCaptureActivity.openActivityMultipleModule(context, mRABCameraConfig, callback);
    }

    public void openCamera(Context context, CameraConfig.SingleConfig mRABCameraConfig, ResultUriCallback callback) {
        RABCameraCaptureActivity.openActivitySingleModule(context, mRABCameraConfig, callback);
    }

    public void openCamera(Context context, CameraConfig.SingleConfig mRABCameraConfig, ResultBitmapCallback callback) {
        RABCameraCaptureActivity.openActivitySingleModule(context, mRABCameraConfig, callback);
    }

}
