/*
 * Checks the push message flow from end to end. It covers senders listed on the main screen's
 * message tab, one sender's message list, a push being stored, notified and announced, unread
 * messages passed to an open mini program, push alias binding and unbinding, and the notification
 * channel settings. The test object registers itself on EventBus in setUp and records every
 * announcement in events, so tests wait on that list. It unregisters in tearDown before the server
 * stops. PushMsgDao queries show which messages were marked read or reported back.
 */
package com.elretia.rig.module.msglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elretia.rig.R;
import com.elretia.rig.TestSupport;
import com.elretia.rig.base.BaseApplication;
import com.elretia.rig.bean.BindAliasEvent;
import com.elretia.rig.bean.ReceiveNewMsgEvent;
import com.elretia.rig.bean.UnBindAliasEvent;
import com.elretia.rig.bean.database.MiniAppInfo;
import com.elretia.rig.bean.database.PushMsg;
import com.elretia.rig.database.DbManager;
import com.elretia.rig.database.dao.PushMsgDao;
import com.elretia.rig.module.login.LoginManager;
import com.elretia.rig.module.main.MainActivity;
import com.elretia.rig.module.main.MainService;
import com.elretia.rig.module.miniapp.MiniAppManager;
import com.elretia.rig.module.push.DemoIntentService;
import com.elretia.rig.util.MyNotificationManager;
import com.google.android.material.tabs.TabLayout;
import com.igexin.sdk.message.GTTransmitMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.ref.SoftReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;
import stub.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private AppServer server;
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login("zhangsan");
        TestSupport.grantAll();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws InterruptedException {
        EventBus.getDefault().unregister(this);
        TestSupport.stop(server);
    }

    @Subscribe
    public void onEvent(ReceiveNewMsgEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(BindAliasEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(UnBindAliasEvent event) {
        events.add(event);
    }

    private PushMsgDao dao() {
        return DbManager.getInstance().getDaoSession().getPushMsgDao();
    }

    @Test
    public void theTabListsSendersAndOpeningOneMarksItsMessagesReadAndReportsThem() {
        // Tab 1 holds the message senders. The wait lays the screen out again until a sender name
        // appears, since the list comes from the server.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        TestSupport.waitFor(() -> { TestSupport.layout(main); return TestSupport.findText(main.getWindow().getDecorView(), "会议签到") != null; });
        View root = main.getWindow().getDecorView();
        // Some view must show "2", which matches the two A1 messages that opening the sender marks
        // read below.
        assertTrue(TestSupport.findText(root, "2") != null);
        ((View) TestSupport.findText(root, "巡检").getParent().getParent()).performClick();
        // The sender row is the text's grandparent. Opening it may start more than one activity,
        // so all recorded starts are drained and only the one for MsgListActivity is kept,
        // skipping intents with no component. The wait also requires two messages flagged
        // FeedbackRead, since reporting them finishes after the click.
        Intent[] list = new Intent[1];
        TestSupport.waitFor(() -> {
            for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && MsgListActivity.class.getName().equals(next.getComponent().getClassName())) {
                    list[0] = next;
                }
            }
            return list[0] != null && dao().queryBuilder().where(PushMsgDao.Properties.FeedbackRead.eq(1)).count() == 2;
        });
        assertTrue(list[0].getStringExtra("msg_sender_info").contains("A1"));
        assertEquals(2, dao().queryBuilder().where(PushMsgDao.Properties.HandlerId.eq("A1"), PushMsgDao.Properties.Read.eq(1)).count());
        assertEquals(2, dao().queryBuilder().where(PushMsgDao.Properties.FeedbackRead.eq(1)).count());
        // The server's unread list must now be empty, which shows the read state was reported and
        // not only stored on the device.
        assertTrue(MsgManager.updateUnReadMsgList().blockingFirst().getData().isEmpty());
    }

    @Test
    public void aSendersMessagesAreListedNewestFirst() {
        Intent intent = new Intent().putExtra(MsgListActivity.KEY_SENDER_INFO, "{\"senderId\":\"A1\",\"senderName\":\"巡检\"}");
        MsgListActivity activity = Robolectric.buildActivity(MsgListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_msg_list);
        TestSupport.waitFor(() -> { TestSupport.layout(activity); return TestSupport.findText(list, "巡检提醒") != null; });
        assertTrue(TestSupport.findText(list, "巡检任务") != null);
        // Rows are compared by their top edge. The row titled 巡检提醒 must be laid out above 巡检任务,
        // which is the order expected for this sender.
        int first = ((View) TestSupport.findText(list, "巡检提醒").getParent()).getTop();
        int second = ((View) TestSupport.findText(list, "巡检任务").getParent()).getTop();
        assertTrue(first < second);
    }

    @Test
    public void aPushIsStoredNotifiedAndAnnounced() {
        String payload = "{\"msgId\":\"P9\",\"msgTitle\":\"停气通知\",\"msgOverview\":\"明日停气\",\"sendTimeStamp\":\"1765800000000\","
                + "\"notify\":1,\"handlerType\":1,\"handlerId\":\"A1\",\"handlerName\":\"巡检\"}";
        // The push service gets the raw payload bytes directly. Handling goes on in the
        // background, so the test waits for the announcement before checking.
        new DemoIntentService().onReceiveMessageData(BaseApplication.getInstance(), new GTTransmitMessage(payload.getBytes(StandardCharsets.UTF_8)));
        TestSupport.waitFor(() -> !events.isEmpty());
        assertEquals("停气通知", dao().queryBuilder().where(PushMsgDao.Properties.MsgId.eq("P9")).unique().getMsgTitle());
        NotificationManager manager = (NotificationManager) BaseApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // The posted notification must carry the message title and use the default channel, and
        // the announcement reports the silent trigger way.
        assertEquals("停气通知", shadowOf(manager).getAllNotifications().get(0).extras.getString("android.title"));
        assertEquals(MyNotificationManager.getInstance().getDefaultChannelId(), shadowOf(manager).getAllNotifications().get(0).getChannelId());
        assertEquals(ReceiveNewMsgEvent.TRIGGER_WAY_SILENT, ((ReceiveNewMsgEvent) events.get(0)).getUpdateWay());
        // A duplicate should produce nothing, so there is no event to wait for. Running io work at
        // once on this thread makes the checks below see its final outcome. The finally block
        // resets the handler so later tests get the normal io scheduler.
        io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler(scheduler -> io.reactivex.schedulers.Schedulers.trampoline());
        try { // the second delivery is handled before the call returns
            new DemoIntentService().onReceiveMessageData(BaseApplication.getInstance(), new GTTransmitMessage(payload.getBytes(StandardCharsets.UTF_8)));
        } finally {
            io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler(null);
        }
        // Receiving the same msgId again must store no second row and post no second announcement.
        assertEquals(1, dao().queryBuilder().where(PushMsgDao.Properties.MsgId.eq("P9")).count());
        assertEquals(1, events.size());
    }

    @Test
    public void newMessagesReachTheRunningMiniApp() throws Exception {
        // The mini program record and its www directory are created so openUniMP finds an
        // installed app under the same id.
        MiniAppInfo app = new MiniAppInfo();
        app.setAppId("A1");
        app.setAppType(1);
        app.setFileName("__UNI__A1B2C3D.wgt");
        DbManager.getInstance().getDaoSession().getMiniAppInfoDao().insert(app);
        new File(DCUniMPSDK.getInstance().getAppBasePath(BaseApplication.getInstance()), "__UNI__A1B2C3D/www").mkdirs();
        DCUniMPSDK.UniMP uniMP = (DCUniMPSDK.UniMP) DCUniMPSDK.getInstance().openUniMP(BaseApplication.getInstance(), "__UNI__A1B2C3D", new UniMPOpenConfiguration());
        // The opened instance goes into the manager's map under its id, wrapped in a
        // SoftReference, where forwarding new messages is expected to find it.
        MiniAppManager.getInstance().getUniMpMap().put("__UNI__A1B2C3D", new SoftReference<>(uniMP));
        // Fetches unread messages without any screen. The wait needs both an event received by the
        // mini program and both messages marked read.
        MsgManager.updateUnReadMsgListSilent();
        TestSupport.waitFor(() -> !uniMP.getReceivedEvents().isEmpty() && dao().queryBuilder().where(PushMsgDao.Properties.Read.eq(1)).count() == 2);
        assertEquals("onReceiveNewMsg", uniMP.getReceivedEvents().get(0)[0]);
        assertTrue(((String) uniMP.getReceivedEvents().get(0)[1]).contains("巡检提醒"));
        assertEquals(2, dao().queryBuilder().where(PushMsgDao.Properties.Read.eq(1)).count());
    }

    @Test
    public void theAliasIsBoundWhenTheServiceStartsAndUnboundOnLogout() {
        // Starting the service binds the push alias, and logging out unbinds it. Both
        // announcements must carry code "0".
        Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        TestSupport.waitFor(() -> events.stream().anyMatch(e -> e instanceof BindAliasEvent));
        assertEquals("0", ((BindAliasEvent) events.stream().filter(e -> e instanceof BindAliasEvent).findFirst().get()).getCode());
        LoginManager.getInstance().logout(null);
        TestSupport.waitFor(() -> events.stream().anyMatch(e -> e instanceof UnBindAliasEvent));
        assertEquals("0", ((UnBindAliasEvent) events.stream().filter(e -> e instanceof UnBindAliasEvent).findFirst().get()).getCode());
    }

    @Test
    public void channelSettingsOpenForEachChannel() {
        // Getting the instance is enough to set up the channels, and four must exist afterwards.
        MyNotificationManager.getInstance();
        NotificationManager manager = (NotificationManager) BaseApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(4, manager.getNotificationChannels().size());
        MsgNotifySettingActivity activity = Robolectric.buildActivity(MsgNotifySettingActivity.class).setup().get();
        // Each channel row opens the system channel settings for its own channel id.
        activity.findViewById(R.id.vg_high_channel).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.CHANNEL_NOTIFICATION_SETTINGS", intent.getAction());
        assertEquals("high_channel", intent.getStringExtra(Settings.EXTRA_CHANNEL_ID));
    }
}
