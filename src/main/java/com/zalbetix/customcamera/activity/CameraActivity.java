/*
 * Runs a full-screen photo capture screen on the legacy android.hardware.Camera API: the camera
 * opens on resume, previews into a SurfaceView and is released on pause or when the surface goes
 * away. A shutter tap takes a picture at once or after a countdown. The JPEG is rotated from
 * accelerometer and display angles, saved to the external cache and added to a horizontal
 * thumbnail strip, where a tap previews it and a long press deletes it. The pics list is shared by
 * the strip, the shot limit and CameraManager.sCameraCallback. That callback gets flag 1 after
 * each change when real-time mode is on, and flag 0 once on exit. isPreviewing gates the shutter
 * and isResume keeps late callbacks from restarting a released camera.
 */
package com.zalbetix.customcamera.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.shinichi.library.ImagePreview;
import cc.shinichi.library.bean.ImageInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.gson.Gson;
import com.zalbetix.customcamera.CameraManager;
import com.zalbetix.customcamera.R;
import com.zalbetix.customcamera.utils.AngleUtil;
import siren.ocean.recognize.util.AsyncTaskUtil;
import com.zalbetix.customcamera.utils.BitmapUtils;
import com.zalbetix.customcamera.utils.CameraParamUtil;
import com.zalbetix.customcamera.utils.CameraUtil;
import com.zalbetix.customcamera.utils.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Acts as its own surface callback and click listener, so the holder and every button in the
 * layout report back to this one instance.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {
    private Context context;
    private SurfaceView surfaceView;
    private Camera mCamera;
    private SurfaceHolder mHolder;
    /**
     * Holds a camera id rather than a facing value; switchCamera advances it modulo the camera
     * count, and the rotation and mirroring code compares it with the facing constants.
     */
    private int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * menuPopviewHeight is the screen height left below a 4:3 preview; picHeight is recomputed in
     * setupCamera from the chosen picture size.
     */
    private int screenWidth, screenHeight, picHeight, menuPopviewHeight;
    private int animHeight;
    private ImageView camera_close, img_camera, camera_delay_time, camera_square, camera_frontback;
    private View homeCustom_cover_top_view, homeCustom_cover_bottom_view;//裁剪
    private ImageView flash_toggle;
    private ImageView flash_light;
    private View home_camera_cover_top_view, home_camera_cover_bottom_view;//裁剪
    /**
     * Read by the shutter to set the flash before an immediate shot, and cycled by the two flash
     * buttons.
     */
    private int light_num = 0;//0关闭,1开启,2自动
    /**
     * The countdown thread decrements delay_time to 0, so after a timed shot the timer is off
     * until the timer button is pressed again.
     */
    private int delay_time = 0, delay_time_temp = 0;//延迟拍照时间
    private RelativeLayout home_custom_top_relative, homecamera_bottom_relative;
    /**
     * While true, closing the screen and changing the timer are refused.
     */
    private boolean is_camera_delay = false;//延时拍照进行中
    private TextView camera_delay_time_text;//倒计时秒数

    //拍照判断
    private volatile boolean isPreviewing = false;
    /**
     * Written on the UI thread in onResume/onPause and read in callbacks that may run after the
     * activity has paused.
     */
    private volatile boolean isResume = false;
    /**
     * Becomes a cap on the whole list in onCreate, where the count of passed-in photos is added to
     * it.
     */
    private int maxNumber = 500;//最大图片数目
    /**
     * When 1, updateCameraCallback reports the list after every add or delete instead of only on
     * exit.
     */
    private int changeRealTime = 0;//实时获取回调 1实时 0不实时

    //重力感应
    private long lastClickTime;
    /**
     * Latest device tilt from the accelerometer listener, combined with cameraAngle when a shot
     * starts.
     */
    private int angle = 0;
    /**
     * Rotation applied to the saved bitmap, fixed at the moment capture is called so later tilting
     * does not change it.
     */
    private int nowAngle;
    /**
     * Display orientation of the open camera; capture only handles 90 and 270 when deriving
     * nowAngle.
     */
    private int cameraAngle = 90;
    /**
     * Fetched lazily on register and set back to null on unregister.
     */
    private SensorManager sm = null;

    /**
     * Created with the no-argument Handler on the thread that builds the activity, so countdown
     * messages and the focus timeout run on the UI thread. what 0 is a countdown tick and what 2
     * an interrupted countdown.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    is_camera_delay = false;
                    break;
                // Each tick shows the remaining seconds; the tick that sees 0 takes the shot. With
                // a 3 s timer, "3" is shown at the tap, the ticks show 2 and 1, and the third tick
                // captures and hides the text.
                case 0:
                    if (delay_time > 0) {
                        camera_delay_time_text.setText(delay_time + "");
                    }
                    try {
                        if (delay_time == 0) {
                            capture();
                            is_camera_delay = false;
                            camera_delay_time_text.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    };
    /**
     * File paths of passed-in and captured photos, in strip order; the adapter, the limit check
     * and the callbacks all read this same list.
     */
    private RecyclerView recyclerView;
    MyAdapter adapter;
    private List<String> pics = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_1);
        context = this;//将当前的Activity传递给上下文
        // Expected as a JSON array of path strings; an empty or missing extra starts with an empty
        // list.
        String pic_s = getIntent().getStringExtra("pic_s");//本地路径为一个List
        maxNumber = getIntent().getIntExtra("max_num", 500);//最大数目
        changeRealTime = getIntent().getIntExtra("change_real_time", 0);

        if (!TextUtils.isEmpty(pic_s)) {
            Gson gson = new Gson();
            // Parsed with the raw List type, so the entries are whatever Gson makes of each JSON
            // element, which is a String for string elements.
            List<String> passedPics = gson.fromJson(pic_s, List.class);
            if (passedPics != null) {
                pics.addAll(passedPics);
            }
        }
        // With max_num 5 and 2 passed paths the cap becomes 7, allowing 5 new shots.
        maxNumber = maxNumber + pics.size();

        initView();//初始化各个控件
        initData();
    }

    /**
     * Draws the tap-to-focus rectangle and starts the focus request on the camera.
     */
    private OverCameraView mOverCameraView;

    private void initView() {//初始化各个控件
        recyclerView = findViewById(R.id.recycler_view);
        // Horizontal, non-reversed strip, so the newest photo appended to pics appears at the
        // right end.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);

        mOverCameraView = findViewById(R.id.over);//自定义控件
        surfaceView = findViewById(R.id.surfaceView);
        mHolder = surfaceView.getHolder();//SurfaceView能对自己surface进行监视和控制，它的兄弟组件SurfaceHolder允许你访问变量surface。 可以通过获取SurfaceView的SurfaceHolder调用getHolder() 访问该Surface。
        // From here on, surface creation, size changes and destruction drive starting, restarting
        // and releasing the preview.
        mHolder.addCallback(this);// 为 SurfaceView设置getHolder()的Callback事件监听
        img_camera = findViewById(R.id.img_camera);//拍照
        img_camera.setOnClickListener(this);
        camera_close = findViewById(R.id.close);//关闭
        camera_close.setOnClickListener(this);
        home_custom_top_relative = findViewById(R.id.home_custom_top_relative);
        home_custom_top_relative.setAlpha(0.8f);
        camera_frontback = findViewById(R.id.camera_frontback);//前后置摄像头切换
        camera_frontback.setOnClickListener(this);
        camera_delay_time = findViewById(R.id.camera_delay_time);//定时
        camera_delay_time.setOnClickListener(this);
        camera_square = findViewById(R.id.camera_square);//全面屏 1比1
        camera_square.setOnClickListener(this);
        homeCustom_cover_top_view = findViewById(R.id.homeCustom_cover_top_view);//全面屏
        homeCustom_cover_bottom_view = findViewById(R.id.homeCustom_cover_bottom_view);//全面屏
        homeCustom_cover_top_view.setAlpha(0.5f);
        homeCustom_cover_bottom_view.setAlpha(0.5f);
        home_camera_cover_top_view = findViewById(R.id.home_camera_cover_top_view);//全面屏
        home_camera_cover_bottom_view = findViewById(R.id.home_camera_cover_bottom_view);//全面屏
        home_camera_cover_top_view.setAlpha(1f);
        home_camera_cover_bottom_view.setAlpha(1f);
        flash_light = findViewById(R.id.flash_light);//闪光灯
        flash_light.setOnClickListener(this);
        flash_toggle = findViewById(R.id.flash);//闪光灯
        flash_toggle.setOnClickListener(this);
        camera_delay_time_text = findViewById(R.id.camera_delay_time_text);//拍照倒数秒数显示
        homecamera_bottom_relative = findViewById(R.id.homecamera_bottom_relative);//全面屏
    }

    private void initData() {//初始化屏幕尺寸参数
        // Must run before any touch or square toggle, because zoomGradient, menuPopviewHeight and
        // animHeight all come from these screen sizes.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        if (screenWidth <= 0) {//发生异常时
            screenWidth = 1080;
        }
        if (screenHeight <= 0) {//发生异常时
            screenHeight = 1920;
        }
        // Pixel distance a pinch must change before zoom moves; on a 1080-wide screen it is 54.
        zoomGradient = screenWidth / 20;
        // For 1080x1920, menuPopviewHeight = 1920 - 1440 = 480; if SystemUtils.dp2px returns 132
        // for 44dp, animHeight = (1920 - 1080 - 480 - 132) / 2 = 114, the height each cover grows
        // to.
        menuPopviewHeight = screenHeight - screenWidth * 4 / 3;
        //动画效果1
        animHeight = (screenHeight - screenWidth - menuPopviewHeight - SystemUtils.dp2px(context, 44)) / 2;
    }

    //点击事件
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_camera) {//拍照
            // lastClickTime is shared with the camera switch button, so a shot also blocks
            // switching for 2 s and a switch blocks shooting for 1 s.
            long nowTime = System.currentTimeMillis();
            if (Math.abs(nowTime - lastClickTime) <= 1000) {
                return;
            }
            // Checked before lastClickTime is updated, so a refused tap does not restart the
            // debounce window.
            if (pics.size() >= maxNumber) {
                Toast.makeText(this, "最多拍摄" + maxNumber + "张照片", Toast.LENGTH_SHORT).show();
                return;
            }
            lastClickTime = nowTime;
            // isPreviewing is true only while a preview is running; clearing it here blocks further
            // shots until the saved photo's UI step restarts the preview and sets it back.
            if (isPreviewing) {//isPreviewing拍照完成自动改为false,再更换后改为ture！！！
                // Only the immediate path applies light_num here; a timed shot calls capture from
                // the handler without this step.
                if (delay_time == 0) {
                    switch (light_num) {// 0=关闭,1=开启,2=自动
                        case 0:
                            CameraUtil.getInstance().turnLightOff(mCamera);
                            break;
                        case 1:
                            CameraUtil.getInstance().turnLightOn(mCamera);
                            break;
                        case 2:
                            CameraUtil.getInstance().turnLightAuto(mCamera);
                            break;
                    }
                    capture();
                } else {
                    // Shows the starting number at once, since the first handler tick only arrives
                    // after one second.
                    camera_delay_time_text.setVisibility(View.VISIBLE);
                    camera_delay_time_text.setText(delay_time + "");
                    is_camera_delay = true;
                    // Background thread ticks once per second, decrementing delay_time and posting
                    // what 0; an interrupt posts what 2 to clear the countdown flag.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (delay_time > 0) {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    mHandler.sendEmptyMessage(2);//报错了
                                    return;
                                }
                                delay_time--;
                                mHandler.sendEmptyMessage(0);
                            }
                        }
                    }).start();
                }
                // Cleared for both paths, so further shutter taps during a countdown or while a
                // photo is saved are ignored.
                isPreviewing = false;
            }
        } else if (id == R.id.camera_square) {
            // index flips between 0 and 1 each press, so the button alternates showing and hiding
            // the square covers.
            if (index == 0) {//从0向1
                showSquareCovers();
            } else if (index == 1) {//从1向0
                hideSquareCovers();
            }
        } else if (id == R.id.camera_frontback) {
            //摄像头切换
            long nowTime = System.currentTimeMillis();
            if (Math.abs(nowTime - lastClickTime) <= 2000) {
                return;
            }
            lastClickTime = nowTime;
            switchCamera();
        } else if (id == R.id.close) {
            if (is_camera_delay) {
                Toast.makeText(this, "正在拍照请稍后...", Toast.LENGTH_SHORT).show();
            } else {
                finishCamera();
            }
        } else if (id == R.id.flash_light) {
            // Both flash buttons refuse while the front camera is active, and do nothing without
            // an open camera.
            if (mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                Toast.makeText(context, "请切换为后置摄像头开启闪光灯", Toast.LENGTH_SHORT).show();
                return;
            }
            if (mCamera == null)
                return;
            Camera.Parameters parameter = mCamera.getParameters();
            // Cycles off, on, auto, off; "on" uses torch mode, so the light stays lit during
            // preview rather than firing only at capture.
            switch (light_num) {
                case 0:
                    light_num = 1;
                    flash_light.setImageResource(R.drawable.ic_flash_on_1);
                    flash_toggle.setImageResource(R.drawable.on_flash_icon_1);
                    parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    mCamera.setParameters(parameter);
                    break;
                case 1:
                    light_num = 2;
                    parameter.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    mCamera.setParameters(parameter);
                    flash_light.setImageResource(R.drawable.ic_flash_auto_1);
                    flash_toggle.setImageResource(R.drawable.off_flash_icon_1);
                    break;
                case 2:
                    light_num = 0;
                    parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    mCamera.setParameters(parameter);
                    flash_light.setImageResource(R.drawable.ic_flash_off_1);
                    flash_toggle.setImageResource(R.drawable.off_flash_icon_1);
                    break;
            }
        } else if (id == R.id.flash) {
            if (mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                Toast.makeText(context, "请切换为后置摄像头开启闪光灯", Toast.LENGTH_SHORT).show();
                return;
            }
            if (mCamera == null) {
                return;
            }
            Camera.Parameters parameter = mCamera.getParameters();
            // Acts as a plain on/off toggle: on goes to off, while off or auto goes to torch on.
            switch (light_num) {
                case 1:
                    light_num = 0;
                    parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    mCamera.setParameters(parameter);
                    flash_light.setImageResource(R.drawable.ic_flash_off_1);
                    flash_toggle.setImageResource(R.drawable.off_flash_icon_1);
                    break;
                case 0:
                case 2:
                    light_num = 1;
                    flash_light.setImageResource(R.drawable.ic_flash_on_1);
                    flash_toggle.setImageResource(R.drawable.on_flash_icon_1);
                    parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    mCamera.setParameters(parameter);
                    break;
            }
        } else if (id == R.id.camera_delay_time && !is_camera_delay) {
            // Cycles 0 -> 3 -> 5 -> 10 -> 0 seconds. A countdown in progress leaves it unchanged.
            switch (delay_time) {
                case 0://不延时，变成3s
                    delay_time = 3;
                    delay_time_temp = 3;
                    break;
                case 3:
                    delay_time = 5;
                    delay_time_temp = 5;
                    break;
                case 5:
                    delay_time = 10;
                    delay_time_temp = 10;
                    break;
                case 10:
                    delay_time = 0;
                    delay_time_temp = 0;
                    break;
            }
        }
    }

    /**
     * Ignored while paused, since the camera is released then and onResume will reopen the current
     * id.
     */
    public void switchCamera() {
        if (!isResume) {
            return;
        }
        // The current camera is released before the next one is opened, and releasing also clears
        // mCamera so failed opens leave it null.
        releaseCamera();
        // With two cameras the id alternates 0, 1, 0; with three it cycles 0, 1, 2.
        mCameraId = (mCameraId + 1) % Camera.getNumberOfCameras();
        // Capture rotation follows the camera now open.
        cameraAngle = CameraParamUtil.getInstance().getCameraDisplayOrientation(this, mCameraId);
        // getCamera returns null on failure; startPreview then throws inside its try and
        // isPreviewing stays false, keeping the shutter disabled.
        mCamera = getCamera(mCameraId);
        if (null != mHolder) {
            startPreview(mCamera, mHolder);
        }
    }

    /**
     * 0 while the full-height preview shows, 1 while the square covers are extended.
     */
    private int index = 0;

    /**
     * 全面屏：切换为1比1取景
     */
    public void showSquareCovers() {
        // Grows both covers from 0 to animHeight over 300 ms. The top cover sits just under the
        // 44dp top bar; the bottom cover's top margin is screenHeight - menuPopviewHeight - value,
        // so its lower edge stays on the bottom menu area, e.g. 1920 - 480 - 114 = 1326 at the
        // end.
        ValueAnimator animator = ValueAnimator.ofInt(0, animHeight);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {//属性动画
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt yields Integer values, so parsing the string form gives the current
                // height.
                String s = animation.getAnimatedValue().toString();
                int value = Integer.parseInt(s);
                RelativeLayout.LayoutParams layoutparam_view_top = new RelativeLayout.LayoutParams(screenWidth, value);
                layoutparam_view_top.setMargins(0, SystemUtils.dp2px(context, 44), 0, 0);
                homeCustom_cover_top_view.setLayoutParams(layoutparam_view_top);
                //homeCustom_cover_bottom_view
                RelativeLayout.LayoutParams layoutparam_view_bottom = new RelativeLayout.LayoutParams(screenWidth, value);
                layoutparam_view_bottom.setMargins(0, screenHeight - menuPopviewHeight - value, 0, 0);
                homeCustom_cover_bottom_view.setLayoutParams(layoutparam_view_bottom);
            }
        });
        animator.start();
        //将三个view移动到最前面！否则就会被覆盖
        homeCustom_cover_top_view.bringToFront();
        home_custom_top_relative.bringToFront();
        homeCustom_cover_bottom_view.bringToFront();
        // Marks the square state so the next press of the square button hides the covers.
        index++;
    }

    public void hideSquareCovers() {
        // Reverse of showSquareCovers: the covers shrink back to 0 height.
        ValueAnimator animator = ValueAnimator.ofInt(animHeight, 0);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                String s = animation.getAnimatedValue().toString();
                int value = Integer.parseInt(s);
                RelativeLayout.LayoutParams layoutparam_view_top = new RelativeLayout.LayoutParams(screenWidth, value);
                layoutparam_view_top.setMargins(0, SystemUtils.dp2px(context, 44), 0, 0);
                homeCustom_cover_top_view.setLayoutParams(layoutparam_view_top);
                //homeCustom_cover_bottom_view
                RelativeLayout.LayoutParams layoutparam_view_bottom = new RelativeLayout.LayoutParams(screenWidth, value);
                layoutparam_view_bottom.setMargins(0, screenHeight - menuPopviewHeight - value, 0, 0);
                homeCustom_cover_bottom_view.setLayoutParams(layoutparam_view_bottom);
            }
        });
        animator.start();
        // Reset directly to 0 so the toggle state matches the now-hidden covers.
        index = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before startPreview, which returns immediately while isResume is false.
        isResume = true;
        // Reopens only if a previous onPause or surfaceDestroyed released the camera; if the
        // surface is not ready yet, surfaceCreated calls startPreview again.
        if (mCamera == null) {
            mCamera = getCamera(mCameraId);
            if (null != mHolder) {
                startPreview(mCamera, mHolder);
            }
        }
        // Refreshed on every resume so capture uses the orientation for the current display and
        // camera.
        cameraAngle = CameraParamUtil.getInstance().getCameraDisplayOrientation(this, mCameraId);
        registerSensorManager(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared first so any preview restart arriving after this point is skipped by
        // startPreview.
        isResume = false;
        releaseCamera();
        unregisterSensorManager(this);
    }

    /**
     * Returns null when the camera cannot be opened for any reason, for example when it is in use
     * or the id is invalid.
     */
    private Camera getCamera(int cameraId) {
        Camera camera = null;
        try {
            camera = Camera.open(cameraId);
        } catch (Exception e) {
        }
        return camera;
    }

    /**
     * setupCamera runs on every start, so the preview size, picture size and surface height are
     * re-derived after each shot and switch.
     */
    private void startPreview(Camera camera, SurfaceHolder holder) {
        try {
            // Bails out after onPause so callbacks arriving late do not restart a released camera.
            // isPreviewing turns true only if every step succeeded; on any error, including a null
            // camera, the shutter stays disabled.
            if (!isResume) {
                return;
            }
            setupCamera(camera);
            camera.setPreviewDisplay(holder);
            CameraUtil.getInstance().setCameraDisplayOrientation(this, mCameraId, camera);
            camera.startPreview();
            isPreviewing = true;
        } catch (Exception e) {
        }
    }

    private CameraLoadingDialog cameraLoadingDialog;

    /**
     * The dialog is created once and reused; errors from showing or dismissing it are caught.
     */
    private void showLoading(boolean show) {
        try {
            if (cameraLoadingDialog == null) {
                cameraLoadingDialog = new CameraLoadingDialog(this, 0);
                cameraLoadingDialog.setCancelable(true);
                cameraLoadingDialog.setCanceledOnTouchOutside(true);
            }
            if (show) {
                cameraLoadingDialog.show();
            } else {
                cameraLoadingDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns without a camera; otherwise shows the loading dialog, fixes the rotation, and hands
     * the JPEG callback the save work.
     */
    private void capture() {
        if (mCamera == null) {
            return;
        }
        showLoading(true);
        // For 90 with tilt 90 the result is 180, and with tilt 270 it is 360 % 360 = 0; for 270
        // with tilt 90 it is 180. Any other cameraAngle keeps the previous nowAngle, which is 0
        // before the first shot.
        switch (cameraAngle) {
            case 90:
                nowAngle = Math.abs(cameraAngle + angle) % 360;
                break;
            case 270:
                nowAngle = Math.abs(cameraAngle - angle);
                break;
        }
        // Only the JPEG callback is supplied; shutter and raw callbacks are null.
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] data, Camera camera) {

                // Cleared again inside the task as well, so the shutter stays blocked until the UI
                // step sets it true.
                isPreviewing = false;
                AsyncTaskUtil.getInstance().doTask(new Runnable() {
                    @Override
                    public void run() {
                        isPreviewing = false;
                        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                        Matrix matrix = new Matrix();
                        // Back camera rotates by nowAngle; front camera rotates by 360 - nowAngle
                        // and then mirrors horizontally, e.g. nowAngle 270 gives a 90-degree turn
                        // plus a flip. Other ids get no transform.
                        if (mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                            matrix.setRotate(nowAngle);
                        } else if (mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            matrix.setRotate(360 - nowAngle);
                            matrix.postScale(-1, 1);   //镜像水平翻转
                        }

                        // Filtering is on, and the output dimensions follow the rotated matrix, so
                        // a 90-degree turn swaps width and height.
                        Bitmap rotaBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                        Log.e("CameraActivity", " " + rotaBitmap.getWidth() + " " + rotaBitmap.getHeight());
                        Log.e("CameraActivity", " " + rotaBitmap.getWidth() + " " + rotaBitmap.getHeight());
                        // Photos go to a rab_temp folder in the app's external cache, created on
                        // first use.
                        String localCachePath = getExternalCacheDir().getPath() + File.separator + "rab_temp";
                        {
                            File d = new File(localCachePath);
                            if (!d.exists()) {
                                d.mkdirs();
                            }
                        }
                        // A random UUID with dashes removed gives a 32-character lowercase name,
                        // so successive shots never overwrite each other.
                        String fileName = UUID.randomUUID().toString().replace("-", "").toLowerCase() + ".jpg";
                        String filePath = localCachePath + File.separator + fileName;
                        Log.e("CameraActivity", "" + filePath);
                        BitmapUtils.saveJpeg(context, rotaBitmap, filePath, 100);

                        // Both bitmaps are recycled after saving to free pixel memory; the checks
                        // matter because createBitmap can return the source itself when no
                        // transform is needed.
                        if (!bmp.isRecycled()) {
                            bmp.recycle();
                        }
                        if (!rotaBitmap.isRecycled()) {
                            rotaBitmap.recycle();
                        }
                        // takePicture leaves the preview stopped, so it is restarted here. isPreviewing
                        // is set before the pause check, and the finally block dismisses the
                        // loading dialog even on that early return.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The thumbnail list is changed only here on the UI thread,
                                    // right before the strip is told.
                                    pics.add(filePath);
                                    // Runs before the resume check, so the list still reaches the
                                    // callback if the activity paused during saving.
                                    updateCameraCallback();
                                    isPreviewing = true;
                                    if (!isResume) {
                                        return;
                                    }
                                    // Stopped before startPreview so setupCamera can reapply sizes
                                    // before the preview resumes.
                                    mCamera.stopPreview();
                                    startPreview(mCamera, mHolder);
                                    adapter.notifyDataSetChanged();
                                    // Scrolls to the last index, which is the photo just added.
                                    recyclerView.scrollToPosition(pics.size() - 1);
                                } catch (Exception e) {

                                } finally {
                                    showLoading(false);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 设置相机的对焦模式、预览尺寸和照片尺寸，并按照片比例调整SurfaceView大小
     */
    private void setupCamera(Camera camera) {
        // Continuous-picture focus is applied only when the camera lists it; otherwise the default
        // focus mode stays.
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes.contains("continuous-picture")) {
            //对焦模式
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        // Sizes are looked up against at most 1080 pixels, so very wide screens do not select
        // larger sizes.
        int tempScreenWidth = screenWidth;
        if (tempScreenWidth > 1080) {
            tempScreenWidth = 1080;
        }
        //设置预览尺寸和照片尺寸
        Camera.Size size = CameraUtil.getInstance().getPropSizeForHeight(parameters.getSupportedPreviewSizes(), tempScreenWidth);
        // Preview and picture sizes are chosen separately from their own supported lists, and the
        // picture size is what the surface height follows.
        parameters.setPreviewSize(size.width, size.height);
        size = CameraUtil.getInstance().getPropSizeForHeight(parameters.getSupportedPictureSizes(), tempScreenWidth);
        parameters.setPictureSize(size.width, size.height);
        camera.setParameters(parameters);
        // For a 4000x3000 picture on a 1080-wide screen, 1080 * 4000 / 3000 = 1440; a non-positive
        // result falls back to the screen height.
        picHeight = screenWidth * size.width / size.height;
        if (picHeight <= 0) {
            picHeight = screenHeight;
        }
        // Uses the same ratio as picHeight, so the preview view has the picture's aspect, e.g.
        // 1080x1440.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, size.width * screenWidth / size.height);
        surfaceView.setLayoutParams(params);
    }

    /**
     * The preview callback is cleared before stopping and releasing; nulling mCamera makes the
     * later null checks in capture, the flash buttons and surfaceChanged skip their work.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Uses whatever camera onResume opened; with none open, startPreview fails inside its try.
        startPreview(mCamera, holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A size or format change restarts the preview so setupCamera and the display orientation
        // are applied again.
        if (mCamera == null) {
            return;
        }
        mCamera.stopPreview();
        startPreview(mCamera, holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // After this, mCamera is null, so the next onResume reopens the camera.
        releaseCamera();
    }

    /**
     * A selectPosition of -1 opens at the first photo with the page indicator hidden; null or
     * empty paths are left out of the preview list.
     */
    private void openBiPicActivity(Activity activity, List<String> paths, int selectPosition) {
        if (activity == null || paths == null) {
            return;
        }
        boolean isAdd = false;
        if (selectPosition == -1) {
            isAdd = true;
            selectPosition = 0;
        }
        List<ImageInfo> photos = new ArrayList<ImageInfo>();
        for (String path : paths) {
            if (path == null || TextUtils.isEmpty(path)) {
                continue;
            }
            ImageInfo pi = new ImageInfo();
            pi.setOriginUrl(path);
            photos.add(pi);
        }
        // Always loads the original files, closes on a tap, and has drag-to-close turned off in
        // both directions.
        ImagePreview.getInstance()
                .setContext(activity)
                .setIndex(selectPosition)
                .setImageInfoList(photos)
                .setLoadStrategy(ImagePreview.LoadStrategy.AlwaysOrigin)
                .setFolderName(activity.getString(R.string.app_name))     // 保存文件夹名
                .setZoomTransitionDuration(300)
                .setEnableClickClose(true)
                .setShowIndicator(!isAdd)
                .setEnableDragClose(false)
                .setEnableUpDragClose(false)
                .start();
    }


    @Override
    public void onBackPressed() {
        // Back goes through the same exit path as the close button but without the countdown
        // check.
        finishCamera();
    }

    /**
     * Hands the final list with flag 0 and clears the static callback so it fires only once; the
     * loading dialog is finished before the activity.
     */
    private void finishCamera() {
        if (CameraManager.sCameraCallback != null) {
            CameraManager.sCameraCallback.callback(pics, 0);
            CameraManager.sCameraCallback = null;
        }
        if (cameraLoadingDialog != null) {
            cameraLoadingDialog.finish();
        }
        finish();
    }

    /**
     * Sends flag 1, marking an intermediate update after a photo is added or deleted.
     */
    private void updateCameraCallback() {
        if (changeRealTime == 1 && CameraManager.sCameraCallback != null) {
            CameraManager.sCameraCallback.callback(pics, 1);
        }
    }

    /**
     * firstTouch marks that the next two-finger move sets a new baseline distance in
     * firstTouchLength.
     */
    private boolean firstTouch = true;
    private float firstTouchLength = 0;

    /**
     * Guards against overlapping focus requests; cleared by the focus callback or the timeout
     * runnable.
     */
    private boolean isFocusing;
    private Runnable mRunnable;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://点击才聚焦哦
                // A single-finger tap starts focusing; taps during a focus are ignored until the
                // callback or the 3s timeout clears isFocusing. Without a camera, only the timeout
                // clears it.
                if (event.getPointerCount() == 1 && !isFocusing) {
                    float x = event.getX();
                    float y = event.getY();

                    isFocusing = true;//聚焦过程中再次点击无效
                    if (mCamera != null) {
                        // The focus rectangle and request are only issued when a camera is open;
                        // the timeout is posted either way.
                        mOverCameraView.setTouchFocusRect(mCamera, autoFocusCallback, x, y);
                    }
                    //聚焦超时处理
                    mRunnable = new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CameraActivity.this, "自动聚焦超时,请调整合适的位置拍摄！", Toast.LENGTH_SHORT).show();
                            isFocusing = false;
                            mOverCameraView.setFocusing(false);
                            mOverCameraView.disDrawTouchFocusRect();
                        }
                    };
                    // Each accepted tap replaces mRunnable, and the focus callback removes that
                    // latest runnable so the timeout toast does not appear after a successful
                    // focus.
                    mHandler.postDelayed(mRunnable, 3000L);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the finger resets the pinch baseline for the next gesture.
                firstTouch = true;
                break;
            case MotionEvent.ACTION_MOVE://双指滑动屏幕放大缩小，根据两点距离差
                if (event.getPointerCount() == 1) {
                    firstTouch = true;
                }
                // Finger distance is compared with the baseline. With zoomGradient 54, growing
                // from 300 to 360 gives 60, 60 / 54 = 1, so zoom rises by 60 / 12 = 5 steps and
                // the baseline resets; a change of 40 gives 0 and nothing happens. Shrinking by 60
                // zooms out by 5.
                if (event.getPointerCount() == 2) {
                    float x_1 = event.getX(0);
                    float y_1 = event.getY(0);
                    float x_2 = event.getX(1);
                    float y_2 = event.getY(1);
                    float result = (float) Math.sqrt(Math.pow(x_1 - x_2, 2) + Math.pow(y_1 - y_2, 2));
                    if (firstTouch) {
                        firstTouchLength = result;
                        firstTouch = false;
                    } else {
                        int zoom = (int) ((result - firstTouchLength) / 12);
                        if (((int) (result - firstTouchLength)) / zoomGradient != 0) {
                            // Resetting firstTouch makes the next move measure from the new
                            // distance, so zoom advances in steps instead of accumulating.
                            setupCamera(mCamera, zoom);
                            firstTouch = true;
                            Log.i("CJT", "result = " + (result - firstTouchLength));
                        }
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    //聚焦完成回调
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean b, Camera camera) {
            // Runs whether focus succeeded or not, clearing the guard and the rectangle and
            // cancelling the pending timeout.
            isFocusing = false;
            mOverCameraView.setFocusing(false);
            mOverCameraView.disDrawTouchFocusRect();
            mHandler.removeCallbacks(mRunnable);
        }
    };

    /**
     * Stays 0 until initData runs in onCreate, which happens before any touch can arrive.
     */
    private int zoomGradient = 0;

    /**
     * Adds i to the current zoom level; any exception, including a null camera or an out-of-range
     * level, is caught and the zoom stays as it was.
     */
    private void setupCamera(Camera mCamera, int i) {
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setZoom(parameters.getZoom() + i);
            mCamera.setParameters(parameters);
        } catch (Exception e) {
        }
    }


    /**
     * Registered on resume at normal delay; the listener only updates angle.
     */
    void registerSensorManager(Context context) {
        if (sm == null) {
            sm = (SensorManager) context.getSystemService(SENSOR_SERVICE);
        }
        sm.registerListener(sensorEventListener, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Unregistered on pause; the manager reference is then dropped and fetched again on the next
     * register.
     */
    void unregisterSensorManager(Context context) {
        if (sm == null) {
            sm = (SensorManager) context.getSystemService(SENSOR_SERVICE);
        }
        sm.unregisterListener(sensorEventListener);
        sm = null;
    }

    //设置重力感应器回调
    private SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            switch (event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    // The first two accelerometer values are the x and y axes.
                    float x = event.values[SensorManager.DATA_X];
                    float y = event.values[SensorManager.DATA_Y];
                    // angle is read later by capture to compute nowAngle for the saved photo.
                    angle = AngleUtil.getSensorAngle(x, y);
                    break;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };


    /**
     * Thumbnail strip adapter over pics; every change calls notifyDataSetChanged, so each visible
     * item is rebound with its current position.
     */
    class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout, parent, false);
            return new MyViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((MyViewHolder) holder).bindView(pics.get(position), position);
        }

        @Override
        public int getItemCount() {
            return pics.size();
        }
    }

    /**
     * Holds the thumbnail ImageView from item_layout.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        View view;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            imageView = itemView.findViewById(R.id.image);
        }

        /**
         * Loads the path as a 150x150 center-cropped thumbnail through Glide, then wires tap and
         * long-press to this position.
         */
        public void bindView(String s, int pos) {
            RequestBuilder<Drawable> str = Glide.with(CameraActivity.this).load(s).override(150, 150).centerCrop();
            str.into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the full-screen preview at the tapped position over the whole pics
                    // list.
                    openBiPicActivity(CameraActivity.this, pics, pos);
                }
            });
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CameraActivity.this);
                    // Shows the position counting from 1, so the first thumbnail asks about photo
                    // 1.
                    builder.setTitle("删除确认").setMessage("确认删除第" + (pos + 1) + "张照片？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // Removes by index; the rebind that follows gives every
                                        // remaining thumbnail its new position.
                                        pics.remove(pos);
                                        adapter.notifyDataSetChanged();
                                        // Reports the shortened list when real-time updates are
                                        // enabled.
                                        updateCameraCallback();
                                    } catch (Exception e) {

                                    }
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.create().show();
                    return true;
                }
            });
        }
    }
}
