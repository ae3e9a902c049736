/*
 * Tests for the login screen against the AppServer stub. They cover the first-start agreement
 * dialogs, a password login, the picture-code and SMS checks, the password toggle, the
 * forgot-password link, the hidden log panel, and the return to login when a token is rejected.
 * The stub's username decides the path: zhangsan logs straight in, lisi must enter a picture code,
 * and wangwu must pass an SMS check. Both check dialogs use the GraphicCodeDialog tag. The helpers
 * skip the agreement, fill the form, poll for the next started activity and wait for a check
 * dialog to finish loading.
 */
package com.elretia.rig.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import android.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.elretia.facedetect.face.utils.PreferenceUtil;
import com.elretia.rig.R;
import com.elretia.rig.TestSupport;
import com.elretia.rig.base.BaseApplication;
import com.elretia.rig.database.DbManager;
import com.elretia.rig.module.main.MainActivity;
import com.elretia.rig.module.webview.OnlineWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import stub.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Each test gets its own stub server, and tearDown calls stop on it directly.
     */
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Stores the same agreement status that accepting writes, so the screen opens without the
     * agreement dialog.
     */
    private LoginActivity start() {
        PreferenceUtil.setAgreementStatus("1");
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void fill(LoginActivity activity, String username) {
        ((TextView) activity.findViewById(R.id.et_username)).setText(username);
        ((TextView) activity.findViewById(R.id.et_password)).setText("secret");
        activity.findViewById(R.id.check).performClick();
        activity.findViewById(R.id.btn_login).performClick();
    }

    /**
     * Each poll takes one intent off the shadow's queue and keeps it in the array until a non-null
     * one appears.
     */
    private static Intent next(LoginActivity activity) {
        Intent[] started = new Intent[1];
        TestSupport.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private static DialogFragment dialog(LoginActivity activity) {
        DialogFragment[] found = new DialogFragment[1];
        // The dialog counts as ready once it is attached, has a view, and its loading label is no
        // longer visible. At that point the code request has returned.
        TestSupport.waitFor(() -> (found[0] = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("GraphicCodeDialog")) != null
                && found[0].getView() != null
                && found[0].getView().findViewById(R.id.tv_graphic_verify_code_loading).getVisibility() != View.VISIBLE);
        return found[0];
    }

    @Test
    public void firstStartAgreementThenLoginOpensTheMainScreen() {
        // Built without start(), so no agreement status is stored and the agreement dialog is the
        // latest dialog.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        agreement.findViewById(R.id.ok).performClick();
        TestSupport.waitFor(() -> true);
        assertEquals("1", PreferenceUtil.getAgreementStatus());
        // Accepting only stores the status; no other screen is opened until the user logs in.
        assertNull(shadowOf(activity).getNextStartedActivity());

        fill(activity, "zhangsan");

        assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The stored password must be non-empty and must not contain the typed text. It is passed
        // as the message so a failure shows it.
        String stored = DbManager.getInstance().getDaoSession().getLoginInfoDao().loadAll().get(0).getPassword();
        assertTrue(stored, stored.length() > 0 && !stored.contains("secret"));
    }

    @Test
    public void decliningTwiceClosesTheApp() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The first decline opens a second dialog asking again. Declining that one finishes the
        // activity and leaves the status as an empty string.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        assertEquals("您需要同意《易作业隐私保护指引》后才能继续使用", ((TextView) second.findViewById(R.id.title)).getText().toString());
        second.findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("", PreferenceUtil.getAgreementStatus());
    }

    @Test
    public void aStoredSessionGoesStraightToTheMainScreen() {
        // A session stored before the screen starts makes it open MainActivity and finish without
        // any input.
        TestSupport.login("zhangsan");
        LoginActivity activity = start();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWrongPictureCodeShowsTheServersMessageAndTheRightOneLogsIn() {
        LoginActivity activity = start();
        fill(activity, "lisi");
        DialogFragment codeDialog = dialog(activity);
        ((EditText) codeDialog.getView().findViewById(R.id.et_graphic_verify_code)).setText("wrong");
        codeDialog.getView().findViewById(R.id.tv_confirm).performClick();
        AlertDialog[] error = new AlertDialog[1];
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && (error[0] = (AlertDialog) ShadowDialog.getLatestDialog()).isShowing());
        assertEquals("图形验证码错误", ((TextView) error[0].findViewById(android.R.id.message)).getText().toString());
        assertTrue(PreferenceUtil.getLogInfo().contains("图形验证码错误"));

        error[0].dismiss();
        // Tapping login again opens a fresh dialog. The right code is read from the stub, which
        // keeps the last code it generated.
        activity.findViewById(R.id.btn_login).performClick();
        codeDialog = dialog(activity);
        String[] code = new String[1];
        TestSupport.waitFor(() -> (code[0] = server.lastGraphicCode()) != null);
        ((EditText) codeDialog.getView().findViewById(R.id.et_graphic_verify_code)).setText(code[0]);
        codeDialog.getView().findViewById(R.id.tv_confirm).performClick();
        assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void smsCheckSendsACodeAndLogsInWithIt() {
        LoginActivity activity = start();
        fill(activity, "wangwu");
        DialogFragment smsDialog = dialog(activity);
        View view = smsDialog.getView();
        // The dialog shows the user's mobile number, which contains 4321.
        assertTrue(((TextView) view.findViewById(R.id.tv_mobile)).getText().toString().contains("4321"));
        String[] code = new String[1];
        TestSupport.waitFor(() -> (code[0] = server.lastGraphicCode()) != null);
        ((EditText) view.findViewById(R.id.et_graphic_verify_code)).setText(code[0]);
        // The picture code must be filled in before an SMS code is requested. The test then waits
        // both for the stub to issue the code and for the progress bar to hide before typing it.
        view.findViewById(R.id.btn_get_sms_verify_code).performClick();
        String[] sms = new String[1];
        TestSupport.waitFor(() -> (sms[0] = server.smsCode("wangwu")) != null);
        TestSupport.waitFor(() -> view.findViewById(R.id.pb_sms).getVisibility() == View.GONE);
        ((EditText) view.findViewById(R.id.et_sms_verify_code)).setText(sms[0]);
        view.findViewById(R.id.tv_confirm).performClick();
        assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void passwordToggleShowsAndHidesIt() {
        LoginActivity activity = start();
        EditText password = activity.findViewById(R.id.et_password);
        activity.findViewById(R.id.toggle_password).performClick();
        // One tap shows the password as plain text and a second tap masks it again.
        assertTrue(!(password.getTransformationMethod() instanceof PasswordTransformationMethod));
        activity.findViewById(R.id.toggle_password).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void forgotPasswordOpensTheRetrievePage() {
        LoginActivity activity = start();
        activity.findViewById(R.id.tv_forget_psw).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnlineWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra(OnlineWebViewActivity.EXTRA_URL).contains("forgot-password"));
    }

    @Test
    public void aRejectedTokenStaysOnLoginWithTheLastUserFilledIn() throws Exception {
        TestSupport.login("zhangsan");
        // Invalidating the token opens LoginActivity from the application context. The next login
        // screen must stay open with the last username filled in, instead of going on to
        // MainActivity.
        LoginManager.getInstance().onTokenInvalid();
        TestSupport.waitFor(() -> true);
        assertEquals(LoginActivity.class.getName(), shadowOf(BaseApplication.getInstance()).getNextStartedActivity().getComponent().getClassName());
        LoginActivity activity = start();
        TestSupport.waitFor(() -> ((TextView) activity.findViewById(R.id.et_username)).length() > 0);
        assertEquals("zhangsan", ((TextView) activity.findViewById(R.id.et_username)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void aRejectedTokenAfterLogoutStillOpensLogin() {
        TestSupport.login("zhangsan");
        // Even after a logout, a rejected token must still open the login screen.
        LoginManager.getInstance().logout(null);
        LoginManager.getInstance().onTokenInvalid();
        TestSupport.waitFor(() -> true);
        assertEquals(LoginActivity.class.getName(), shadowOf(BaseApplication.getInstance()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closingTheCodeDialogsWhileTheirRequestsRunLeavesTheScreenWorking() {
        // IO work is held on a test scheduler so each check dialog can be closed while its request
        // is still pending.
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            for (String username : new String[]{"lisi", "wangwu"}) {
                LoginActivity activity = start();
                fill(activity, username);
                DialogFragment[] found = new DialogFragment[1];
                // Queued work is run only until the dialog appears, leaving the dialog's own
                // request still pending.
                TestSupport.waitFor(() -> {
                    found[0] = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("GraphicCodeDialog");
                    if (found[0] == null) {
                        io.triggerActions();
                    }
                    return found[0] != null;
                });
                found[0].dismiss();
                // The fragment's removal is completed before the held requests run. Their results
                // therefore arrive after the dialog is gone, and the activity must not finish.
                activity.getSupportFragmentManager().executePendingTransactions();
                io.triggerActions();
                TestSupport.waitFor(() -> true);
                assertTrue(!activity.isFinishing());
            }
        } finally {
            // The handler is cleared even if an assertion fails, so later tests use the normal IO
            // scheduler.
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
    }

    @Test
    public void fourQuickTapsOnTheHeaderShowTheLogToCopy() {
        PreferenceUtil.setLogInfo("{\"error\":\"x\"}");
        LoginActivity activity = start();
        View header = activity.findViewById(R.id.top_layout);
        // Three taps leave the log panel hidden and the fourth shows it. The copy button must then
        // put the stored log text on the clipboard.
        for (int i = 0; i < 3; i++) {
            header.performClick();
        }
        assertEquals(View.GONE, activity.findViewById(R.id.log).getVisibility());
        header.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.log).getVisibility());
        activity.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("{\"error\":\"x\"}", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
