/*
 * Image helpers for face recognition: drawing the detected face box on an overlay surface,
 * extracting raw pixel bytes, cropping the face out of a bitmap, and turning an NV21 frame into a
 * bitmap. The face array holds a count followed by left, top, right and bottom in preview pixels.
 * The ratio passed to surfaceDraw scales those values to the overlay.
 */
package siren.ocean.recognize.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;

/**
 * 图片工具：人脸框绘制、RGBA 像素、头像裁剪、NV21 转图片。
 * 人脸信息格式：{人脸数, left, top, right, bottom}
 */
public class PhotoUtils {
    /**
     * Shared by every draw call and set up once in the static block.
     */
    private static final Paint PAINT = new Paint();

    static {
        PAINT.setColor(Color.GREEN);
        PAINT.setStyle(Paint.Style.STROKE);
        PAINT.setStrokeWidth(4);
    }

    public static void surfaceDraw(SurfaceHolder holder, int[] faceInfo, float ratio) {
        // A missing holder, or a surface that cannot be locked, skips the frame.
        Canvas canvas = holder == null ? null : holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            // Clears the whole surface to transparent first, so the previous box disappears even
            // when no face is passed.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            if (faceInfo != null && faceInfo.length >= 5) {
                canvas.drawRect(faceInfo[1] * ratio, faceInfo[2] * ratio, faceInfo[3] * ratio, faceInfo[4] * ratio, PAINT);
            }
        } finally {
            // In finally so the canvas is always posted and unlocked, even if drawing throws.
            holder.unlockCanvasAndPost(canvas);
        }
    }

    public static byte[] getPixelsRGBA(Bitmap bitmap) {
        // Other configs are copied to ARGB_8888, so the buffer always holds 4 bytes per pixel,
        // stored in R, G, B, A byte order.
        Bitmap argb = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        ByteBuffer buffer = ByteBuffer.allocate(argb.getByteCount());
        argb.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    public static Bitmap getAvatar(Bitmap bitmap, int[] faceInfo) {
        // The face box is clamped to the bitmap. A 640x480 image with box -20, 100, 700, 300 crops
        // to 0, 100, 640, 300, which is 640 by 200.
        int left = Math.max(0, faceInfo[1]);
        int top = Math.max(0, faceInfo[2]);
        int right = Math.min(bitmap.getWidth(), faceInfo[3]);
        int bottom = Math.min(bitmap.getHeight(), faceInfo[4]);
        // A box with no area after clamping returns the input bitmap itself, not a copy.
        if (right <= left || bottom <= top) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    public static Bitmap nv21ToBitmap(byte[] nv21, int width, int height) {
        // Only the first width*height bytes, the luma plane, are read, so nv21 must hold at least
        // that many. Each byte becomes an equal R, G and B, giving a grayscale image with full
        // alpha.
        int[] argb = new int[width * height];
        for (int i = 0; i < argb.length; i++) {
            int y = nv21[i] & 0xFF;
            argb[i] = 0xFF000000 | (y << 16) | (y << 8) | y;
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }
}
