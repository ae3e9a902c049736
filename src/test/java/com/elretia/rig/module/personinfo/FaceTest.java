/*
 * Covers face enrolment, the face status screen, the camera permission wait, and face comparison.
 * The camera screen is fed synthetic NV21 frames through CameraView.onFrame. gray() defines two
 * test patterns used both for camera frames and for a PNG reference picture, so a stored picture
 * and a live frame can show the same face or a different one. Comparisons go through showFace,
 * which finds the compare screen just started, feeds it frames until the answer arrives, and
 * destroys it before returning.
 */
package com.elretia.rig.module.personinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.elretia.facedetect.seeta.silentliving.OnCompareListener;
import com.elretia.rig.R;
import com.elretia.rig.TestSupport;
import com.elretia.rig.bean.InputFaceInfo;
import com.elretia.rig.util.KeyValuePairUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import siren.ocean.recognize.DetectMatchManager;
import siren.ocean.recognize.activity.DetectMatchFaceActivity;
import siren.ocean.recognize.widget.CameraView;
import stub.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class FaceTest {
    /**
     * Frame size in pixels, so an nv21 buffer is W*H*3/2 = 115200 bytes.
     */
    private static final int W = 320;
    private static final int H = 240;
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login("zhangsan");
        TestSupport.grantAll();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A grey picture: "face" 1 has horizontal bands, "face" 2 a checkerboard. */
    static int gray(int face, int x, int y) {
        // For face 1, bands 12 rows tall alternate 40 and 210, and x/8 adds at most 39, so the
        // largest value is 249. For face 2, 16-pixel squares alternate 30 and 220. Example (x=100,
        // y=30): face 1 gives 40+12=52, and face 2 gives 220 because 6+1 is odd.
        return face == 1 ? ((y / 12) % 2 == 0 ? 40 : 210) + x / 8 : (((x / 16) + (y / 16)) % 2 == 0 ? 30 : 220);
    }

    static byte[] nv21(int face) {
        byte[] data = new byte[W * H * 3 / 2];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // The first W*H bytes are the luma plane, one byte per pixel in row order. The
                // byte cast keeps values above 127 as their unsigned bit pattern.
                data[y * W + x] = (byte) Math.min(255, gray(face, x, y));
            }
        }
        // The interleaved chroma half is set to 128, the neutral value, so the frame has no
        // colour.
        for (int i = W * H; i < data.length; i++) {
            data[i] = (byte) 128;
        }
        return data;
    }

    static File picture(File dir, int face) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                int g = Math.min(255, gray(face, x, y));
                // Each pixel is opaque with the same grey in red, green and blue. PNG keeps the
                // pixels exactly, so the picture matches frames built from the same pattern.
                bitmap.setPixel(x, y, 0xFF000000 | (g << 16) | (g << 8) | g);
            }
        }
        File file = new File(dir, "face" + face + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void enrolmentCapturesUploadsAndShowsUnderReview() {
        FaceInfoActivity faceInfo = Robolectric.buildActivity(FaceInfoActivity.class).setup().get();
        TestSupport.waitFor(() -> faceInfo.findViewById(R.id.vg_un_collect).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, faceInfo.findViewById(R.id.vg_un_collect).getVisibility());
        faceInfo.findViewById(R.id.tv_collect_face).performClick();
        Intent intent = shadowOf(faceInfo).getNextStartedActivity();
        assertEquals(DetectMatchFaceActivity.class.getName(), intent.getComponent().getClassName());

        // One face 1 frame is fed, then takePicture is called. OK on the confirm dialog uploads
        // the picture, after which the status screen switches from not collected to under review
        // and the server reports APPROVING.
        DetectMatchFaceActivity camera = Robolectric.buildActivity(DetectMatchFaceActivity.class, intent).setup().get();
        ((CameraView) camera.findViewById(R.id.view_camera)).onFrame(nv21(1), W, H);
        camera.takePicture(null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_ok).performClick();
        TestSupport.waitFor(() -> faceInfo.findViewById(R.id.vg_un_audit).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, faceInfo.findViewById(R.id.vg_un_audit).getVisibility());
        assertEquals(View.GONE, faceInfo.findViewById(R.id.vg_un_collect).getVisibility());
        assertEquals("APPROVING", FaceManager.getNetworkFaceInfo().blockingFirst().getData().getEmployeeFaceVo().getStatus());
    }

    @Test
    public void theFaceStatusArrivingInTheBackgroundClosesTheLoadingDialog() {
        // The TestScheduler holds the status request until triggerActions, so the answer arrives
        // only after the activity has paused, saved its state and stopped. The handler is reset
        // before triggering so later work uses the normal io scheduler. After the restart, no
        // loading dialog fragment may remain.
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        ActivityController<FaceInfoActivity> controller = Robolectric.buildActivity(FaceInfoActivity.class).setup();
        controller.pause().saveInstanceState(new Bundle()).stop();
        RxJavaPlugins.setIoSchedulerHandler(null);
        io.triggerActions();
        TestSupport.waitFor(() -> true);
        controller.start().resume();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment"));
    }

    @Test
    public void theCameraScreenWaitsForThePermissionAnswer() {
        // With the camera permission denied, idling the main looper for five seconds must not
        // close the screen, which stays open waiting for the permission answer.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        DetectMatchFaceActivity camera = Robolectric.buildActivity(DetectMatchFaceActivity.class, new Intent().putExtra("Page_Type", 1)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(!camera.isFinishing());
    }

    /**
     * Returns the similarity passed to onCompare, or -1 if the compare screen cancels. A null slot
     * means no callback has arrived yet.
     */
    private float compare(File reference, int face) throws InterruptedException {
        Float[] result = new Float[1];
        DetectMatchManager.startFaceCompare(RuntimeEnvironment.getApplication(), reference.getAbsolutePath(), 0.4f, "code",
                new OnCompareListener() {
                    @Override public void onCompare(float similar) { result[0] = similar; }
                    @Override public void onCancel() { result[0] = -1f; }
                });
        showFace(face, () -> result[0] != null);
        return result[0];
    }

    /** Shows the face to the compare screen that was just started, until done. */
    private static void showFace(int face, BooleanSupplier done) throws InterruptedException {
        // The compare screen's start is read from the application shadow. Up to 80 frames are fed,
        // with a settle pass after each, and feeding stops once done holds.
        Intent[] intent = new Intent[1];
        TestSupport.waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        ActivityController<DetectMatchFaceActivity> screen =
                Robolectric.buildActivity(DetectMatchFaceActivity.class, intent[0]).setup();
        CameraView view = screen.get().findViewById(R.id.view_camera);
        for (int i = 0; i < 80 && !done.getAsBoolean(); i++) {
            view.onFrame(nv21(face), W, H);
            TestSupport.waitFor(() -> true);
        }
        TestSupport.waitFor(done);
        screen.destroy(); // frames still in flight finish here, not in the next compare
        Thread.sleep(300);
        TestSupport.waitFor(() -> true);
    }

    @Test
    public void aMiniAppComparesAgainstTheApprovedFace() throws Exception {
        // Signs in as another user whose approved face on the server is expected to match face 1,
        // so the compare must succeed with similarity exactly 1 at score 0.6.
        TestSupport.login("zhaoliu");
        String[] answer = new String[1];
        DCUniMPSDK.getInstance().sendEventToHost("a", "compareFace", "{\"score\":0.6}", r -> answer[0] = String.valueOf(r));
        showFace(1, () -> answer[0] != null);
        assertTrue(answer[0], JSON.parseObject(answer[0]).getBooleanValue("isSuccess"));
        assertEquals(1f, JSON.parseObject(answer[0]).getFloatValue("data"), 0f);
    }

    @Test
    public void theSameFaceMatchesAndAnotherDoesNot() throws Exception {
        File reference = picture(RuntimeEnvironment.getApplication().getFilesDir(), 1);
        // With zero tolerance, the same pattern must score exactly 1 and the other pattern exactly
        // 0.
        assertEquals(1f, compare(reference, 1), 0f);
        assertEquals(0f, compare(reference, 2), 0f);
    }

    @Test
    public void aPassedCompareIsRecorded() {
        // Before face info is fetched nothing is cached, so recording fails with a fixed message.
        // Fetching caches it, and recording then stores a compare time above zero under
        // input_face_info.
        assertEquals("没有缓存的人脸信息", FaceManager.updateLastFaceCompareTime().blockingFirst().getErrorMsg());
        FaceManager.getNetworkFaceInfo().blockingFirst();
        assertTrue(FaceManager.updateLastFaceCompareTime().blockingFirst().isSuccess());
        InputFaceInfo info = JSON.parseObject(KeyValuePairUtil.getString("input_face_info", "{}"), InputFaceInfo.class);
        assertTrue(info.getLastFaceCompareTime() > 0);
    }
}
