/*
 * Computes the angle the camera preview must be rotated to appear upright, from the screen
 * rotation and the camera's mount angle. A single shared instance is used.
 */
package com.zalbetix.customcamera.utils;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

/**
 * 相机参数计算
 */
public class CameraParamUtil {
    private static final CameraParamUtil INSTANCE = new CameraParamUtil();

    public static CameraParamUtil getInstance() {
        return INSTANCE;
    }

    /**
     * 预览需要旋转的角度（与屏幕方向、摄像头安装角度有关）
     */
    public int getCameraDisplayOrientation(Activity activity, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // Screen rotation in degrees; ROTATION_0 and any other value leave 0.
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        // Front cameras mirror the image, so the sum is negated. Example: mount 270 with screen
        // rotation 90 gives (360 - 0) % 360 = 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Back camera: mount 90 with rotation 0 gives 90. The added 360 keeps the result
        // non-negative, so mount 90 with rotation 270 gives 180.
        return (info.orientation - degrees + 360) % 360;
    }
}
