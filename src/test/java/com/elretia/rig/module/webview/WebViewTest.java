/*
 * Drives the JS bridge of OnlineWebViewActivity the way a loaded page would, by calling native
 * handlers on the BridgeWebView and reading back the JavaScript the activity evaluates in reply.
 * setUp starts the server, signs in, grants permissions and opens the activity on the server's
 * home page, so every test uses one activity and one web view. Each reply is a _respond call whose
 * second argument is Base64 text of a JSON object, and the call helper pulls it out and decodes
 * it. Events that native code pushes to the page, such as page results and key presses, arrive as
 * _handle calls in the same encoding.
 */
package com.elretia.rig.module.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elretia.commonlib.ScanCodeActivity;
import com.elretia.rig.R;
import com.elretia.rig.TestSupport;
import com.elretia.rig.module.AgreementActivity;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    private AppServer server;
    private OnlineWebViewActivity activity;
    private BridgeWebView webView;
    /**
     * Counts the calls made in one test and gives each call its own callback id, so a reply can be
     * matched to the call that caused it.
     */
    private int calls;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login("zhangsan");
        TestSupport.grantAll();
        Intent intent = new Intent().putExtra(OnlineWebViewActivity.EXTRA_URL, server.getBaseUrl() + "/pages/home.html");
        activity = Robolectric.buildActivity(OnlineWebViewActivity.class, intent).setup().get();
        webView = activity.findViewById(R.id.bridge_web_view);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The page calls a native handler; returns the answer the page receives, decoded. */
    private JSONObject call(String handler, String data) {
        ShadowWebView shadow = shadowOf(webView);
        // The last script is recorded before the call; the wait below ends only when a different
        // script has been evaluated.
        String before = shadow.getLastEvaluatedJavascript();
        // Ids run cb_1, cb_2 and so on, so two replies never produce identical scripts and the
        // change check cannot miss one.
        String id = "cb_" + (++calls);
        webView.callNative(handler, data, id);
        TestSupport.waitFor(() -> shadow.getLastEvaluatedJavascript() != null && !shadow.getLastEvaluatedJavascript().equals(before));
        // For the second call the pattern looks for _respond("cb_2","...") and captures the quoted
        // text; that text is Base64-decoded and parsed as JSON.
        Matcher matcher = Pattern.compile("_respond\\(\"" + id + "\",\"([^\"]*)\"\\)").matcher(shadow.getLastEvaluatedJavascript());
        // When no reply is found, the evaluated script becomes the assertion message.
        assertTrue(shadow.getLastEvaluatedJavascript(), matcher.find());
        return JSON.parseObject(new String(Base64.decode(matcher.group(1), Base64.DEFAULT)));
    }

    @Test
    public void thePageIsLoadedWithScriptsAndStorage() {
        // The URL given in EXTRA_URL must be loaded unchanged.
        assertEquals(server.getBaseUrl() + "/pages/home.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
    }

    @Test
    public void openNewPageStartsTheNamedScreenWithItsData() {
        // pageName is a fully qualified class name; data is passed to the started screen as the
        // js_data extra, and statusCode 0 marks success.
        JSONObject answer = call("open_new_page", "{\"pageName\":\"" + AgreementActivity.class.getName() + "\",\"data\":\"x\"}");
        assertEquals(0, answer.getIntValue("statusCode"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("x", started.getStringExtra("js_data"));
        // Both a class that does not exist and an existing class that is not a screen must be
        // refused with statusCode -1.
        assertEquals(-1, call("open_new_page", "{\"pageName\":\"no.Such\"}").getIntValue("statusCode"));
        assertEquals(-1, call("open_new_page", "{\"pageName\":\"java.lang.String\"}").getIntValue("statusCode"));
    }

    @Test
    public void aPageStartedForResultReportsItsResultToThePage() {
        call("open_new_page_for_result", "{\"pageName\":\"" + AgreementActivity.class.getName() + "\",\"data\":\"x\",\"requestCode\":7}");
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Delivers RESULT_OK as if the started screen had finished; the activity must then push
        // on_page_result to the page, carrying requestCode 7 and the js_data value.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("js_data", "done"));
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("on_page_result"));
        Matcher matcher = Pattern.compile("_handle\\(\"on_page_result\",\"([^\"]*)\"").matcher(script);
        assertTrue(matcher.find());
        JSONObject result = JSON.parseObject(new String(Base64.decode(matcher.group(1), Base64.DEFAULT)));
        assertEquals(7, result.getIntValue("requestCode"));
        assertEquals("done", result.getString("data"));
    }

    @Test
    public void deviceInfoDescribesTheSystemAndScreen() {
        // The handler is called with empty data, and the device details are read from the
        // dataResult object.
        JSONObject info = call("get_device_info", "").getJSONObject("dataResult");
        assertEquals("Android", info.getString("systemName"));
        assertTrue(info.getIntValue("screenPPI") > 0);
    }

    @Test
    public void scanOpensTheScannerAndMiniAppLoginGivesAToken() {
        // With the camera refused, the handler must answer -1 and the refusal message instead of
        // opening the scanner.
        shadowOf(activity.getApplication()).denyPermissions(android.Manifest.permission.CAMERA);
        JSONObject refused = call("scan_qr_code", "");
        assertEquals(-1, refused.getIntValue("statusCode"));
        assertEquals("未申请相机权限", refused.getString("msg"));
        TestSupport.grantAll();
        // No reply is read for this call; the check is only that the scanner screen is started.
        webView.callNative("scan_qr_code", "", "cb_scan");
        TestSupport.waitFor(() -> true);
        assertEquals(ScanCodeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        JSONObject login = call("get_mini_app_login_info", "{\"appId\":\"A1\"}");
        assertEquals(0, login.getIntValue("statusCode"));
        // Only the presence of a dot in the token is checked.
        assertTrue(login.getJSONObject("dataResult").getString("accessToken").contains("."));
    }

    @Test
    public void securityCheckPagesOpenTheGasApp() {
        // The form is opened in another app, addressed by action and package name; the request's
        // fields are passed on in the activity_intent_extra_params extra.
        assertEquals(0, call("open_security_check_form_page", "{\"planId\":\"P1\",\"consumerNo\":\"C9\"}").getIntValue("statusCode"));
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals("open_security_check_form", form.getAction());
        assertEquals("cn.com.britevel.gas", form.getComponent().getPackageName());
        assertTrue(form.getStringExtra("activity_intent_extra_params").contains("C9"));
        call("open_security_check_user_list_page", "{\"area\":\"西城\"}");
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals("open_user_list_page", list.getAction());
        // The user-list page receives the request JSON unchanged as its extra.
        assertEquals("{\"area\":\"西城\"}", list.getStringExtra("activity_intent_extra_params"));
    }

    @Test
    public void theBackKeyGoesToThePageThenBackInItsHistoryThenCloses() {
        // Two entries are pushed, so next.html is the current page and home.html is one step back.
        shadowOf(webView).pushEntryToHistory(server.getBaseUrl() + "/pages/home.html"); // the page's history
        shadowOf(webView).pushEntryToHistory(server.getBaseUrl() + "/pages/next.html");
        // The first back press is passed to the page as on_key_down, and the web view goes back
        // one page while the activity stays open.
        pressBack();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("on_key_down"));
        assertEquals(server.getBaseUrl() + "/pages/home.html", webView.getUrl());
        assertTrue(!activity.isFinishing());
        // With no history left, the second back press finishes the activity.
        pressBack();
        assertTrue(activity.isFinishing());
    }

    private void pressBack() {
        // Both the down and the up event are dispatched, as a real key press would produce.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
