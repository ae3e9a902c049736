/*
 * Turns accelerometer readings into shake events and groups shakes that come close together into
 * one burst. A caller gets the single instance, sets the listener and the sound and vibration
 * switches, then calls start and later stop. Each accepted shake calls onShake and posts a delayed
 * callback on mHandler. Only the callback for the last shake of a burst reports the total through
 * onCompleted, optionally plays a sound and vibrates, and resets the counters.
 */
package cn.com.britevel.commonlib.module.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;

/**
 * Singleton accelerometer listener. Each sensor event whose change in acceleration, scaled by the
 * time since the last accepted event, reaches SPEED_THRESHOLD counts as one shake. 500 ms after
 * the last shake of a burst, the burst total goes to onCompleted.
 */
public class RABShakeManager implements SensorEventListener {

    // 速度阈值，当摇晃速度达到这值后产生作用
    private final int SPEED_THRESHOLD = 5000;
    // 两次检测的时间间隔
    private final int UPDATE_INTERVAL_TIME = 70;
    // 传感器管理器
    private SensorManager sensorManager;
    // 传感器
    private Sensor sensor;

    // 摇晃监听器
    private OnShakeListener mOnShakeListener;
    // 上下文
    private Context mContext;
    // 手机上一个位置时的加速度坐标
    private float lastX;
    private float lastY;
    private float lastZ;
    // 上次检测时间
    private long lastUpdateTime;
    // 是否播放声音，是否允许震动
    private boolean mIsSound, mIsShock;

    private static RABShakeManager mShakeManager = null;

    //摇一摇的次数
    private int shakeCount;

    //当前摇的次数
    private int currentCount;

    /**
     * Only the context from the first call is stored. Later calls return the existing instance and
     * ignore their argument.
     */
    public static RABShakeManager getInstance(Context context)
    {
        if (mShakeManager == null)
        {
            synchronized (RABShakeManager.class)
            {
                if (mShakeManager == null)
                {
                    mShakeManager = new RABShakeManager(context);
                }
            }
        }
        return mShakeManager;
    }

    /**
     * Set the listener before calling this, or the onError raised when the device has no
     * accelerometer is lost.
     */
    public void start()
    {
        // 获得传感器管理器
        sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null)
        {
            // 获得加速度传感器
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        // 注册
        if (sensor != null)
        {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        } else {
            if (mOnShakeListener != null) {
                mOnShakeListener.onError("can't obtain accelerometer sensor！");
            }
        }

    }

    /**
     * Callbacks already posted to mHandler are not removed, so a burst in progress can still reach
     * onCompleted after stopping.
     */
    public void stop()
    {
        sensorManager.unregisterListener(this);
    }

    private RABShakeManager(Context context)
    {
        this.mContext = context;
    }

    public void setOnShakeListener(OnShakeListener mOnShakeListener)
    {
        this.mOnShakeListener = mOnShakeListener;
    }

    /**
     * 是否允许震动
     * @param isShock
     */
    public void isShock(boolean isShock)
    {
        mIsShock = isShock;
    }

    /**
     * 是否允许播放声音
     * @param isSound
     */
    public void isSound(boolean isSound)
    {
        mIsSound = isSound;
    }

    /**
     * Readings less than 70 ms after the last accepted one are dropped without touching any state.
     * On the first reading lastUpdateTime is 0, so the interval is huge and the speed is near
     * zero, and that reading only seeds lastX, lastY and lastZ.
     */
    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // 现在检测时间
        long currentUpdateTime = System.currentTimeMillis();
        // 两次检测的时间间隔
        long timeInterval = currentUpdateTime - lastUpdateTime;
        // 判断是否达到了检测时间间隔
        if (timeInterval < UPDATE_INTERVAL_TIME)
            return;
        // 现在的时间变成last时间
        lastUpdateTime = currentUpdateTime;

        //获得x,y,z坐标
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        // 获得x,y,z的变化值
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;

        // 保存上一次的位置
        lastX = x;
        lastY = y;
        lastZ = z;

        // The length of the change vector is divided by the elapsed milliseconds and scaled by
        // 10000. Example: a change of 40 over 80 ms gives 5000, which reaches the threshold. The
        // same change over 100 ms gives 4000 and is ignored.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
        // 达到速度阀值，发出提示
        if (speed >= SPEED_THRESHOLD)
        {
            shakeCount ++;
            if (mOnShakeListener != null)
            {
                mOnShakeListener.onShake();
            }
            //摇一摇后震动，播放声音
            playTip();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {

    }

    /**
     * 摇一摇后震动，播放声音
     */
    private void playTip()
    {
        //延迟后统计摇动次数，再按设置播放声音和震动
        mHandler.postDelayed(mRunnable, 500);
    }

    /**
     * Created during construction, so callbacks run on the looper of the thread that first calls
     * getInstance.
     */
    private Handler mHandler = new Handler();

    /**
     * 摇一摇后，等待摇一摇结束后对摇的次数进行播放
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Every shake posts this runnable once, 500 ms later. Example: shakes at 0, 100 and
            // 200 ms make it run at 500, 600 and 700 ms. The first two runs see 3 > 1 and 3 > 2
            // and return, and the third reports 3.
            currentCount ++;
            if (shakeCount > currentCount) {
                return;
            }
            if (mOnShakeListener != null)
            {
                mOnShakeListener.onCompleted(shakeCount);
            }
            playRingtone();
            vibrate(500);
            // Clearing both counters makes the next burst count from one.
            shakeCount = 0;
            currentCount = 0;
        }
    };

    /**
     * 播放响铃
     */
    private void playRingtone()
    {
        if (!mIsSound) {
            return;
        }
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(mContext, notification);
        r.play();
    }

    /**
     * 震动
     */
    private void vibrate(long milliseconds)
    {
        if (!mIsShock) {
            return;
        }
        Vibrator vib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        // A non-positive duration falls back to 500 ms.
        if (milliseconds <= 0) {
            milliseconds = 500;
        }
        vib.vibrate(milliseconds);
    }

    /**
     * 摇晃监听接口
     *
     */
    public interface OnShakeListener
    {
        void onShake();
        void onError(String message);

        /**
         * Called once per burst with its shake count, before the sound and vibration.
         */
        void onCompleted(int shakeCount);
    }
}
