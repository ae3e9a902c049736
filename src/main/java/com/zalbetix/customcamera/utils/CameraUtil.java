/*
 * Small helpers around a legacy Camera. They switch flash modes, apply the display orientation
 * from CameraParamUtil, and choose a preview size by height from a supported list. One shared
 * instance is used.
 */
package com.zalbetix.customcamera.utils;

import android.app.Activity;
import android.hardware.Camera;

import java.util.List;

/**
 * 相机操作：闪光灯、预览方向、尺寸选择
 */
public class CameraUtil {
    private static final CameraUtil INSTANCE = new CameraUtil();

    public static CameraUtil getInstance() {
        return INSTANCE;
    }

    public void turnLightOff(Camera camera) {
        setFlashMode(camera, Camera.Parameters.FLASH_MODE_OFF);
    }

    public void turnLightOn(Camera camera) {
        // Torch mode keeps the flash lit continuously instead of firing only at capture.
        setFlashMode(camera, Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void turnLightAuto(Camera camera) {
        setFlashMode(camera, Camera.Parameters.FLASH_MODE_AUTO);
    }

    /**
     * Does nothing for a null camera. When the device gives no flash mode list, the mode is set
     * anyway; otherwise only a listed mode is applied, and an unlisted one leaves the parameters
     * untouched.
     */
    private void setFlashMode(Camera camera, String mode) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes == null || modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    public void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        camera.setDisplayOrientation(CameraParamUtil.getInstance().getCameraDisplayOrientation(activity, cameraId));
    }

    /**
     * 宽度（旋转后为高度）最接近 minHeight 且不小于它的尺寸；没有时取最大的
     */
    public Camera.Size getPropSizeForHeight(List<Camera.Size> sizes, int minHeight) {
        // Height alone decides the match: the smallest height that is at least minHeight wins,
        // with the first one seen kept on ties. If none qualifies, the size with the largest area
        // is returned. With heights 480, 720 and 1080 and minHeight 600, the 720 one wins. An
        // empty list returns null.
        Camera.Size best = null;
        Camera.Size largest = null;
        for (Camera.Size size : sizes) {
            if (largest == null || size.width * size.height > largest.width * largest.height) {
                largest = size;
            }
            if (size.height >= minHeight && (best == null || size.height < best.height)) {
                best = size;
            }
        }
        return best != null ? best : largest;
    }
}
