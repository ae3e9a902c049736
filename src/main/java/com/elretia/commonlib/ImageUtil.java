/*
 * Draws wrapped red text over a copy of a decoded image and saves it as a new JPEG. Also encodes a
 * file's bytes to single-line Base64, and writes decoded Base64 bytes to a file. addWatermark
 * reports failures as exceptions, while the Base64 methods mostly print the stack trace and return
 * null or false.
 */
package com.elretia.commonlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    /**
     * 给一张图片添加文字水印(创建一张新的保存水印后的图片，不修改原图片)
     *
     * @param context       上下文
     * @param imagePath     原图片路径
     * @param watermarkText 水印内容
     * @param newImagePath  新图片路径
     * @return 返回水印后的图片路径
     */
    public static String addWatermark(Context context, String imagePath, String watermarkText, String newImagePath) throws Exception {
        // Only the text and output path are checked here. A bad imagePath shows up when decodeFile
        // returns null below.
        if (TextUtils.isEmpty(watermarkText) || TextUtils.isEmpty(newImagePath)) {
            throw new Exception("水印内容为空或新图片路径为空");
        }

        Bitmap sourceImgBitmap = BitmapFactory.decodeFile(imagePath);
        if (sourceImgBitmap == null) {
            throw new IOException("原图片解码异常");
        }

        int width = sourceImgBitmap.getWidth();
        int height = sourceImgBitmap.getHeight();
        //向新图片Canvas上添加水印，水印的样式由paint属性决定
        Bitmap newImgBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newImgBitmap);
        //首先将原图片画到新图片上
        canvas.drawBitmap(sourceImgBitmap, 0, 0, null);

        TextPaint textPaint = new TextPaint(); //设置画笔
        textPaint.setColor(Color.RED); //文字颜色
        textPaint.setTextSize(DimensionUtil.sp2px(context, 15f));//字体大小
        textPaint.setTypeface(Typeface.create("宋体", Typeface.NORMAL));//字体
        textPaint.setTextAlign(Paint.Align.LEFT);//左对齐

        // The wrap width equals the image width and drawing starts at the canvas origin. The text
        // therefore begins at the top-left corner and breaks onto new lines rather than running
        // past the right edge.
        StaticLayout staticLayout = new StaticLayout(watermarkText, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true); //其实StaticLayout用于处理文字过长换行问题。
        staticLayout.draw(canvas);// 将水印文字画到位图上
        canvas.save();
        canvas.restore();

        //创建新图片
        File newImgFile = new File(newImagePath);
        // An existing file at newImagePath is never overwritten; the method throws instead. Its
        // parent folder must already exist, or FileOutputStream throws FileNotFoundException.
        if (newImgFile.exists() && newImgFile.isFile()) {
            throw new Exception("新图片文件已存在");
        }

        FileOutputStream newImgFos = null;
        try {
            //创建一个新图片
            newImgFos = new FileOutputStream(newImgFile);
            //将画好的位图保存到创建的图片文件中
            boolean compress = newImgBitmap.compress(Bitmap.CompressFormat.JPEG, 90, newImgFos);
            newImgFos.flush();
            // A false result from compress becomes an IOException. The stream is still closed in
            // finally, but the file created by FileOutputStream stays on disk.
            if (!compress) {
                throw new IOException("bitmap.compress()返回false");
            }
            return newImgFile.getAbsolutePath();
        } finally {
            IoCloseUtil.closeIo(newImgFos);
        }
    }

    /**
     * 将图片转换成Base64编码的字符串
     *
     * @param path 待处理的图片路径（绝对路径）
     * @return Base64编码的图片字符串
     */
    public static String imageToBase64(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String result = null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(path);
            //创建一个字符流大小的数组
            byte[] buffer = new byte[inputStream.available()];
            //读入数组
            inputStream.read(buffer);
            result = Base64.encodeToString(buffer, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoCloseUtil.closeIo(inputStream);
        }
        return result;
    }


    /**
     * 将Base64编码的字符串存成文件
     *
     * @param imgStr Base64编码的字符串
     * @param path   待保存的文件路径
     */
    public static boolean base64ToFile(String imgStr, String path) {
        if (imgStr == null || imgStr.isEmpty()) {
            return false;
        }
        //对字节数组字符串进行Base64解码并生成图片
        byte[] b = Base64.decode(imgStr, Base64.NO_WRAP);
        //调整异常数据
        for (int i = 0; i < b.length; ++i) {
            if (b[i] < 0) {
                b[i] += 256;
            }
        }

        FileOutputStream fos = null;
        boolean flag;
        try {
            //创建图片的输出流对象
            fos = new FileOutputStream(path);
            //将字节写入文件
            fos.write(b);
            fos.flush();
            flag = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            flag = false;
        } catch (IOException e) {
            e.printStackTrace();
            flag = false;
        } finally {
            IoCloseUtil.closeIo(fos);
        }
        return flag;
    }

}
