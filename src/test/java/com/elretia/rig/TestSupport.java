package com.elretia.rig;

import com.elretia.rig.util.NetworkUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import stub.server.AppServer;

/**
 * Test helper: the server stand-in on loopback with the app pointed at it, and the app's
 * singletons forgotten between tests (Robolectric keeps static state across tests).
 */
public final class TestSupport {
    private static final String[] SINGLETONS = {
            "com.elretia.rig.database.DbManager", "com.elretia.rig.module.login.LoginManager",
            "com.elretia.rig.util.NetworkUtil", "com.elretia.rig.module.miniapp.MiniAppManager",
            "com.elretia.rig.util.MyNotificationManager", "com.elretia.commonlib.LocationManager",
            "com.elretia.rig.util.BackgroundLocationManager", "com.elretia.rig.util.DeviceIdUtil",
            "com.elretia.rig.module.miniapp.MiniAppBehaviorLogManager", "com.elretia.rig.util.LogManager",
            "com.elretia.bluetoothprinter.BluetoothPrintManager", "com.elretia.rig.AppInfo"};

    private TestSupport() {
    }

    public static AppServer startServer() throws Exception {
        reset();
        AppServer server = new AppServer(0).start();
        NetworkUtil.getInstance().setBaseUrl(server.getBaseUrl());
        return server;
    }

    /** Signs the user in through LoginManager, as the login screen does, and accepts the agreement. */
    public static void login(String username) {
        com.elretia.facedetect.face.utils.PreferenceUtil.setAgreementStatus("1");
        com.elretia.rig.module.login.LoginManager.getInstance()
                .loginOnline(username, "secret", "device", null, null, null).blockingFirst();
    }

    /** Runs the main looper until the condition holds (background work posts back to it), for at most 10 s. */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    public static void reset() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }
}
