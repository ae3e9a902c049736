package com.elretia.commonlib;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Description：通用工具
 */
public class CommonUtil {
    /** 小程序联调模式：使用 assets 中的测试小程序包 */
    public static boolean sUniTest = false;
    public static Activity sActivity;
    private static final String UNI_TEST_FILE = "__UNI__99BB9E0.wgt";
    private static long lastClickTime;

    public static void copyString(Context context, String text) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(ClipData.newPlainText("text", text));
        Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
    }

    /**
     * 距上次点击不足 interval 毫秒时返回 true
     */
    public static synchronized boolean isQuickClick(int interval) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < interval) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * 背景变暗（dim 为 true）或恢复
     */
    public static void setBackgroundAlphaAnimation(final Activity activity, boolean dim) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        ValueAnimator animator = dim ? ValueAnimator.ofFloat(1f, 0.5f) : ValueAnimator.ofFloat(0.5f, 1f);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                params.alpha = (float) animation.getAnimatedValue();
                activity.getWindow().setAttributes(params);
            }
        });
        animator.start();
    }

    /**
     * 把 assets 中的测试小程序包复制到 targetPath
     */
    public static void copyUniTestFile(Context context, String targetPath) {
        try (InputStream in = context.getAssets().open(UNI_TEST_FILE);
             OutputStream out = new FileOutputStream(new File(targetPath))) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
