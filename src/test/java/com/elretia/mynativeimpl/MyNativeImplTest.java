/*
 * Tests each native module method by calling it by name through DCUniMPSDK.callModule, with a
 * local server running and a signed-in user. Some methods answer through their return value
 * (renameFile, generateUUID); the rest answer later through the callback, which stores its
 * argument as a string in last. answer waits for that string and parses it. call clears last
 * first, so a reply left over from an earlier call cannot satisfy the wait. Screens that a method
 * starts are checked through the intent recorded on the page or the application, and a few are
 * built and driven until they produce their result.
 */
package com.elretia.mynativeimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.speech.tts.TextToSpeech;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.navi.AmapNaviPage;
import com.elretia.commonlib.FilePickerActivity;
import com.elretia.commonlib.ScanCodeActivity;
import com.elretia.commonlib.map.MapActivity;
import com.elretia.commonlib.map.SelectPoiActivity;
import com.elretia.rig.TestSupport;
import com.elretia.rig.module.AgreementActivity;
import com.elretia.rig.module.login.LoginManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalbetix.customcamera.activity.CameraActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import stub.server.AppServer;

/**
 * Each method is called as the mini program host calls it: through the SDK stand-in, by name, on
 * the module registered at start.
 */
@RunWith(RobolectricTestRunner.class)
public class MyNativeImplTest {
    private AppServer server;
    private Activity page;
    /**
     * A one-slot box that the callback writes and answer reads. invoke and invokeAndKeepAlive both
     * store the same way, so the tests do not depend on which one the module uses.
     */
    private final String[] last = new String[1];
    private final UniJSCallback callback = new UniJSCallback() {
        @Override public void invoke(Object data) { last[0] = String.valueOf(data); }
        @Override public void invokeAndKeepAlive(Object data) { last[0] = String.valueOf(data); }
    };

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login("zhangsan");
        TestSupport.grantAll();
        // A started activity that is passed to callModule as the host; the screens that methods
        // start are recorded on it.
        page = Robolectric.buildActivity(AgreementActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        // Clears the open API URL set by theMiniAppUserComesFromTheOpenApi, so later tests do not
        // inherit it.
        System.clearProperty("rig.openapi.url");
    }

    /**
     * Returns the method's direct result for synchronous methods; asynchronous replies arrive in
     * last through the callback.
     */
    private Object call(String method, String arg) throws Exception {
        last[0] = null;
        return DCUniMPSDK.getInstance().callModule(page, "MyNativeImpl", method, arg, callback);
    }

    private JSONObject answer() {
        // The wait is bounded. If no answer comes in time, last stays null and the parse below
        // does not yield a usable object.
        TestSupport.waitFor(() -> last[0] != null);
        return JSON.parseObject(last[0]);
    }

    /**
     * Writes a 40x30 solid blue JPEG at quality 90 into the files directory, so methods get a real
     * image they can decode.
     */
    private File jpeg(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(page.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void watermarksAreWrittenBesideEachImageAndBadNamesFailAlone() throws Exception {
        File image = jpeg("a.jpg");
        // Two entries in one batch. The first is valid; the second has a new name with a
        // parent-directory segment and asks to delete the source. Results are expected per entry,
        // in input order.
        call("addWatermarkForImages", "[{\"oldImagePath\":\"" + image + "\",\"watermarkText\":\"张三 2026-12-15\",\"newImageName\":\"b.jpg\"},"
                + "{\"oldImagePath\":\"" + image + "\",\"watermarkText\":\"x\",\"newImageName\":\"../c.jpg\",\"deleteOldImage\":true}]");
        JSONArray results = answer().getJSONArray("data");
        assertTrue(results.getJSONObject(0).getBooleanValue("isSuccess"));
        assertTrue(new File(results.getJSONObject(0).getString("newImagePath")).length() > 0);
        // Only the second entry fails, with its own message, and the source image still exists, so
        // the delete flag had no effect on the failed entry.
        assertFalse(results.getJSONObject(1).getBooleanValue("isSuccess"));
        assertEquals("新文件名无效", results.getJSONObject(1).getString("errorMsg"));
        assertTrue(image.exists());
        // An empty argument is expected to be answered through the callback. If call returned a
        // value instead, the expression gives null and getString throws, which fails the test.
        assertEquals("缺少参数", (call("addWatermarkForImages", "") == null ? answer() : null).getString("errorMsg"));
    }

    @Test
    public void renameKeepsTheFolderAndRefusesAnExistingName() throws Exception {
        File a = jpeg("a.jpg");
        jpeg("taken.jpg");
        // renameFile answers directly with a JSON string, so its return value is parsed without
        // waiting.
        JSONObject renamed = JSON.parseObject((String) call("renameFile", "{\"oldFilePath\":\"" + a + "\",\"newFileName\":\"b.jpg\"}"));
        assertTrue(renamed.toJSONString(), renamed.getBooleanValue("isSuccess"));
        assertTrue(new File(page.getFilesDir(), "b.jpg").exists());
        // The new name already exists in the same folder, so the rename is expected to be refused.
        JSONObject clash = JSON.parseObject((String) call("renameFile", "{\"oldFilePath\":\"" + new File(page.getFilesDir(), "b.jpg") + "\",\"newFileName\":\"taken.jpg\"}"));
        assertFalse(clash.getBooleanValue("isSuccess"));
        // "{}" carries neither the path nor the new name.
        assertEquals("缺少参数", JSON.parseObject((String) call("renameFile", "{}")).getString("errorMsg"));
    }

    @Test
    public void uuidIsBareHex() throws Exception {
        // The UUID is expected as 32 lowercase hex digits with no dashes.
        assertTrue(((String) call("generateUUID", "")).matches("[0-9a-f]{32}"));
    }

    @Test
    public void locationAndDeviceInfo() throws Exception {
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(39.93);
        fix.setLongitude(116.35);
        fix.setAddress("西城区西直门南小街22号");
        // getLocation and getTerminalInfo are both expected to report this fix.
        AMapLocationClient.setDeviceLocation(fix);
        call("getLocation", "");
        JSONObject location = answer().getJSONObject("data");
        assertEquals(39.93, location.getDoubleValue("latitude"), 1e-9);
        assertEquals("西城区西直门南小街22号", location.getString("address"));
        call("getTerminalInfo", "");
        // The terminal info is expected to carry the fix's longitude, read back as a string.
        assertEquals("116.35", answer().getJSONObject("data").getString("longitude"));
        call("getBaseInfo", "");
        assertEquals("1.2.18", answer().getJSONObject("data").getString("versionName"));
        AMapLocationClient.setDeviceLocation(null);
    }

    @Test
    public void postJsonReturnsTheRawBody() throws Exception {
        // Posts to the server's double-factor endpoint. The reply's data field is the raw body as
        // a string, so it is parsed a second time below.
        call("postJsonHttp", "{\"url\":\"" + server.getBaseUrl() + "/auth/double-factor\",\"bodyParams\":{\"username\":\"lisi\"}}");
        JSONObject raw = JSON.parseObject(answer().getString("data"));
        assertEquals("captcha", raw.getJSONObject("data").getString("authMethod"));
    }

    @Test
    public void aScannedQrCodeComesBack() throws Exception {
        call("scanQrCode", "");
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(ScanCodeActivity.class.getName(), intent.getComponent().getClassName());
        ScanCodeActivity scanner = Robolectric.buildActivity(ScanCodeActivity.class, intent).setup().get();
        // The preview size decides the frame: the QR code is drawn as a square whose side is the
        // preview height, in the left columns.
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix matrix = new QRCodeWriter().encode("https://rig.example/plan/7", BarcodeFormat.QR_CODE, size.height, size.height);
        // NV21 is a luma plane of width*height bytes followed by width*height/2 chroma bytes,
        // which stay 0. For example, 640x480 gives 640*480*3/2 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Columns to the right of the square are always light. Dark modules get luma 0 and
                // light ones get luma 255.
                boolean dark = x < size.height && matrix.get(x, y);
                nv21[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        // Feeds the frame straight in as the camera preview callback would; the decoded text is
        // expected to come back through the callback.
        scanner.onPreviewFrame(nv21, camera);
        assertEquals("https://rig.example/plan/7", answer().getString("data"));
    }

    @Test
    public void pagesOpenForCameraPrintMapPoiAndNavigation() throws Exception {
        call("openCamera", "{\"maxPhotoCount\":3,\"changeRealTime\":1}");
        // The camera screen is expected to be started on the application and not on the page.
        Intent camera = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        call("bluetoothPrint", "[{\"type\":1,\"text\":\"巡检单\"}]");
        Intent print = shadowOf(page).getNextStartedActivity();
        assertEquals(com.elretia.bluetoothprinter.BluetoothPrintActivity.class.getName(), print.getComponent().getClassName());
        assertTrue(print.getStringExtra("printDataList").contains("巡检单"));
        // An empty print list is expected to fail instead of opening the print screen.
        call("bluetoothPrint", "[]");
        assertEquals("打印内容为空", answer().getString("errorMsg"));
        call("openAddressSearchPage", "{\"keyword\":\"燃气\"}");
        Intent map = shadowOf(page).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("燃气", map.getStringExtra("keyword"));
        call("openSelectPoiPage", "");
        assertEquals(SelectPoiActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // One destination and one waypoint. The navigation params are expected to carry both, with
        // exactly one way.
        call("openNavigatePage", "{\"end\":{\"name\":\"北京西站\",\"coordinate\":{\"latitude\":39.89,\"longitude\":116.32}},"
                + "\"locationList\":[{\"name\":\"途经\",\"coordinate\":{\"latitude\":39.9,\"longitude\":116.33}}]}");
        assertEquals("北京西站", AmapNaviPage.getInstance().getLastParams().getEnd().getName());
        assertEquals(1, AmapNaviPage.getInstance().getLastParams().getWays().size());
        // Without an end point, no navigation is started and an error is answered instead.
        call("openNavigatePage", "{}");
        assertEquals("缺少终点", answer().getString("errorMsg"));
    }

    @Test
    public void filesAreUploadedBySignedUrl() throws Exception {
        File a = jpeg("up.jpg");
        String token = LoginManager.getInstance().getCurrentUserToken();
        // One existing file and one path that does not exist. Results are expected per file, in
        // order, and only the first should succeed.
        call("concurrentUploadFileListBySignedUrl", "{\"accessToken\":\"" + token + "\",\"fileInfoList\":[{\"key\":\"k/1.jpg\",\"filePath\":\"" + a
                + "\"},{\"key\":\"k/2.jpg\",\"filePath\":\"/missing.jpg\"}]}");
        JSONArray results = answer().getJSONArray("data");
        assertTrue(results.toJSONString(), results.getJSONObject(0).getBooleanValue("isSuccess"));
        assertFalse(results.getJSONObject(1).getBooleanValue("isSuccess"));
        // The server's stored copy of the first key should be exactly as long as the local file.
        assertEquals(a.length(), server.upload("k/1.jpg").length);
        // An empty file list is expected to be refused with a missing-parameter error.
        call("uploadFileListBySignedUrl", "{\"accessToken\":\"" + token + "\",\"fileInfoList\":[]}");
        assertEquals("参数缺失", answer().getString("errorMsg"));
    }

    @Test
    public void textIsSpokenQueuedOrFlushingAsAsked() throws Exception {
        // queueMode 0 is expected to map to QUEUE_ADD and 1 to QUEUE_FLUSH. Speech only starts
        // after onInit reports SUCCESS, which the test fires by hand.
        call("speakText", "{\"text\":\"请注意安全\",\"pitch\":1.2,\"queueMode\":0}");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        ShadowTextToSpeech shadow = shadowOf(tts);
        shadow.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("请注意安全", shadow.getLastSpokenText());
        assertEquals(TextToSpeech.QUEUE_ADD, shadow.getQueueMode());
        // The second call is read through the first shadow, so the module is expected to reuse the
        // same TextToSpeech instance.
        call("speakText", "{\"text\":\"停止作业\",\"queueMode\":1}");
        assertEquals("停止作业", shadow.getLastSpokenText());
        assertEquals(TextToSpeech.QUEUE_FLUSH, shadow.getQueueMode());
    }

    @Test
    public void theDateTimePickerGivesSecondsOrCancel() throws Exception {
        // Times are in seconds. Confirming without changing anything should return selectTime
        // unchanged as timeStamp.
        call("showDateTimePicker", "{\"showYear\":true,\"showMonth\":true,\"showDay\":true,\"startTime\":1700000000,\"endTime\":1800000000,\"selectTime\":1765760400}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        android.widget.Button confirm = (android.widget.Button) TestSupport.findText(dialog.getWindow().getDecorView(), "确认");
        confirm.performClick();
        assertEquals(1765760400L, answer().getJSONObject("data").getLongValue("timeStamp"));
        // Cancelling the dialog answers with a cancel error instead of a time.
        call("showDateTimePicker", "{\"showYear\":true}");
        TestSupport.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消").performClick();
        assertEquals("取消选择", answer().getString("errorMsg"));
        // With no date or time part set to be shown, no picker opens and an error is answered.
        call("showDateTimePicker", "{}");
        assertEquals("年月日时分秒至少有一项需要展示", answer().getString("errorMsg"));
    }

    @Test
    public void aPickedFileComesBackAsAPath() throws Exception {
        File source = new File(page.getCacheDir(), "report.pdf");
        Files.write(source.toPath(), "pdf".getBytes(StandardCharsets.UTF_8));
        // The argument is the list of allowed file extensions.
        call("pickFile", "[\"pdf\"]");
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(FilePickerActivity.class.getName(), intent.getComponent().getClassName());
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, intent).setup().get();
        // The picker starts a system chooser for a result. Handing it a file URI should make it
        // answer with an absolute path whose content matches the source.
        Intent chooser = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));
        JSONObject picked = answer();
        assertTrue(picked.toJSONString(), picked.getBooleanValue("isSuccess"));
        String path = picked.getJSONObject("data").getString("absolutePath");
        assertEquals("pdf", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void theMiniAppUserComesFromTheOpenApi() throws Exception {
        // Points the open API at the local server through a system property, which tearDown
        // clears.
        System.setProperty("rig.openapi.url", server.getBaseUrl());
        // A mini-app token is obtained first through MiniAppManager so that the user-info call
        // below has a valid one.
        String token = com.elretia.rig.module.miniapp.MiniAppManager.getInstance().getNetworkMiniAppLoginInfo("A1").blockingFirst().getData().getAccessToken();
        call("getMiniAppUserInfo", "{\"appCode\":\"inspect\",\"mgtAppCode\":\"m\",\"miniAppToken\":\"" + token + "\"}");
        JSONObject data = answer().getJSONObject("data");
        // The open API reply is nested inside the data field, so the user code sits under
        // data.data.
        assertEquals("zhangsan", data.getJSONObject("data").getString("userCode"));
        call("getMiniAppUserInfo", "{\"appCode\":\"inspect\"}");
        assertEquals("参数缺失", answer().getString("errorMsg"));
    }
}
