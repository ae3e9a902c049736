/*
 * Draws a green square focus box around a tapped point and, when a camera is given, makes that box
 * the camera's focus and metering area and starts an autofocus. setTouchFocusRect stores the box
 * in view pixels. It then converts the box to the camera's -1000..1000 area space relative to the
 * view size, applies it, and sets isFocusing before autoFocus runs. Callers clear the flag through
 * setFocusing and hide the box with disDrawTouchFocusRect. The view only draws; it has no touch
 * handling of its own.
 */
package com.zalbetix.customcamera.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import java.util.Collections;

/**
 * 对焦框：在点击处画框，设置相机对焦/测光区域并自动对焦；不消费触摸事件
 */
public class OverCameraView extends View {
    /**
     * Half the side of the focus box in view pixels, so the box is 200 px square.
     */
    private static final int HALF = 100;
    private final Paint paint = new Paint();
    private Rect touchFocusRect;
    private boolean isFocusing;

    public OverCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
    }

    public void setTouchFocusRect(Camera camera, Camera.AutoFocusCallback autoFocusCallback, float x, float y) {
        // The box is drawn even when camera is null; only the camera work is skipped.
        touchFocusRect = new Rect((int) x - HALF, (int) y - HALF, (int) x + HALF, (int) y + HALF);
        invalidate();
        if (camera == null) {
            return;
        }
        // Clamped to 1 so a view that is not yet laid out does not divide by zero.
        int width = Math.max(getWidth(), 1);
        // Example: in a 1000 px wide view, a tap at x 500 gives left 400 and right 600, which map
        // to -200 and 200. A tap near an edge pushes a side past ±1000, and clamp cuts it back.
        int height = Math.max(getHeight(), 1);
        // 相机区域坐标为 -1000..1000
        Rect area = new Rect(clamp(touchFocusRect.left * 2000 / width - 1000), clamp(touchFocusRect.top * 2000 / height - 1000),
                clamp(touchFocusRect.right * 2000 / width - 1000), clamp(touchFocusRect.bottom * 2000 / height - 1000));
        try {
            Camera.Parameters parameters = camera.getParameters();
            // An area is set only when the device reports room for at least one. Each list holds
            // one area at weight 1000, the top of the allowed 1 to 1000 range.
            if (parameters.getMaxNumFocusAreas() > 0) {
                parameters.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
            }
            if (parameters.getMaxNumMeteringAreas() > 0) {
                parameters.setMeteringAreas(Collections.singletonList(new Camera.Area(area, 1000)));
            }
            camera.setParameters(parameters);
            // Set before autoFocus so the flag is already true when the callback arrives. Any
            // exception while reading or applying parameters leaves it false.
            isFocusing = true;
            camera.autoFocus(autoFocusCallback);
        } catch (Exception e) {
            isFocusing = false;
        }
    }

    /**
     * Keeps a converted edge inside the camera's -1000..1000 bounds.
     */
    private static int clamp(int value) {
        return Math.max(-1000, Math.min(1000, value));
    }

    public void setFocusing(boolean focusing) {
        isFocusing = focusing;
    }

    public boolean isFocusing() {
        return isFocusing;
    }

    public void disDrawTouchFocusRect() {
        touchFocusRect = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Null after disDrawTouchFocusRect, so nothing is drawn.
        if (touchFocusRect != null) {
            canvas.drawRect(touchFocusRect, paint);
        }
    }
}
