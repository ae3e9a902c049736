/*
 * Maps gravity x and y readings to a rotation of 0, 90, 180 or 270. For example, x 5 and y 2 give
 * 270, while x 3 and y 1 give 0 because neither threshold is passed.
 */
package com.zalbetix.customcamera.utils;

/**
 * 由重力加速度判断手机方向：0、90、180、270
 */
public class AngleUtil {

    public static int getSensorAngle(float x, float y) {
        if (Math.abs(x) > Math.abs(y)) {
            // 横屏
            return x > 4 ? 270 : (x < -4 ? 90 : 0);
        }
        // 竖屏
        return y < -7 ? 180 : 0;
    }
}
