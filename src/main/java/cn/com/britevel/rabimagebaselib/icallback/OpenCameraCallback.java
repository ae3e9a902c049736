/*
 * Opens the camera for a SingleConfig or a MultiConfig. The callback type chooses the overload:
 * Uri, path list or Bitmap.
 */
package cn.com.britevel.rabimagebaselib.icallback;

import cn.com.britevel.rabimagebaselib.imageconfig.CameraConfig;

/**
 * 打开摄像的回调
 */

public interface OpenCameraCallback {
    void openCamera(CameraConfig.SingleConfig config, ResultUriCallback callback);

    void openCamera(CameraConfig.MultiConfig config, ResultListPathCallback callback);

    void openCamera(CameraConfig.SingleConfig config, ResultBitmapCallback callback);
}
