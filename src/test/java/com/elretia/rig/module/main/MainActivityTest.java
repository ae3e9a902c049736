/*
 * Tests for the main screen against the AppServer stub, logged in as zhangsan. They cover the tab
 * bar and back key, the unread badge, the update offer, permission re-requests, the startup log
 * and foreground service, and the upload of stored mini-app behaviour when the network connects.
 * Several tests change what the stub serves or the local database before building MainActivity, so
 * the screen's first requests see those changes. Assertions on server-driven results wait with
 * TestSupport.waitFor, because the responses arrive asynchronously.
 */
package com.elretia.rig.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson.JSONObject;
import com.elretia.rig.R;
import com.elretia.rig.TestSupport;
import com.elretia.rig.base.BaseApplication;
import com.elretia.rig.bean.database.PushMsg;
import com.elretia.rig.database.DbManager;
import com.elretia.rig.module.appinfo.AppInfoActivity;
import com.elretia.rig.module.msglist.MsgFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import stub.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login("zhangsan");
    }

    @After
    public void tearDown() throws InterruptedException {
        TestSupport.stop(server);
    }

    @Test
    public void fourTabsWorkbenchFirstAndBackKeepsTheAppRunning() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(4, tabs.getTabCount());
        assertEquals(0, tabs.getSelectedTabPosition());
        tabs.getTabAt(1).select();
        TestSupport.waitFor(() -> true);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container) != null);
        // onKeyDown returning true means the back key was consumed, and the activity must stay
        // open.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theBadgeCountsUnreadMessagesFromTheServer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView badge = activity.findViewById(R.id.tab_layout).findViewById(R.id.tv_un_read_msg_count);
        // The stub reports 3 unread messages, and the badge must show that count once it is
        // loaded.
        TestSupport.waitFor(() -> badge.getVisibility() == View.VISIBLE && "3".contentEquals(badge.getText()));
        assertEquals("3", badge.getText().toString());
    }

    @Test
    public void aHundredUnreadShowAPlus() {
        // 120 local messages push the unread count high enough that the badge shows a plus instead
        // of the full number.
        for (int i = 0; i < 120; i++) {
            PushMsg msg = new PushMsg();
            msg.setMsgId("L" + i);
            DbManager.getInstance().getDaoSession().getPushMsgDao().insert(msg);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView badge = activity.findViewById(R.id.tab_layout).findViewById(R.id.tv_un_read_msg_count);
        TestSupport.waitFor(() -> badge.getText().toString().endsWith("+"));
        assertTrue(badge.getText().toString().endsWith("+"));
    }

    @Test
    public void aNewerVersionIsOfferedAndUpgradeOpensTheDownload() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DialogFragment[] dialog = new DialogFragment[1];
        TestSupport.waitFor(() -> (dialog[0] = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AppUpdateDialogFragment")) != null);
        View view = dialog[0].getView();
        assertEquals("V1.2.19更新内容：", ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
        view.findViewById(R.id.tv_upgrade_now).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Other activities may be started alongside, so intents are skipped until the one for
        // AppInfoActivity is found.
        while (next != null && !AppInfoActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals("update_app", next.getAction());
        assertTrue(next.getStringExtra("version_info").contains("1.2.19"));
    }

    @Test
    public void aNewerMinorVersionWithFewerDigitsIsOffered() {
        // Reflection reaches the stub's version data so the first entry can be changed before the
        // activity asks for it. The minor part of 1.3.0 is higher than in 1.2.19 while its last
        // part has fewer digits, and it must still be offered.
        JSONObject version = ((JSONObject) ReflectionHelpers.getField(server, "data")).getJSONArray("versions").getJSONObject(0);
        version.put("versionName", "1.3.0");
        version.put("versionCode", 40);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DialogFragment[] dialog = new DialogFragment[1];
        TestSupport.waitFor(() -> (dialog[0] = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AppUpdateDialogFragment")) != null);
        assertEquals("V1.3.0更新内容：", ((TextView) dialog[0].getView().findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void aPermissionDeniedForGoodIsNotAskedForAgain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Object request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        // Reporting the camera as denied must not trigger a new request, so the last requested
        // permission stays the same object.
        activity.onRequestPermissionsResult(0x21, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void startUpLogsAndRunsTheForegroundService() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setup must start MainService and send an initApp log entry to the stub.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(MainService.class.getName(), service.getComponent().getClassName());
        TestSupport.waitFor(() -> !server.logData.isEmpty());
        assertEquals("initApp", server.logData.get(0).getString("logType"));

        // Robolectric only records started services, so the service is built and started here to
        // read its foreground notification. The expected text is the app name followed by a fixed
        // suffix.
        ServiceController<MainService> controller = Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals(activity.getString(R.string.app_name) + "\u6b63\u5728\u8fd0\u884c\uff0c\u70b9\u51fb\u6253\u5f00\u5e94\u7528",
                shadowOf(notification).getContentText().toString());
        // Its foreground type needs no runtime permission (location is asked for only after it starts).
        ServiceInfo info = activity.getPackageManager().getServiceInfo(new ComponentName(activity, MainService.class), 0);
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC, info.getForegroundServiceType());
        controller.destroy();
    }

    @Test
    public void aConnectedNetworkUploadsTheStoredBehaviour() throws InterruptedException {
        // blockingFirst makes the mini-app login info load and the open behaviour be recorded
        // before the connectivity change is sent.
        com.elretia.rig.module.miniapp.MiniAppManager.getInstance().getNetworkMiniAppLoginInfo("A2").blockingFirst();
        com.elretia.rig.module.miniapp.MiniAppBehaviorLogManager.getInstance().addOpenBehavior("A2").blockingFirst();
        // The receiver is called directly with the connectivity action, as the system would
        // deliver it.
        new SystemEventReceiver().onReceive(BaseApplication.getInstance(), new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        TestSupport.waitFor(() -> !server.behaviors.isEmpty()
                && DbManager.getInstance().getDaoSession().getPushMsgDao().count() == 3); // the silent unread pull too
        assertEquals(3, DbManager.getInstance().getDaoSession().getPushMsgDao().count());
        Thread.sleep(300); // the pull's new-message event is delivered on the main thread before the test ends
        TestSupport.waitFor(() -> true);
        // The first behaviour uploaded to the stub must be the one recorded for A2.
        assertEquals("A2", server.behaviors.get(0).getString("miniAppId"));
    }
}
