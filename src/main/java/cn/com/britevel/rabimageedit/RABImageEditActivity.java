/*
 * Edit screen that receives its bitmap, config and callback through static fields set by
 * openActivity. onCreate moves them into instance fields and clears the statics. The user can
 * rotate the image in 90° steps. Done applies the tailoring crop when the config asks for it and
 * passes the result to the callback, while cancel or back reports an exception. The callback is
 * taken and cleared before use, so only one result is delivered.
 */
package cn.com.britevel.rabimageedit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import cn.com.britevel.rabimagebaselib.RABImageConstants;
import cn.com.britevel.rabimagebaselib.icallback.ResultBitmapCallback;
import cn.com.britevel.rabimagebaselib.imageconfig.ImageEditConfig;
import cn.com.britevel.rabimagepreview2.R;

/**
 * 图片编辑：可旋转（每次 90°），确定时按配置裁剪：取中间按 aspect_x:aspect_y 的区域，
 * 缩放到 tailorWidth x tailorHeight（isOriginal 时保持原尺寸），ROUND 时为圆形（圆外透明）
 */
public class RABImageEditActivity extends AppCompatActivity {
    private static Bitmap sBitmap;
    private static ImageEditConfig sConfig;
    private static ResultBitmapCallback sCallback;
    private Bitmap bitmap;
    private ImageEditConfig config;
    private ResultBitmapCallback callback;
    private ImageView imageView;

    public static void openActivity(Context context, Bitmap bitmap, ImageEditConfig config, ResultBitmapCallback callback) {
        sBitmap = bitmap;
        sConfig = config;
        sCallback = callback;
        Intent intent = new Intent(context, RABImageEditActivity.class);
        intent.putExtra(RABImageConstants.RAB_IMAGE_EDIT, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit_rab);
        bitmap = sBitmap;
        config = sConfig;
        callback = sCallback;
        // Clearing the statics drops the references held across the launch, so the next
        // openActivity starts fresh.
        sBitmap = null;
        sConfig = null;
        sCallback = null;
        imageView = findViewById(R.id.iv_edit_image);
        imageView.setImageBitmap(bitmap);
        View rotate = findViewById(R.id.tv_rotate);
        // The rotate button is shown only when the config allows rotation.
        rotate.setVisibility(config.isRotate() ? View.VISIBLE : View.GONE);
        rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotate();
            }
        });
        findViewById(R.id.tv_edit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.tv_edit_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
    }

    public void rotate() {
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        // Each turn replaces the bitmap with a rotated copy that swaps width and height; for
        // example 400x300 becomes 300x400.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        imageView.setImageBitmap(bitmap);
    }

    public void done() {
        ResultBitmapCallback result = callback;
        callback = null;
        // Without tailoring, the bitmap is returned as it stands, with any rotations applied.
        Bitmap edited = config.isTailor() ? tailor(bitmap, config) : bitmap;
        finish();
        if (result != null) {
            result.resultBitmap(edited);
        }
    }

    static Bitmap tailor(Bitmap source, ImageEditConfig config) {
        // Aspect values below 1 are treated as 1, which avoids division by zero.
        int ax = Math.max(1, config.getAspect_x());
        int ay = Math.max(1, config.getAspect_y());
        int width = source.getWidth();
        // The full width is tried first, and if the matching height does not fit, the full height
        // is used instead. For example, 1000x600 at 1:1 first gives height 1000, which is too
        // tall, so the crop becomes 600x600 starting at x=200, y=0.
        int height = width * ay / ax;
        if (height > source.getHeight()) {
            height = source.getHeight();
            width = height * ax / ay;
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        // Scaling happens only when the original size is not being kept and both target dimensions
        // are positive.
        if (!config.isOriginal() && config.getTailorWidth() > 0 && config.getTailorHeight() > 0) {
            cropped = Bitmap.createScaledBitmap(cropped, config.getTailorWidth(), config.getTailorHeight(), true);
        }
        if (config.getCutType() != ImageEditConfig.CutType.ROUND) {
            return cropped;
        }
        // The cropped pixels are painted through a shader inside an oval that fills a new ARGB
        // bitmap, so the corners stay transparent. A crop that is not square gives an ellipse.
        Bitmap round = Bitmap.createBitmap(cropped.getWidth(), cropped.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(round).drawOval(0, 0, cropped.getWidth(), cropped.getHeight(), paint);
        return round;
    }

    @Override
    public void onBackPressed() {
        // The callback is cleared first so that done cannot report again after a cancel.
        ResultBitmapCallback result = callback;
        callback = null;
        finish();
        if (result != null) {
            result.resultException(new Exception("取消编辑"));
        }
    }
}
