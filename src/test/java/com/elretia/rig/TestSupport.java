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
