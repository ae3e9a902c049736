/*
 * Gives one ratio that scales preview coordinates to screen pixels.
 */
package siren.ocean.recognize.util;

import android.content.Context;

import siren.ocean.recognize.entity.CameraParameter;

/**
 * 预览坐标到屏幕坐标的比率
 */
public class CommonUtil {

    /**
     * 预览画面旋转后铺满屏幕宽度：屏幕宽 / 旋转后预览宽
     */
    public static float calculateBiasRatio(CameraParameter parameter, Context context) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // At 90 or 270 the preview's height becomes its on-screen width. A 1080 px screen with a
        // 640x480 preview at 90 gives 1080 / 480 = 2.25. A non-positive width returns 1.
        boolean rotated = parameter.getOrientation() % 180 != 0;
        int previewWidth = rotated ? parameter.getPreviewHeight() : parameter.getPreviewWidth();
        return previewWidth <= 0 ? 1f : (float) screenWidth / previewWidth;
    }
}
