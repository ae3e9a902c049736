/*
 * Drives host events a mini program can send through DCUniMPSDK.sendEventToHost and checks the
 * JSON answer given to the callback. It also checks what each event leaves behind: the next
 * activity the application started, database rows, and requests the AppServer recorded. Every test
 * starts its own server and logs in as the same user, so the handlers run with a signed-in
 * session. Events answered at once go through send(), which blocks until the callback fires.
 * Events answered only after a screen closes call sendEventToHost directly, drive that screen, and
 * then read the answer.
 */
package com.elretia.rig.module.miniapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.elretia.commonlib.SignatureActivity;
import com.elretia.rig.R;
import com.elretia.rig.TestSupport;
import com.elretia.rig.base.BaseApplication;
import com.elretia.rig.database.DbManager;
import com.elretia.rig.module.contact.OrganizeListActivity;
import com.elretia.rig.module.login.LoginManager;
import com.elretia.rig.module.webview.OnlineWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import io.dcloud.feature.sdk.DCUniMPSDK;
import stub.server.AppServer;

/**
 * Each event goes through the SDK stand-in as a running mini program sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniAppEventTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login("zhangsan");
        // The condition is true from the start, so this call does not wait for any state; it is
        // used only for waitFor's own handling, and the same idiom follows other steps below.
        TestSupport.waitFor(() -> true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The callback writes into a one-element array because a lambda can capture only effectively
     * final locals. String.valueOf turns any result, even null, into a non-null string, so the
     * wait ends as soon as the callback runs. The mini program id is fixed here, while tests that
     * call sendEventToHost directly pass "a".
     */
    private JSONObject send(String event, Object data) {
        String[] answer = new String[1];
        DCUniMPSDK.getInstance().sendEventToHost("__UNI__A1B2C3D", event, data, result -> answer[0] = String.valueOf(result));
        TestSupport.waitFor(() -> answer[0] != null);
        return JSON.parseObject(answer[0]);
    }

    /**
     * Each call consumes one recorded start from the application shadow. Two calls in a row return
     * two different intents, and a call returns null once nothing more was started, which the log
     * upload test relies on.
     */
    private Intent started() {
        return shadowOf(BaseApplication.getInstance()).getNextStartedActivity();
    }

    @Test
    public void dispatchAnswersUnknownNamesAndHandlerErrors() {
        // An unregistered event name still gets an answer with an error message, so the callback
        // fires and send() returns.
        assertEquals("事件名称错误", send("noSuchEvent", null).getString("errorMsg"));
        // This handler expects a JSON string, so passing an Integer makes it fail. The failure
        // must come back as an answer with isSuccess false and a message naming the type, not as
        // an exception out of sendEventToHost.
        JSONObject broken = send("openSecurityCheckFormPage", 42);
        assertFalse(broken.getBooleanValue("isSuccess"));
        assertTrue(broken.getString("errorMsg"), broken.getString("errorMsg").contains("Integer"));
    }

    @Test
    public void aSignatureComesBackWithItsFileAndStrokes() {
        String file = BaseApplication.getInstance().getFilesDir() + "/sign.png";
        String[] answer = new String[1];
        // Called directly because the answer arrives only after the signature screen is confirmed,
        // and send() would block waiting for it.
        DCUniMPSDK.getInstance().sendEventToHost("a", "signature", "{\"filePath\":\"" + file + "\",\"name\":\"张三\"}", r -> answer[0] = (String) r);
        Intent intent = started();
        assertEquals(SignatureActivity.class.getName(), intent.getComponent().getClassName());
        JSONObject userInfo = JSON.parseObject(intent.getStringExtra("signature_user_info"));
        // The screen gets the user info as a JSON string extra, and the id inside it must be
        // exactly 16 characters long.
        assertEquals(16, userInfo.getString("JAVA_UUID").length());
        SignatureActivity activity = Robolectric.buildActivity(SignatureActivity.class, intent).setup().get();
        View pad = activity.findViewById(R.id.signature_view);
        long now = SystemClock.uptimeMillis();
        // A down at (10,10) and an up at (60,40) with equal timestamps form one stroke, so
        // signDatas must hold exactly one entry below.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 60, 40, 0));
        // No wait follows the confirm and answer[0] is read at once, so the callback must already
        // have run during the click, with the picture written to the requested path.
        activity.findViewById(R.id.tv_confirm).performClick();
        JSONObject result = JSON.parseObject(answer[0]).getJSONObject("data");
        assertEquals(file, result.getString("filePath"));
        assertEquals("张三", result.getString("name"));
        assertEquals(1, result.getJSONArray("signDatas").size());
        assertTrue(new File(file).length() > 0);

        // The answer slot is reused. This event opens the same screen, and after only a touch-down
        // with no up, the returned data must have no signDatas key at all.
        DCUniMPSDK.getInstance().sendEventToHost("a", "openSignaturePage", "{\"filePath\":\"" + file + "\"}", r -> answer[0] = (String) r);
        SignatureActivity second = Robolectric.buildActivity(SignatureActivity.class, started()).setup().get();
        View secondPad = second.findViewById(R.id.signature_view);
        secondPad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        second.findViewById(R.id.tv_confirm).performClick();
        assertFalse(JSON.parseObject(answer[0]).getJSONObject("data").containsKey("signDatas"));
    }

    @Test
    public void faceInfoReportsTheAuditStatus() {
        JSONObject answer = send("getFaceInfo", null);
        assertTrue(answer.getBooleanValue("isSuccess"));
        // The answer wraps the face status in data, and for this user at setup the expected
        // auditStatus is TO_UPLOAD.
        assertEquals("TO_UPLOAD", answer.getJSONObject("data").getString("auditStatus"));
    }

    @Test
    public void logsAreUploadedWithTheMiniAppsToken() {
        // A real token is fetched first, blocking on the first emission, so the upload below is
        // checked against the token the server issued for A1.
        String token = MiniAppManager.getInstance().getNetworkMiniAppLoginInfo("A1").blockingFirst().getData().getAccessToken();
        JSONObject answer = send("uploadLogData", "{\"appId\":\"A1\",\"appName\":\"巡检\",\"appVersion\":\"1.0.3\",\"accessToken\":\"" + token
                + "\",\"logDetailList\":[{\"logType\":\"click\",\"logContent\":\"c\",\"logCreateTime\":5}]}");
        assertTrue(answer.toJSONString(), answer.getBooleanValue("isSuccess"));
        // The server keeps every uploaded log entry. The entry is found by the mini app id it was
        // stored under and must carry the logType sent in logDetailList.
        assertEquals("click", server.logData.stream().filter(l -> "A1".equals(l.getString("mobileAppId"))).findFirst().get().getString("logType"));

        // Once revoked, the same token is rejected. The checks below require that this only
        // answers isSuccess false: the user's own token stays the same and no activity is started.
        server.revoke(token);
        String userToken = LoginManager.getInstance().getCurrentUserToken();
        answer = send("uploadLogData", "{\"appId\":\"A1\",\"accessToken\":\"" + token + "\",\"logDetailList\":[{\"logType\":\"click\"}]}");
        assertFalse(answer.getBooleanValue("isSuccess"));
        // Lets any work set off by the rejected upload run before the token and the started
        // activities are checked.
        TestSupport.waitFor(() -> true);
        assertEquals(userToken, LoginManager.getInstance().getCurrentUserToken());
        assertEquals(null, started());
    }

    @Test
    public void aMiniAppLoginNeedsTheAppDownloaded() {
        // In this setup A1 has not been downloaded, so asking for its login info is refused with a
        // fixed message.
        assertEquals("小程序未下载", send("getNewMiniAppLoginInfo", "{\"appId\":\"A1\"}").getString("errorMsg"));
    }

    @Test
    public void selectContactReturnsThePickedPersonOrCancel() {
        String[] answer = new String[1];
        // Sent directly because the contact is answered only when the picker closes.
        DCUniMPSDK.getInstance().sendEventToHost("a", "selectContact", null, r -> answer[0] = (String) r);
        Intent intent = started();
        assertEquals(OrganizeListActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<OrganizeListActivity> controller = Robolectric.buildActivity(OrganizeListActivity.class, intent).setup();
        RecyclerView list = controller.get().findViewById(R.id.rv_organize_list);
        // The list loads level by level in the background, so each step lays the activity out
        // again and searches until the row text appears. The click goes to the text's parent, the
        // row view, which opens the next level: organisation, then department, then person.
        TestSupport.waitFor(() -> { TestSupport.layout(controller.get()); return TestSupport.findText(list, "北京分公司") != null; });
        ((View) TestSupport.findText(list, "北京分公司").getParent()).performClick();
        TestSupport.waitFor(() -> { TestSupport.layout(controller.get()); return TestSupport.findText(list, "运维部") != null; });
        ((View) TestSupport.findText(list, "运维部").getParent()).performClick();
        TestSupport.waitFor(() -> { TestSupport.layout(controller.get()); return TestSupport.findText(list, "张三") != null; });
        ((View) TestSupport.findText(list, "张三").getParent()).performClick();
        // Closing the picker after a pick hands that person back. The answer is waited for rather
        // than read at once.
        controller.pause().stop().destroy();
        TestSupport.waitFor(() -> answer[0] != null);
        assertEquals("巡检员", JSON.parseObject(answer[0]).getJSONObject("data").getString("positionName"));

        answer[0] = null;
        DCUniMPSDK.getInstance().sendEventToHost("a", "selectContact", null, r -> answer[0] = (String) r);
        // Opening the picker and closing it without a pick must answer with the cancel message. It
        // is read with no wait, so it must arrive during destroy.
        Robolectric.buildActivity(OrganizeListActivity.class, started()).setup().pause().stop().destroy();
        assertEquals("取消选择", JSON.parseObject(answer[0]).getString("errorMsg"));
    }

    @Test
    public void locationTasksAreRegisteredFromTheTokenAndRemoved() {
        // The location client is given a fixed device position so the background location work has
        // a fix to report.
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(39.93);
        fix.setLongitude(116.35);
        AMapLocationClient.setDeviceLocation(fix);
        // Registering answers with the task's app id and product code, and stores exactly one row
        // in the register task table.
        JSONObject registered = send("registerLocationTask", "{\"appId\":\"A1\",\"interval\":30}");
        assertTrue(registered.toJSONString(), registered.getBooleanValue("isSuccess"));
        assertEquals("INSPECT", registered.getJSONObject("data").getString("appProductCode"));
        assertEquals("A1", registered.getJSONObject("data").getString("appId"));
        assertEquals(1, DbManager.getInstance().getDaoSession().getMiniAppRegisterTaskDao().count());
        TestSupport.waitFor(() -> !server.locus.isEmpty()); // the background location now reports for it
        assertEquals("A1", server.locus.get(0).getJSONArray("apps").getJSONObject(0).getString("appId"));
        // Clearing the device position keeps later tests from getting this fix.
        AMapLocationClient.setDeviceLocation(null);

        assertTrue(send("unRegisterLocationTask", "{\"appId\":\"A1\"}").getBooleanValue("isSuccess"));
        assertEquals(0, DbManager.getInstance().getDaoSession().getMiniAppRegisterTaskDao().count());
        // A second unregister for the same app finds no row and answers with an error instead of
        // succeeding again.
        assertEquals("没有注册该任务", send("unRegisterLocationTask", "{\"appId\":\"A1\"}").getString("errorMsg"));
    }

    @Test
    public void onlinePagesOpenForAppsTheUserHasAndOthersAreRefused() {
        // The page opens only for an app the user has. The prefix check below shows that the
        // opened URL is the redirect path with appId and token query parameters added.
        JSONObject opened = send("openOnlineHtml", "{\"miniAppId\":\"A3\",\"redirectPath\":\"" + server.getBaseUrl() + "/pages/repair/1.html\"}");
        assertTrue(opened.toJSONString(), opened.getBooleanValue("isSuccess"));
        Intent web = started();
        assertEquals(OnlineWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra(OnlineWebViewActivity.EXTRA_URL).startsWith(server.getBaseUrl() + "/pages/repair/1.html?appId=A3&token="));
        // An unknown mini app id is refused with a permission message before any redirect path is
        // needed.
        assertTrue(send("openOnlineHtml", "{\"miniAppId\":\"X\"}").getString("errorMsg").startsWith("你没有该小程序的权限"));
        // openITSM takes no app id from the caller, and the URL it opens carries a fixed appId.
        assertTrue(send("openITSM", "{\"redirectPath\":\"" + server.getBaseUrl() + "/pages/itsm/new.html\"}").getBooleanValue("isSuccess"));
        assertTrue(started().getStringExtra(OnlineWebViewActivity.EXTRA_URL).startsWith(server.getBaseUrl()
                + "/pages/itsm/new.html?appId=483931c58fab46c8b8b03ee1478f7605&token="));
        // openClockIn with no data is refused because it has no mini app id.
        assertEquals("小程序id为空", send("openClockIn", null).getString("errorMsg"));
    }

    @Test
    public void securityCheckEventsStartTheGasApp() {
        // Each security check event starts an activity by action name rather than by class, and
        // passes its parameters on as a JSON string extra.
        assertTrue(send("openSecurityCheckFormPage", "{\"planId\":\"P1\",\"consumerNo\":\"C9\"}").getBooleanValue("isSuccess"));
        Intent form = started();
        assertEquals("open_security_check_form", form.getAction());
        assertEquals("C9", JSON.parseObject(form.getStringExtra("activity_intent_extra_params")).getString("consumerNo"));
        assertTrue(send("openSecurityCheckUserListPage", "{\"area\":\"西城\"}").getBooleanValue("isSuccess"));
        assertEquals("open_user_list_page", started().getAction());
    }

    @Test
    public void personInfoAndMiniAppInfoAreLookedUp() {
        // Person info is looked up by user code and mini app info by id. An unknown id gets a
        // fixed error message instead of empty data.
        assertEquals("李四", send("queryPersonInfo", "{\"userCode\":\"lisi\"}").getJSONObject("data").getString("name"));
        assertEquals("报修工单", send("getMiniAppInfo", "{\"miniAppId\":\"A3\"}").getJSONObject("data").getString("appName"));
        assertEquals("没有对应的小程序信息", send("getMiniAppInfo", "{\"miniAppId\":\"X\"}").getString("errorMsg"));
    }

    @Test
    public void weComLoginAndSharesAnswerThroughTheirCallbacks() {
        // Each of these events answers from the callback of the login or share call it makes, so
        // send() returns only after that callback. A text share with an empty object is refused
        // with a fixed message.
        assertTrue(send("loginToEnterpriseWeiXin", null).getBooleanValue("isSuccess"));
        assertTrue(send("sharedTextToEnterpriseWeiXin", "{\"text\":\"hi\"}").getBooleanValue("isSuccess"));
        assertTrue(send("sharedLinkToEnterpriseWeiXin", "{\"webpageUrl\":\"http://x\",\"title\":\"t\"}").getBooleanValue("isSuccess"));
        assertTrue(send("sharedFileToEnterpriseWeiXin", "{\"fileName\":\"a.txt\",\"filePath\":\"/a.txt\"}").getBooleanValue("isSuccess"));
        assertEquals("内容为空", send("sharedTextToEnterpriseWeiXin", "{}").getString("errorMsg"));
    }

    @Test
    public void otherPagesByType() {
        // pageType 1 with an app id opens the online web page screen, and an unknown page type is
        // refused with a fixed message.
        assertTrue(send("openOtherPage", "{\"pageType\":1,\"miniAppId\":\"A3\"}").getBooleanValue("isSuccess"));
        assertEquals(OnlineWebViewActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("暂不支持", send("openOtherPage", "{\"pageType\":9}").getString("errorMsg"));
    }
}
