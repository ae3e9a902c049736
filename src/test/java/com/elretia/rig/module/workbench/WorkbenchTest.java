/*
 * Checks the workbench tab of MainActivity: its slides and app groups, and what tapping each kind
 * of mini app does. Uni apps download on the first tap and then run in DCUniMPSDK. JS apps open
 * from a local file URL, web apps open a server page with a token, and a native app that is not
 * installed opens a download link. setUp waits until a known app name has been laid out, so every
 * test starts with the app list loaded. tap finds an app by its visible name and clicks its item,
 * and nextActivity finds the screen that opens. Other tests cover often-used apps, behaviour logs,
 * broadcasts sent on to a running uni app, and the capsule close flow.
 */
package com.elretia.rig.module.workbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elretia.rig.R;
import com.elretia.rig.TestSupport;
import com.elretia.rig.base.BaseApplication;
import com.elretia.rig.bean.database.MiniAppInfo;
import com.elretia.rig.database.DbManager;
import com.elretia.rig.module.main.MainActivity;
import com.elretia.rig.module.main.MainService;
import com.elretia.rig.module.miniapp.EditOftenMiniAppActivity;
import com.elretia.rig.module.miniapp.MiniAppBehaviorLogManager;
import com.elretia.rig.module.miniapp.MiniAppCloseTipsActivity;
import com.elretia.rig.module.miniapp.MiniAppManager;
import com.elretia.rig.module.webview.OnlineWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import stub.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class WorkbenchTest {
    private AppServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login("zhangsan");
        TestSupport.grantAll();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The decor view is laid out again on every pass before it is searched, so items added by
        // the asynchronous load are measured when the search runs.
        TestSupport.waitFor(() -> {
            TestSupport.layout(activity);
            return TestSupport.findText(activity.getWindow().getDecorView(), "会议纪要") != null;
        });
    }

    @After
    public void tearDown() throws InterruptedException {
        TestSupport.stop(server);
    }

    private void tap(String appName) {
        // Advances the main looper clock by two seconds before each tap, running main-thread tasks
        // posted with delays up to then.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        TestSupport.layout(activity);
        // The label is a TextView inside the app's item, and the click goes to its parent view; if
        // no label with that name is on screen, name is null and the click throws.
        TextView name = TestSupport.findText(activity.getWindow().getDecorView(), appName);
        ((View) name.getParent()).performClick();
        TestSupport.waitFor(() -> true);
    }

    /**
     * Works like the drain-and-match helper in the profile test, with one addition: passing
     * Intent.class matches any ACTION_VIEW Intent, which carries no component. An Intent with no
     * component is compared as an empty class name, so it never matches by class.
     */
    private Intent nextActivity(Class<?> type) {
        Intent[] found = new Intent[1];
        TestSupport.waitFor(() -> {
            Intent next;
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                if (type.getName().equals(next.getComponent() == null ? "" : next.getComponent().getClassName())
                        || (type == Intent.class && Intent.ACTION_VIEW.equals(next.getAction()))) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void theWorkbenchShowsSlidesOftenUsedAndGroups() {
        View root = activity.getWindow().getDecorView();
        assertNotNull(TestSupport.findText(root, "日常工作"));
        assertNotNull(TestSupport.findText(root, "会议与办公"));
        assertNotNull(TestSupport.findText(root, "常用应用"));
        // The banner must hold two slides.
        assertEquals(2, ((com.youth.banner.Banner<?, ?>) activity.findViewById(R.id.banner)).getRealCount());
    }

    @Test
    public void aUniAppIsDownloadedThenOpenedAndTheOpenIsLogged() {
        // The first tap only downloads the app and reports it with a toast; the app must not be
        // running until the second tap.
        tap("会议签到");
        TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("下载完成，点击可打开"));
        assertEquals("会议签到下载完成，点击可打开", ShadowToast.getTextOfLatestToast());
        assertNull(DCUniMPSDK.getInstance().getRunningUniMP("__UNI__M33T1NG"));

        tap("会议签到");
        TestSupport.waitFor(() -> DCUniMPSDK.getInstance().getRunningUniMP("__UNI__M33T1NG") != null);
        DCUniMPSDK.UniMP uniMP = DCUniMPSDK.getInstance().getRunningUniMP("__UNI__M33T1NG");
        // The running app's extraData carries the signed-in user and the app id A2.
        assertEquals("zhangsan", uniMP.getConfiguration().extraData.optString("username"));
        assertEquals("A2", uniMP.getConfiguration().extraData.optString("appId"));
        // Opening the app writes a behaviour log row asynchronously, so the test waits for one to
        // exist before uploading.
        TestSupport.waitFor(() -> DbManager.getInstance().getDaoSession().getMiniAppBehaviorLogDao().count() > 0);

        // Uploading sends every stored row to the server, which records it in behaviors, and then
        // deletes the rows locally.
        List<?> uploaded = MiniAppBehaviorLogManager.getInstance().uploadMiniAppBehavior().blockingFirst();
        assertEquals(1, uploaded.size());
        assertEquals("A2", server.behaviors.get(0).getString("miniAppId"));
        assertEquals(0, DbManager.getInstance().getDaoSession().getMiniAppBehaviorLogDao().count());
    }

    @Test
    public void aSecurityCheckResultReachesTheFormAppOpenedFromTheWorkbench() throws Exception {
        // The service is created before any broadcast is sent.
        Robolectric.buildService(MainService.class).create();
        tap("安检表单");
        TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("下载完成，点击可打开"));
        tap("安检表单");
        TestSupport.waitFor(() -> DCUniMPSDK.getInstance().getRunningUniMP("__UNI__APP_ID") != null);
        PackageInfo otherApp = new PackageInfo();
        otherApp.packageName = "com.example.other";
        otherApp.applicationInfo = new ApplicationInfo();
        otherApp.applicationInfo.packageName = otherApp.packageName;
        shadowOf(activity.getPackageManager()).installPackage(otherApp);
        // The test expects only the third broadcast to reach the uni app: the one sent through the
        // other package's context and the one whose data is not JSON must both be missing from its
        // events.
        activity.createPackageContext(otherApp.packageName, 0).sendBroadcast(new Intent("finish_security_check_form_input").putExtra("data", "{\"planId\":\"X\"}"));
        activity.sendBroadcast(new Intent("finish_security_check_form_input").putExtra("data", "not json"));
        activity.sendBroadcast(new Intent("finish_security_check_form_input").putExtra("data", "{\"planId\":\"P1\"}"));
        TestSupport.waitFor(() -> true);
        DCUniMPSDK.UniMP uniMP = DCUniMPSDK.getInstance().getRunningUniMP("__UNI__APP_ID");
        // The broadcast reaches the app as the finishSecurityCheckFormInput event, with the data
        // string passed on unchanged.
        assertEquals("finishSecurityCheckFormInput", uniMP.getReceivedEvents().get(0)[0]);
        assertEquals("{\"planId\":\"P1\"}", uniMP.getReceivedEvents().get(0)[1]);
        assertEquals(1, uniMP.getReceivedEvents().size());
    }

    @Test
    public void aJsAppIsReleasedStoredAndOpenedInTheWebView() {
        // A JS app, too, downloads on the first tap; the second tap opens a file: URL to its
        // stored index.html, with appId A5 and a token in the query.
        tap("会议纪要");
        TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("下载完成，点击可打开"));
        tap("会议纪要");
        Intent web = nextActivity(OnlineWebViewActivity.class);
        String url = web.getStringExtra(OnlineWebViewActivity.EXTRA_URL);
        assertTrue(url, url.startsWith("file:") && url.contains("index.html?appId=A5&token="));
    }

    @Test
    public void aWebAppOpensItsPageWithAMiniAppToken() {
        tap("报修工单");
        Intent web = nextActivity(OnlineWebViewActivity.class);
        String url = web.getStringExtra(OnlineWebViewActivity.EXTRA_URL);
        // A web app opens its server page directly, with appId A3 and a token added to the query.
        assertTrue(url, url.startsWith(server.getBaseUrl() + "/pages/repair.html?appId=A3&token="));
    }

    @Test
    public void aNativeAppThatIsNotInstalledOpensItsDownloadPage() {
        tap("燃气安检");
        // The Intent.class argument makes nextActivity return the first view Intent, since the
        // browser Intent names no component.
        Intent browser = nextActivity(Intent.class);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.getBaseUrl() + "/files/gascheck.apk", browser.getDataString());
    }

    @Test
    public void oftenUsedAppsAreAddedAndRemovedOnTheServerAndInTheCache() {
        MiniAppInfo repair = new MiniAppInfo();
        repair.setAppId("A3");
        // Adding A3 must bring the often-used list to two entries, so one app was already in it;
        // removing A3 brings it back to one.
        MiniAppManager.getInstance().addMiniAppToOften(repair).blockingFirst();
        List<MiniAppInfo> often = MiniAppManager.getInstance().getOftenMiniAppList().blockingFirst();
        assertEquals(2, often.size());
        MiniAppManager.getInstance().removeOftenMiniApp(repair).blockingFirst();
        assertEquals(1, MiniAppManager.getInstance().getOftenMiniAppList().blockingFirst().size());
        // Across all groups, exactly one distinct app id may have getIsNormal equal to 1.
        assertEquals(1, MiniAppManager.getInstance().getNetworkMiniAppGroupList().blockingFirst()
                .stream().flatMap(g -> g.getMobileAppList().stream()).filter(a -> a.getIsNormal() == 1).map(MiniAppInfo::getAppId).distinct().count());

        // While the edit screen is set up and recreated, io work is queued on the TestScheduler
        // and does not run. The handler is reset before triggerActions, so only the queued work
        // runs here, all of it after the recreate. The loading dialog must still disappear.
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        org.robolectric.android.controller.ActivityController<EditOftenMiniAppActivity> edit = Robolectric.buildActivity(EditOftenMiniAppActivity.class).setup();
        edit.recreate();
        RxJavaPlugins.setIoSchedulerHandler(null);
        io.triggerActions();
        TestSupport.waitFor(() -> edit.get().getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment") == null);
        assertNull(edit.get().getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment"));
    }

    @Test
    public void theCapsuleCloseAsksAndConfirmingClosesTheMiniApp() throws Exception {
        tap("会议签到");
        TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("下载完成，点击可打开"));
        tap("会议签到");
        TestSupport.waitFor(() -> DCUniMPSDK.getInstance().getRunningUniMP("__UNI__M33T1NG") != null);
        DCUniMPSDK.UniMP uniMP = DCUniMPSDK.getInstance().getRunningUniMP("__UNI__M33T1NG");

        // Pressing the capsule close button must send onGlobalCloseButtonClick to the app and
        // start the close-tips screen from the application context.
        DCUniMPSDK.getInstance().clickCapsuleCloseButton("__UNI__M33T1NG");
        assertEquals("onGlobalCloseButtonClick", uniMP.getReceivedEvents().get(0)[0]);
        Intent tips = shadowOf(BaseApplication.getInstance()).getNextStartedActivity();
        assertEquals(MiniAppCloseTipsActivity.class.getName(), tips.getComponent().getClassName());

        org.robolectric.android.controller.ActivityController<MiniAppCloseTipsActivity> close =
                Robolectric.buildActivity(MiniAppCloseTipsActivity.class, tips).setup();
        // Confirming, then taking the tips screen through to destroy, must stop the uni app and
        // remove it from MiniAppManager's map.
        close.get().findViewById(R.id.tv_confirm).performClick();
        close.pause().stop().destroy();
        TestSupport.waitFor(() -> !uniMP.isRuning());
        assertTrue(!uniMP.isRuning());
        assertNull(MiniAppManager.getInstance().getUniMpMap().get("__UNI__M33T1NG"));
    }
}
