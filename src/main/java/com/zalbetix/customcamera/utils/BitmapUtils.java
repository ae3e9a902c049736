/*
 * Writes a bitmap to a JPEG file at the given path, creating missing parent folders first, and
 * reports success as a boolean.
 */
package com.zalbetix.customcamera.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片保存
 */
public class BitmapUtils {

    /**
     * 保存为 JPEG，成功返回 true
     */
    public static boolean saveJpeg(Context context, Bitmap bitmap, String path, int quality) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // Any exception while opening or writing returns false. Try-with-resources closes the
        // stream either way, and the result of compress is returned as is.
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (Exception e) {
            return false;
        }
    }
}
