/*
 * Runs a camera preview that finds a face in each frame and either matches it against one
 * reference face or lets the user capture and save a face photo, depending on the "Page_Type"
 * extra. Each frame goes from the preview callback to detectFace on detectThread, which draws the
 * face box and passes the frame to featureMatch on recognizeThread. featureMatch scores the frame
 * against memoryMap, which bitmapToFeature fills from DetectMatchManager.KEY_INPUTPATH, and hands
 * the score to the UI thread for voting. The pass and fail counters are only changed on the UI
 * thread, and results go back through the static listeners in DetectMatchManager. A 3 s watchdog
 * on the main-thread handler closes the screen if no preview frame ever arrives.
 */
package siren.ocean.recognize.activity;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import pub.devrel.easypermissions.EasyPermissions;

import siren.ocean.R;
import siren.ocean.recognize.DetectMatchManager;
import siren.ocean.recognize.FaceRecognize;
import siren.ocean.recognize.entity.CameraParameter;
import siren.ocean.recognize.util.AsyncTaskUtil;
import siren.ocean.recognize.util.CommonUtil;
import siren.ocean.recognize.util.DialogHelper;
import siren.ocean.recognize.util.ParameterControl;
import siren.ocean.recognize.util.PhotoUtils;
import siren.ocean.recognize.util.PreferencesUtility;
import siren.ocean.recognize.util.SimilarUtil;
import siren.ocean.recognize.util.ThreadUtil;
import siren.ocean.recognize.widget.CameraView;

/**
 * 人脸抓拍
 */
public class DetectMatchFaceActivity extends AppCompatActivity implements
        EasyPermissions.PermissionCallbacks {

    /** 线程池 **/
    private final ExecutorService detectThread = ThreadUtil.getSingleThreadExecutor();
    /**
     * Detection and matching work are queued on separate executors, and onDestroy shuts both down
     * before releasing the models.
     */
    private final ExecutorService recognizeThread = ThreadUtil.getSingleThreadExecutor();

    /** 相机 **/
    private CameraView mCameraView;

    /** 相机参数 **/
    private CameraParameter mParameter;

    /** 底部菜单布局 **/
    private BottomSheetBehavior<LinearLayout> mSheetBehavior;

    /** 工具条 **/
    private LinearLayout llGesture;

    /** SurfaceView **/
    private SurfaceHolder mSurfaceHolder;

    /** 显示偏差比率 **/
    private float ratio;

    /**
     * bitmapToFeature stores the reference feature here. getMemoryFeatures and getNameByIndex both
     * follow the map's iteration order, so a row index from one maps to the right key in the other
     * while the map is unchanged.
     */
    private final Map<String, float[]> memoryMap = new HashMap<>();
    private TextView tvResult;

    private Handler handler;
    private Runnable runnable;

    /**
     * Fail votes left before failure is reported. Only every tenth matched frame casts a vote, so
     * with 3 the earliest failure comes at matched frame 30.
     */
    private int checkTime = 3;
    /**
     * Pass votes needed before success is reported. Pass and fail votes count down separately, and
     * whichever counter reaches zero first ends the screen.
     */
    private int checkSuccessTime = 3;
    /**
     * A frame whose score is at or above this threshold casts a pass vote. onCreate may lower it
     * from the intent but never raises it above 0.4.
     */
    private float similarityNum = 0.4f;
    /**
     * 2 selects compare mode, with matching against the reference face and the result text. Any
     * other value selects capture mode, with the capture button and the bottom sheet.
     */
    private int pageType;
    private int matchNum = 0;

    /**
     * Set by the first preview frame and read by the watchdog runnable.
     */
    private boolean openSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageType = getIntent().getIntExtra("Page_Type", 1);
        setContentView(R.layout.detect_match_face);
        mParameter = PreferencesUtility.getCameraParameter(this);

        // Created in onCreate, so it posts to the main thread, where the watchdog's toast and
        // finish have to run.
        handler = new Handler();
        runnable=new Runnable(){
            @Override
            public void run() {
                // With no frame yet, the watchdog sets DetectMatchManager.needLoading, tells both
                // listeners onCancel through finishActivity, and closes.
                if (!openSuccess) {
                    DetectMatchManager.needLoading = true;
                    Toast.makeText(DetectMatchFaceActivity.this, "初始化失败，请稍候重试~", Toast.LENGTH_LONG).show();
                    finishActivity();
                    finish();
                }
            }
        };

        // If no preview frame arrives within 3 s of the camera permission being held, the screen
        // closes with a toast. The first frame, finishActivity and onDestroy all cancel this check.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            handler.postDelayed(runnable,3000);
        }

        // initView must run before initPreview, because initPreview reads mCameraView.
        initView();
        initPreview();
        initCameraParameter();
        // Opens the camera after 300 ms if the permission is already held; otherwise it asks the
        // user for it.
        requestPermission();

        FaceRecognize.getInstance().initModels(getAssets());
        // Each face box drawn on the overlay is passed with this ratio, and updateParameter
        // recomputes it when the camera parameters change.
        ratio = CommonUtil.calculateBiasRatio(mParameter, this);

        if (pageType == 2) {
            // The threshold is capped: an extra of 0.6 gives 0.4, 0.3 gives 0.3, and a missing
            // extra keeps 0.4.
            float keyScore = getIntent().getFloatExtra(DetectMatchManager.KEY_SCORE, similarityNum);
            // 阈值最高为0.4
            if (keyScore >= 0.4f) {
                similarityNum = 0.4f;
            } else {
                similarityNum = keyScore;
            }

            // Runs in the background, so memoryMap stays empty and featureMatch shows the "(2)"
            // message until the reference feature is stored.
            bitmapToFeature();
            findViewById(R.id.iv_capture).setVisibility(View.GONE);
            findViewById(R.id.include_bottom_sheet).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv_result).setVisibility(View.GONE);
        }
        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishActivity only cancels the watchdog and notifies the listeners; finish
                // closes the screen.
                finishActivity();
                finish();
            }
        });
    }

    private void initView() {
        tvResult = findViewById(R.id.tv_result);
        mCameraView = findViewById(R.id.view_camera);
        initSheetBehavior();
        initGesture();
        initSurface();
    }

    // 控制区域
    private void initSheetBehavior() {
        mSheetBehavior = BottomSheetBehavior.from((LinearLayout)findViewById(R.id.include_bottom_sheet));
        mSheetBehavior.setHideable(false);
    }

    // 滑动条
    private void initGesture() {
        llGesture = findViewById(R.id.ll_gesture);
        llGesture.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener at once sets the peek height from the first layout only,
                // not on every later layout pass.
                llGesture.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // With the peek height set to the gesture bar's height, the collapsed sheet shows
                // just that bar; setHideable(false) keeps it from being swiped away entirely.
                mSheetBehavior.setPeekHeight(llGesture.getMeasuredHeight());
            }
        });
    }

    // SurfaceView
    private void initSurface() {
        SurfaceView sfvFace = findViewById(R.id.view_surface);
        // The overlay sits above the camera view with a transparent format, so only the drawn face
        // boxes cover the preview.
        sfvFace.setZOrderOnTop(true);
        mSurfaceHolder = sfvFace.getHolder();
        mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
    }

    // 相机参数
    private void initCameraParameter() {
        new ParameterControl(this, mParameter).setCallback(parameter -> {
            // A changed parameter set is saved, applied to the camera view, and used to recompute
            // ratio.
            mParameter = parameter;
            updateParameter();
        });
    }

    // 更新相机参数
    private void updateParameter() {
        PreferencesUtility.setCameraParameter(mParameter, this);
        mCameraView.setParameter(mParameter);

        ratio = CommonUtil.calculateBiasRatio(mParameter, this);
    }

    // 相机预览
    private void initPreview() {
        mCameraView.setParameter(mParameter);
        mCameraView.setPreviewCallback((nv21, mWidth, mHeight) -> {
            // The first frame disarms the watchdog; on later frames the removal finds nothing to
            // remove.
            openSuccess = true;
            if (handler != null && runnable != null) {
                handler.removeCallbacks(runnable);
            }
            detectFace(nv21, mWidth, mHeight);
        });
    }

    private void detectFace(byte[] nv21, int mWidth, int mHeight) {
        detectThread.submit(() -> {
            // The camera path passes 0 as the last argument to detectFace and featureExtract,
            // while the bitmap paths in takePicture and bitmapToFeature pass 1.
            int[] faceInfo = FaceRecognize.getInstance().detectFace(nv21, mWidth, mHeight, 0);
            // A null result or a single element means no face was found, so the overlay is cleared
            // and nothing is matched.
            if (faceInfo == null || faceInfo.length == 1) {
                surfaceDraw(null);
                showResult("", "未识别到人脸(1)" );
                return;
            }

            surfaceDraw(faceInfo);
            featureMatch(nv21, mWidth, mHeight, faceInfo);
        });
    }

    // 绘制人脸
    private void surfaceDraw(int[] faceInfo) {
        PhotoUtils.surfaceDraw(mSurfaceHolder, faceInfo, ratio);
    }

    private void featureMatch(byte[] nv21, int mWidth, int mHeight, int[] faceInfo) {
        recognizeThread.submit(() -> {
            // The map is empty before bitmapToFeature finishes, when its input cannot be decoded,
            // and in capture mode, where it is never filled.
            if (memoryMap.size() > 0) {
                float[] feature = FaceRecognize.getInstance().featureExtract(nv21, mWidth, mHeight, faceInfo, 0);
                // result[0] is the row index of the best reference and result[1] is its score; the
                // score is compared with >= against the threshold, so higher counts as more alike.
                final float[] result = SimilarUtil.distanceArray(feature, getMemoryFeatures());
                String name = getNameByIndex((int) result[0]);
                String scoreStr = result[1] + "";
                // Shows at most 4 characters: 0.87654 shows as "0.87", -0.12 as "-0.1", and 1.0
                // stays "1.0".
                if (scoreStr.length() > 4) {
                    scoreStr = scoreStr.substring(0, 4);
                }
                showResult(name, "人脸识别中..." + scoreStr);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // matchNum is counted on the UI thread, so only every tenth matched frame
                        // casts a vote, whatever order the frames finish in.
                        matchNum++;
                        if (matchNum % 10 == 0) {
                            // With the threshold at 0.4, a score of 0.45 casts a pass vote and
                            // 0.39 a fail vote.
                            if (result[1] >= similarityNum) {
                                checkSuccessTime--;
                                if (checkSuccessTime <= 0) {
                                    if (DetectMatchManager.onCompareListener != null) {
                                        DetectMatchManager.onCompareListener.onCompare(1f);
                                        // A success resets the static failure count shared by all
                                        // instances of this screen. finish runs even when no
                                        // listener is set.
                                        DetectMatchManager.checkTime = 0;
                                    }
                                    finish();
                                }
                            } else {
                                checkTime--;
                                if (checkTime <= 0) {
                                    if (DetectMatchManager.onCompareListener != null) {
                                        DetectMatchManager.onCompareListener.onCompare(0f);
                                        // This static count survives across instances and only
                                        // grows while a listener is set; from the third failed
                                        // session onward each failure also shows the toast.
                                        DetectMatchManager.checkTime++;
                                        if (DetectMatchManager.checkTime >= 3) {
                                            try {
                                                Toast.makeText(DetectMatchFaceActivity.this, "多次识别不通过，请联系管理员重新采集人脸~", Toast.LENGTH_LONG).show();
                                            } catch (Exception exception) {

                                            }
                                        }
                                    }
                                    finish();
                                }
                            }
                        }
                    }
                });
            } else {
                showResult("", "未识别到人脸(2)" );
            }
        });
    }

    private void showResult(final String name, final String message) {
        runOnUiThread(() -> tvResult.setText(name + "\n" + message));
    }

    /**
     * Rows hold the map's own value arrays in iteration order, and each one replaces the
     * 128-length row allocated here.
     */
    private float[][] getMemoryFeatures() {
        if (memoryMap.size() == 0) {
            return null;
        }
        float[][] array = new float[memoryMap.size()][128];
        int i = 0;
        for (Map.Entry<String, float[]> entry : memoryMap.entrySet()) {
            array[i] = entry.getValue();
            i++;
        }
        return array;
    }

    /**
     * Steps the iterator index times; an index at or past the map's size throws
     * NoSuchElementException.
     */
    private String getNameByIndex(int index) {
        Iterator iterator = memoryMap.entrySet().iterator();
        for (int i = 0; i < index; i++) {
            iterator.next();
        }
        return (String) ((Map.Entry) iterator.next()).getKey();
    }

    public void takePicture(View view) {
        // Runs detection and feature extraction on the calling thread, using the preview's current
        // bitmap.
        Bitmap bitmap = mCameraView.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        byte[] nv21 = PhotoUtils.getPixelsRGBA(bitmap);

        int[] faceInfo = FaceRecognize.getInstance().detectFace(nv21, width, height, 1);
        if (faceInfo != null && faceInfo.length > 1) {
            float[] feature = FaceRecognize.getInstance().featureExtract(nv21, width, height, faceInfo, 1);
            // The avatar is cut from the full bitmap using the detected face box and is what
            // saveImage writes.
            final Bitmap avatar = PhotoUtils.getAvatar(bitmap, faceInfo);

            DialogHelper.showDialog(this, avatar, feature, new DialogHelper.EnterCallback() {
                @Override
                public void onConfirm(String name, float[] feature) {
                    // Saving and closing happen in a background task once the dialog is confirmed;
                    // any exception from saveImage skips finish.
                    AsyncTaskUtil.getInstance().doTask(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                saveImage(avatar);

                                finish();
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            });

        } else {
            Toast.makeText(this, getText(R.string.no_face_be_detection), Toast.LENGTH_SHORT).show();
        }
    }

    /*****************************
     * 图片提取特征值
     * 从图片路径或Base64数据解析图片，提取特征值存入memoryMap
     */
    private void bitmapToFeature() {
        AsyncTaskUtil.getInstance().doTask(() -> {
            // The same value can be an image file path, when it ends in jpg or png in either case,
            // or else Base64 image data that is decoded in memory.
            final String path = DetectMatchManager.KEY_INPUTPATH;
            showResult("", "未识别到人脸1" );
            File file = new File(path);
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            Bitmap bitmap;
            if (path.endsWith(".JPG") || path.endsWith(".jpg") || path.endsWith(".png") || path.endsWith(".PNG")) {
                bitmap = BitmapFactory.decodeFile(path);
            } else {
                byte[] decode = Base64.decode(path, Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
            }

            // Undecodable input ends the task silently, so every frame keeps showing the "(2)"
            // message.
            if (bitmap == null) {
                return;
            }

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            byte[] nv21 = PhotoUtils.getPixelsRGBA(bitmap);
            int[] faceInfo = FaceRecognize.getInstance().detectFace(nv21, width, height, 1);
            Log.e("DetectMatchFaceActivity", "1111");

            showResult("", "未识别到人脸2" );

            if (faceInfo != null && faceInfo.length > 1) {
                float[] feature = FaceRecognize.getInstance().featureExtract(nv21, width, height, faceInfo, 1);
                // Only one reference is stored, so getNameByIndex returns this key for every
                // match.
                memoryMap.put("", feature);
                showResult("", "未识别到人脸3" );
                Log.e("DetectMatchFaceActivity", "2222");
            } else {
                showResult("", "未识别到人脸4" );
                // The task runs off the UI thread, so the toast is posted to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DetectMatchFaceActivity.this, "解析失败，请稍候重试~", Toast.LENGTH_LONG).show();
                    }
                });
            }

        });
    }

    /* 保存图片 */
    private void saveImage(Bitmap bitmap) {
        try {
            // Scales to a 540-pixel width and keeps the aspect ratio: a 270x360 avatar gets scale
            // 2.0 and becomes 540x720. If scaling throws, the original bitmap is kept.
            int bgWidth = 540;
            if (bitmap != null) {
                int rawWidth = bitmap.getWidth();
                int rawHeight = bitmap.getHeight();
                float widthScale = (float) bgWidth / rawWidth;
                float heightScale = widthScale;
                Matrix matrix = new Matrix();
                matrix.postScale(widthScale, heightScale);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeight, matrix, true);
            }
        } catch (Exception ex) {

        }

        File file;
        final String path = DetectMatchManager.KEY_INPUTPATH;
        final String imageName = System.currentTimeMillis() + ".jpg";
        // An input path naming an image file is overwritten in place; any other path is used as a
        // directory and gets "<millis>.jpg".
        if (path.endsWith(".png") || path.endsWith(".PNG") || path.endsWith(".jpg") || path.endsWith(".JPG")) {
            file = new File(path);
        } else {
            file = new File(path, imageName);
        }
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // An existing file is deleted first, so the stream writes a new file.
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Always written as JPEG at quality 100, even when the target name ends in .png.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            Log.i("DetectMatchFaceActivity", "已经保存");
        } catch (Exception e) {
        }

        if (DetectMatchManager.onDetectListener != null) {
            // The listener gets the file's absolute path and a new random UUID after the write
            // attempt, whether or not the write threw.
            DetectMatchManager.onDetectListener.onDetect(file.getAbsolutePath(), String.valueOf(UUID.randomUUID()));
        }
    }

    // 请求相机权限
    private void requestPermission() {
        String[] params = {Manifest.permission.CAMERA};
        // The 300 ms delay runs on the main thread; when the permission is granted later,
        // onPermissionsGranted opens the camera instead.
        if (EasyPermissions.hasPermissions(this, params))
            ThreadUtil.runOnMainThreadDelayed(() -> mCameraView.openCamera(), 300);
        else
            EasyPermissions.requestPermissions(this, "The app must have the permission of cameras", 0, params);
    }

    // 相机权限回调
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        mCameraView.openCamera();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Arms the watchdog once the user answers, since onCreate armed it only when the
        // permission was already held. On denial no frames come, so the screen closes 3 s later.
        handler.postDelayed(runnable,3000);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        // Opens the camera on every resume, and onPause releases it, so returning to the screen
        // restarts the preview.
        mCameraView.openCamera();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mCameraView.releaseCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Queued frames are dropped and the models are released only after a frame already
        // running has finished with them.
        detectThread.shutdownNow();
        recognizeThread.shutdownNow();
        try {
            // Each wait lasts at most 1 s, and an interrupt stops the waiting early.
            detectThread.awaitTermination(1, TimeUnit.SECONDS);
            recognizeThread.awaitTermination(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        }
        // The models are released only after both executors have been stopped.
        FaceRecognize.getInstance().faceDeInit();
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the screen and then notifies both listeners through finishActivity that it was
        // cancelled.
        super.onBackPressed();
        finishActivity();
    }

    /**
     * Doesn't close the screen itself; callers follow it with finish, apart from onBackPressed,
     * where the back press already closes it.
     */
    private void finishActivity() {
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        if (DetectMatchManager.onDetectListener != null) {
            DetectMatchManager.onDetectListener.onCancel();
        }

        if (DetectMatchManager.onCompareListener != null) {
            DetectMatchManager.onCompareListener.onCancel();
        }
    }
}
