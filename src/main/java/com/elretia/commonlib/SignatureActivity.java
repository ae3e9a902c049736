package com.elretia.commonlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elretia.rig.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Description：手写签名：签名保存为 PNG（file_path），结果为 JSON：
 * filePath、签名人信息（signature_user_info）与笔迹 signDatas
 */
public class SignatureActivity extends Activity {
    public static final String ERROR_CANCEL = "cancel";
    private static Listener<String, String> sListener;
    private SignatureView signatureView;

    public static void setSignatureListener(Listener<String, String> listener) {
        sListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        signatureView = findViewById(R.id.signature_view);
        findViewById(R.id.tv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signatureView.clear();
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    private void confirm() {
        if (signatureView.isEmpty()) {
            Toast.makeText(this, "请签名", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            String filePath = getIntent().getStringExtra("file_path");
            File file = filePath == null ? new File(getExternalFilesDir(null), "signature_" + System.currentTimeMillis() + ".png") : new File(filePath);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                signatureView.toBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            JSONObject result = new JSONObject();
            String userInfo = getIntent().getStringExtra("signature_user_info");
            if (userInfo != null) {
                result.putAll(JSON.parseObject(userInfo));
            }
            result.put("filePath", file.getAbsolutePath());
            result.put("signDatas", signatureView.getStrokes());
            finishWith(true, result.toJSONString());
        } catch (Exception e) {
            finishWith(false, e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        finishWith(false, ERROR_CANCEL);
    }

    private void finishWith(boolean success, String value) {
        Listener<String, String> listener = sListener;
        sListener = null;
        finish();
        if (listener != null) {
            if (success) {
                listener.onSuccess(value);
            } else {
                listener.onFail(value);
            }
        }
    }

    /**
     * 签名板：记录每一笔的点 [x, y]
     */
    public static class SignatureView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final JSONArray strokes = new JSONArray();
        private JSONArray stroke;

        public SignatureView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(x, y);
                    stroke = new JSONArray();
                    strokes.add(stroke);
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    path.lineTo(x, y);
                    break;
                default:
                    return false;
            }
            if (stroke != null) {
                JSONArray point = new JSONArray();
                point.add(x);
                point.add(y);
                stroke.add(point);
            }
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }

        public boolean isEmpty() {
            return strokes.isEmpty();
        }

        public void clear() {
            path.reset();
            strokes.clear();
            stroke = null;
            invalidate();
        }

        public JSONArray getStrokes() {
            return strokes;
        }

        public Bitmap toBitmap() {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
            return bitmap;
        }
    }
}
