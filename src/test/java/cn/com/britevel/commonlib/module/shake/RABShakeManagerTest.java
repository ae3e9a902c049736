/*
 * Checks that RABShakeManager turns a quick burst of accelerometer readings into separate shake
 * callbacks, followed by one completion callback that carries the count. The test registers a
 * shadow accelerometer and subscribes a recording listener. It starts the manager and feeds it
 * sensor events directly, spaced in real time. It then runs the main looper so the completion can
 * fire, and compares the recorded calls in order.
 */
package cn.com.britevel.commonlib.module.shake;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RABShakeManagerTest {

    @Test
    public void aBurstOfFastShakesIsCountedOnceItEnds() {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The shadow sensor is added to the SensorManager before start(), so the manager has an
        // accelerometer to find when it registers.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
        List<String> calls = new ArrayList<>();
        RABShakeManager manager = RABShakeManager.getInstance(context);
        manager.setOnShakeListener(new RABShakeManager.OnShakeListener() {
            // Each callback appends a tag, so the single assertEquals at the end checks both which
            // callbacks fired and their order.
            @Override public void onShake() { calls.add("shake"); }
            @Override public void onError(String message) { calls.add("error"); }
            @Override public void onCompleted(int shakeCount) { calls.add("completed " + shakeCount); }
        });
        manager.start();

        float[][] readings = {{0, 0, 0}, {300, 400, 0}, {0, 0, 0}, {0, 0, 0.1f}};
        for (float[] values : readings) {
            sleep(80);
            // The test calls onSensorChanged itself instead of going through the SensorManager, so
            // each reading arrives synchronously right after its sleep.
            manager.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(values).build());
        }
        // Runs the main looper's pending work, which the expected "completed 2" entry depends on;
        // without it only the two "shake" entries would be recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        manager.stop();

        // the jump to (300,400,0) and back each move 500 within a second: two shakes; the last reading is slow
        assertEquals(List.of("shake", "shake", "completed 2"), calls);
    }

    /** The manager reads the wall clock, which the looper's clock does not move. */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt is turned into a test failure, because a shortened sleep would upset
            // the timing the shake detection reads.
            throw new AssertionError(e);
        }
    }
}
