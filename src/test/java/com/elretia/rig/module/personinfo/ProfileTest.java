/*
 * Exercises the person-info area under Robolectric: the main screen's fourth tab, the person-info
 * centre, settings with logout, the about screen with its update download, and crash logging. Each
 * test begins from the same state. setUp starts a local AppServer, signs in and grants every
 * permission, and tearDown stops that server, so tests share nothing except through the server and
 * the app's own stores. Navigation is checked by reading the Intents Robolectric records as
 * started, and the target screens are never run. The next helper polls until an Intent for the
 * wanted class shows up.
 */
package com.elretia.rig.module.personinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.elretia.rig.R;
import com.elretia.rig.TestSupport;
import com.elretia.rig.base.BaseApplication;
import com.elretia.rig.database.DbManager;
import com.elretia.rig.module.appinfo.AppInfoActivity;
import com.elretia.rig.module.appinfo.AppInstallActivity;
import com.elretia.rig.module.appinfo.AppVersionUtil;
import com.elretia.rig.module.gps.GpsStatusActivity;
import com.elretia.rig.module.login.LoginActivity;
import com.elretia.rig.module.main.MainActivity;
import com.elretia.rig.module.setting.SettingActivity;
import com.elretia.rig.util.DeviceIdUtil;
import com.elretia.rig.util.KeyValuePairUtil;
import com.elretia.rig.util.LogManager;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stub.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * A new server is started for every test; the update test builds its download URL from the
     * server's base URL, and the crash test reads the log files the server received.
     */
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // This runs before sign-in and the permission grant, and all three run before any test
        // builds an activity.
        server = TestSupport.startServer();
        TestSupport.login("zhangsan");
        TestSupport.grantAll();
    }

    @After
    public void tearDown() throws InterruptedException {
        // @After runs even when a test fails, so the server is stopped and the next test's setUp
        // always starts a fresh one.
        TestSupport.stop(server);
    }

    /**
     * Drains every Intent the activity has recorded as started and keeps the last one whose
     * component class is type; waitFor repeats this until one matches. Intents for other screens,
     * and implicit ones with no component, are consumed and dropped, so a later call cannot see
     * them. The one-element array lets the lambda store its result, because a lambda cannot assign
     * a captured local.
     */
    private static Intent next(Activity activity, Class<?> type) {
        Intent[] found = new Intent[1];
        TestSupport.waitFor(() -> {
            // Each getNextStartedActivity call removes the Intent it returns, so the loop ends
            // once the recorded queue is empty.
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void theMineTabShowsThePersonAndIsCached() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(3).select();
        // The name is filled in after a load, so the test polls until the view exists and shows
        // the expected text; the null check comes first so the cast is never applied to a missing
        // view.
        TestSupport.waitFor(() -> main.findViewById(R.id.tv_name) != null && "张三".contentEquals(((TextView) main.findViewById(R.id.tv_name)).getText()));
        assertEquals("张三", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        // The person record is also cached as text under the key person_info, and that cached
        // string must contain the role text.
        assertTrue(KeyValuePairUtil.getString("person_info", "").contains("巡检员"));
        main.findViewById(R.id.vg_setting).performClick();
        // Each click must start its own screen; next skips any other Intents that were recorded
        // before the match.
        assertNotNull(next(main, SettingActivity.class));
        main.findViewById(R.id.vg_gps_status).performClick();
        assertNotNull(next(main, GpsStatusActivity.class));
        main.findViewById(R.id.vg_replenish_info).performClick();
        assertNotNull(next(main, InputPersonInfoActivity.class));
    }

    @Test
    public void thePersonInfoCentreShowsTheFaceStatusAndOpensTheFaceScreen() {
        InputPersonInfoActivity activity = Robolectric.buildActivity(InputPersonInfoActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.tv_face_audit_status);
        // The status text arrives asynchronously, so the test waits until it is non-empty before
        // comparing.
        TestSupport.waitFor(() -> status.length() > 0);
        assertEquals("未上传", status.getText().toString());
        activity.findViewById(R.id.vg_face_info).performClick();
        // Unlike next, this reads only the very next started Intent, so the face screen must be
        // the first screen started after the click.
        assertEquals(FaceInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutReturnsToLoginAndKeepsTheDeviceId() {
        // The id is read before logout so it can be compared with both places it is kept
        // afterwards.
        String deviceId = DeviceIdUtil.getDeviceId();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.vg_about_us).performClick();
        assertEquals(AppInfoActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // Logout first shows a confirm dialog; the dialog has no tag to look it up by, so the loop
        // below finds it as any DialogFragment whose view contains tv_confirm.
        settings.findViewById(R.id.vg_login_out).performClick();
        DialogFragment[] dialog = new DialogFragment[1];
        TestSupport.waitFor(() -> {
            for (androidx.fragment.app.Fragment f : settings.getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && f.getView() != null && f.getView().findViewById(R.id.tv_confirm) != null) {
                    dialog[0] = (DialogFragment) f;
                }
            }
            return dialog[0] != null;
        });
        dialog[0].getView().findViewById(R.id.tv_confirm).performClick();
        Intent login = next(settings, LoginActivity.class);
        // The flag bit must be set on the login Intent, so the existing task is cleared when login
        // starts.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Logout must leave no stored login rows.
        assertEquals(0, DbManager.getInstance().getDaoSession().getLoginInfoDao().count());
        // The device id must survive logout, both from DeviceIdUtil and under the device_id key.
        assertEquals(deviceId, DeviceIdUtil.getDeviceId());
        assertEquals(deviceId, KeyValuePairUtil.getString("device_id", null));
    }

    @Test
    public void aboutShowsVersionAndIdsCopiesThemAndOffersTheUpdate() {
        AppInfoActivity about = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
        // The "V" and the label prefix are stripped, so only the bare version number is compared
        // whichever of them the label carries.
        assertEquals("1.2.18", ((TextView) about.findViewById(R.id.tv_version_name)).getText().toString().replace("V", "").replace("版本：", ""));
        TextView deviceId = about.findViewById(R.id.tv_device_id);
        assertTrue(deviceId.getText().toString().contains(DeviceIdUtil.getDeviceId()));
        // A long click copies the id text; item 0 of the primary clip must contain it.
        deviceId.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains(DeviceIdUtil.getDeviceId()));
        about.findViewById(R.id.vg_upgrade).performClick();
        DialogFragment[] update = new DialogFragment[1];
        // The assignment inside the condition keeps the dialog found by its tag, so it can be used
        // after the wait.
        TestSupport.waitFor(() -> (update[0] = (DialogFragment) about.getSupportFragmentManager().findFragmentByTag("AppUpdateDialogFragment")) != null);
        assertEquals("V1.2.19更新内容：", ((TextView) update[0].getView().findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void theUpdateIsDownloadedWithProgressAndInstalled() {
        // Starting the about screen with action update_app and a version_info JSON extra starts
        // the download right away, without the update dialog; the url field points at the local
        // server, which serves the file.
        Intent intent = new Intent(BaseApplication.getInstance(), AppInfoActivity.class).setAction("update_app")
                .putExtra("version_info", "{\"versionName\":\"1.2.19\",\"versionCode\":39,\"url\":\"" + server.getBaseUrl()
                        + "/files/rig-1.2.19.apk\",\"appFileName\":\"rig-1.2.19.apk\",\"packageName\":\"com.elretia.rig\"}");
        AppInfoActivity about = Robolectric.buildActivity(AppInfoActivity.class, intent).setup().get();
        // The download dialog is already shown when setup() returns.
        assertNotNull(about.getSupportFragmentManager().findFragmentByTag("DownloadDialogFragment"));
        Intent[] install = new Intent[1];
        // The install screen is started from the application context, so its Intent is read from
        // the application's shadow and not the activity's.
        TestSupport.waitFor(() -> (install[0] = shadowOf(BaseApplication.getInstance()).getNextStartedActivity()) != null);
        assertEquals(AppInstallActivity.class.getName(), install[0].getComponent().getClassName());
        File apk = new File(install[0].getStringExtra("fileAbsolutePath"));
        // The file on disk must have exactly as many bytes as the body the server serves for this
        // file.
        assertEquals("APK-PLACEHOLDER-1.2.19".length(), apk.length());
        TestSupport.waitFor(() -> about.getSupportFragmentManager().findFragmentByTag("DownloadDialogFragment") == null);

        // Set before install so the package manager reports that the app may request installs; the
        // test then expects a view Intent typed with the APK MIME type.
        shadowOf(BaseApplication.getInstance().getPackageManager()).setCanRequestPackageInstalls(true);
        AppVersionUtil.install(BaseApplication.getInstance(), apk);
        Intent installer = shadowOf(BaseApplication.getInstance()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
    }

    @Test
    public void crashesAreSavedThenUploadedAndRemoved() throws Exception {
        // Calls the handler directly instead of throwing, so the test thread keeps running; the
        // handler must write exactly one file under log/crash in the external files directory.
        new LogManager.CrashHandler(BaseApplication.getInstance()).uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        File dir = new File(BaseApplication.getInstance().getExternalFilesDir(null), "log/crash");
        assertEquals(1, dir.listFiles().length);
        // blockingFirst waits for the upload's first result.
        assertTrue(LogManager.uploadCrashLog().blockingFirst().isSuccess());
        assertEquals(1, server.logFiles.size());
        assertTrue(server.logFiles.get(0).contains("boom"));
        // After a successful upload the local crash file must be deleted, leaving the directory
        // empty.
        assertEquals(0, dir.listFiles().length);
    }
}
