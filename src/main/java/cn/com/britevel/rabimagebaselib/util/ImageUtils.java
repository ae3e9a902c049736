/*
 * Static helpers that scale Bitmaps, re-encode them as JPEG at a chosen quality, save them to
 * files and encode the JPEG bytes as single-line Base64. Every quality-based path goes through
 * toJpeg.
 */
package cn.com.britevel.rabimagebaselib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片压缩、保存与 Base64（不带 data: 前缀）
 */
public class ImageUtils {

    public static boolean saveBitmap(File file, Bitmap bitmap) {
        // Missing parent directories are created first. Any failure while writing returns false
        // instead of throwing.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * JPEG 质量压缩（0-100）
     */
    public static Bitmap compressByQuality(Bitmap bitmap, int quality) {
        byte[] bytes = toJpeg(bitmap, Math.max(0, Math.min(100, quality)));
        // Decoding the re-encoded bytes gives a new Bitmap that carries the quality loss; its
        // pixel size stays the same.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 宽高都除以 sampleSize（小于 1 时按 1）
     */
    public static Bitmap compressByScale(Bitmap bitmap, int sampleSize) {
        int divisor = Math.max(1, sampleSize);
        // Uses integer division with a floor of 1 pixel; for example 1000x750 with sampleSize 4
        // gives 250x187.
        return compressByScale(bitmap, Math.max(1, bitmap.getWidth() / divisor), Math.max(1, bitmap.getHeight() / divisor));
    }

    public static Bitmap compressByScale(Bitmap bitmap, int newWidth, int newHeight) {
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * 降低 JPEG 质量直到不超过 targetSize KB（质量最低 10），返回 Base64
     */
    public static String condenseToTargetSizeAndConvertBase64(Bitmap bitmap, int targetSize) {
        int quality = 100;
        byte[] bytes = toJpeg(bitmap, quality);
        // Quality steps down through 100, 90 and so on to 10, and the loop stops at 10 even if the
        // bytes are still too large. For example, targetSize 200 allows at most 204800 bytes. The
        // long multiplication keeps large targets from overflowing int.
        while (bytes.length > targetSize * 1024L && quality > 10) {
            quality -= 10;
            bytes = toJpeg(bitmap, quality);
        }
        // NO_WRAP keeps the Base64 output on one line.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static String bitmap2Base64(Bitmap bitmap) {
        return Base64.encodeToString(toJpeg(bitmap, 100), Base64.NO_WRAP);
    }

    private static byte[] toJpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }
}
