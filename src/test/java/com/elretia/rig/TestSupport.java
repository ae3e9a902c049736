/*
 * Helpers shared by the Robolectric tests: starting the local server, signing in, granting
 * permissions, waiting on background work and finding views by text. reset clears the static state
 * of the listed singleton classes so that each test builds fresh instances. startServer runs reset
 * first and only then points NetworkUtil at the new server; the order matters because NetworkUtil
 * is one of the classes being cleared. waitFor connects background threads to Robolectric's paused
 * main looper by advancing the looper in small steps.
 */
package com.elretia.rig;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elretia.rig.util.NetworkUtil;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.server.AppServer;

/**
 * Test helper: the server stand-in on loopback with the app pointed at it, and the app's
 * singletons forgotten between tests (Robolectric keeps static state across tests).
 */
public final class TestSupport {
    /**
     * Classes whose static state reset clears. A class that keeps cached static state has to be
     * listed here or its state carries over; a name that does not resolve makes Class.forName, and
     * so reset, throw.
     */
    private static final String[] SINGLETONS = {
            "com.elretia.rig.database.DbManager", "com.elretia.rig.module.login.LoginManager",
            "com.elretia.rig.util.NetworkUtil", "com.elretia.rig.module.miniapp.MiniAppManager",
            "com.elretia.rig.util.MyNotificationManager", "com.elretia.commonlib.LocationManager",
            "com.elretia.rig.util.BackgroundLocationManager", "com.elretia.rig.util.DeviceIdUtil",
            "com.elretia.rig.module.miniapp.MiniAppBehaviorLogManager", "com.elretia.rig.util.LogManager",
            "com.elretia.bluetoothprinter.BluetoothPrintManager", "com.elretia.rig.AppInfo",
            "com.elretia.commonlib.CommonUtil"};

    private TestSupport() {
    }

    public static AppServer startServer() throws Exception {
        reset();
        // Port 0 lets the system pick a free port, and getBaseUrl reports the port actually bound.
        AppServer server = new AppServer(0).start();
        // Has to come after reset, which nulls NetworkUtil's statics and would otherwise drop this
        // URL.
        NetworkUtil.getInstance().setBaseUrl(server.getBaseUrl());
        return server;
    }

    /** Lets replies to a screen's start-up requests (badge, update check, unread pull) reach it before the next test starts, then stops the server. */
    public static void stop(AppServer server) throws InterruptedException {
        // Waits a fixed 300 ms of real time for background replies, then idles the looper so the
        // callbacks they posted run before the server goes away.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /** Signs the user in through LoginManager, as the login screen does, and accepts the agreement. */
    public static void login(String username) {
        com.elretia.facedetect.face.utils.PreferenceUtil.setAgreementStatus("1");
        // blockingFirst blocks until the login call has emitted, so the user is signed in when
        // this returns.
        com.elretia.rig.module.login.LoginManager.getInstance()
                .loginOnline(username, "secret", "device", null, null, null).blockingFirst();
    }

    /** Runs the main looper until the condition holds (background work posts back to it), for at most about 10 s of real time. */
    public static void waitFor(BooleanSupplier condition) {
        // Up to 500 rounds, each advancing the looper clock by 50 ms and sleeping 20 ms of real
        // time: 25 s of looper time at most. If the condition never holds it returns quietly, and
        // the caller's assertion reports the failure.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs anything posted during the final round.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The runtime permissions the app asks for, granted as a user would. */
    public static void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    /** The first visible TextView under root showing exactly this text, or null. */
    public static TextView findText(View root, String text) {
        // An invisible view is skipped together with all its children; the search is depth-first
        // in child order.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares the contents of any CharSequence, so styled or spanned text still
        // matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lays out a started activity's window (as a screen would), so lists bind their rows. */
    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Measures the decor view at an exact 1080x1920 and then lays it out at that size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    public static void reset() throws Exception {
        // A null handler puts back the default io scheduler, undoing any override a test
        // installed.
        io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler(null);
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                // ALL_CAPS names are constants even where not declared final (e.g. the GB2312 ranges).
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && !field.getName().equals(field.getName().toUpperCase())) {
                    // Private statics need setAccessible before they can be written.
                    field.setAccessible(true);
                    // Booleans become false, longs and ints become 0, and every reference type
                    // becomes null. Other primitive types such as double or float are left as they
                    // are.
                    if (field.getType() == boolean.class) {
                        field.setBoolean(null, false);
                    } else if (field.getType() == long.class) {
                        field.setLong(null, 0);
                    } else if (field.getType() == int.class) {
                        field.setInt(null, 0);
                    } else if (!field.getType().isPrimitive()) {
                        field.set(null, null);
                    }
                }
            }
        }
    }
}
