/*
 * Drives CameraActivity end to end under Robolectric. Each test opens it through
 * CameraUtil.openMultipleCamera, takes the intent that call started and builds the activity from
 * it. It then presses the activity's views and checks the live camera shadow, toasts, dialogs and
 * the photo lists reported to the listener. JpegCamera makes every shutter press return a real
 * JPEG, so photos are really written. setUp registers a back and a front camera before each test,
 * and the listener's reports collect in lastList and types for the tests to read after each step.
 */
package com.zalbetix.customcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elretia.commonlib.CameraUtil;
import com.elretia.commonlib.KeepAliveListener;
import com.elretia.rig.TestSupport;
import com.zalbetix.customcamera.activity.CameraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraTest.JpegCamera.class)
public class CameraTest {
    /** A camera whose shutter hands back a real JPEG, as the device's does (Robolectric's gives none). */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @RealObject
        private Camera real;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Ignores the shutter and raw callbacks and calls the JPEG one before returning,
            // passing a 64 by 48 single-colour image compressed at quality 90.
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xff336699);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), real);
        }
    }

    /**
     * Cleared and refilled on every onSuccess, so it holds only the newest list.
     */
    private final List<String> lastList = new ArrayList<>();
    /**
     * Every reported type, in order; the last entry is the newest, which is 1 after a shot and 0
     * after closing.
     */
    private final List<Integer> types = new ArrayList<>();
    private ActivityController<CameraActivity> controller;
    private CameraActivity camera;

    @Before
    public void setUp() {
        // Registers camera 0 facing back and camera 1 facing front, so the front/back switch has a
        // second camera to open.
        TestSupport.grantAll();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    /**
     * The listener may be called many times, and onFail turns any failure into an AssertionError.
     * Opening only starts an intent, so the activity is built from that intent and taken through
     * setup to the resumed state.
     */
    private void open(int max, List<String> previous) {
        CameraUtil.openMultipleCamera(max, 1, previous, new KeepAliveListener<List<String>, Exception>() {
            @Override
            public void onSuccess(List<String> pics, int type) {
                lastList.clear();
                lastList.addAll(pics);
                types.add(type);
            }

            @Override
            public void onFail(Exception e) {
                throw new AssertionError(e);
            }
        });
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        camera = controller.get();
    }

    /**
     * Read afresh on each call, because pause and resume or a camera switch leave a different
     * object in mCamera.
     */
    private Camera liveCamera() {
        return ReflectionHelpers.getField(camera, "mCamera");
    }

    private void shutter() throws InterruptedException {
        Thread.sleep(1100); // the shutter ignores taps within a second of the last one
        camera.findViewById(R.id.img_camera).performClick();
    }

    @Test
    public void photosAreTakenListedDeletedAndReturned() throws Exception {
        open(1, Arrays.asList("/sdcard/old.jpg"));
        assertTrue(shadowOf(liveCamera()).isPreviewing());
        shutter();
        // With max 1 and one earlier path, the list reaches two entries: the earlier path first
        // and the new photo second.
        TestSupport.waitFor(() -> lastList.size() == 2);
        File photo = new File(lastList.get(1));
        assertTrue(photo.getPath(), photo.length() > 0 && photo.getParentFile().getName().equals("rab_temp"));
        assertEquals(Integer.valueOf(1), types.get(types.size() - 1));
        RecyclerView strip = camera.findViewById(R.id.recycler_view);
        assertEquals(2, strip.getAdapter().getItemCount());

        shutter();
        // Once the list holds two photos, a further press shows the limit toast.
        assertEquals("最多拍摄2张照片", ShadowToast.getTextOfLatestToast());

        // The RecyclerView has no child views until it is measured and laid out, so getChildAt
        // would return null without this.
        strip.measure(0, 0);
        strip.layout(0, 0, 400, 150);
        // The ImagePreview singleton keeps the index the activity set, so it can be read back
        // after the preview opens.
        strip.getChildAt(1).findViewById(R.id.image).performClick();
        assertEquals(cc.shinichi.library.view.ImagePreviewActivity.class.getName(),
                shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, cc.shinichi.library.ImagePreview.getInstance().getIndex());
        // Long-pressing the earlier path asks for confirmation. After the positive button the main
        // looper is idled so that posted work runs, and the list then holds only the new photo.
        strip.getChildAt(0).findViewById(R.id.image).performLongClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("删除确认", shadowOf(confirm).getTitle());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(photo.getPath()), lastList);

        // Closing reports type 0 with the unchanged list and leaves CameraManager.sCameraCallback
        // null.
        camera.findViewById(R.id.close).performClick();
        assertEquals(Integer.valueOf(0), types.get(types.size() - 1));
        assertEquals(Arrays.asList(photo.getPath()), lastList);
        assertTrue(camera.isFinishing());
        assertEquals(null, CameraManager.sCameraCallback);
    }

    @Test
    public void theSelfTimerCountsDownBeforeTheShot() throws Exception {
        open(5, null);
        View timer = camera.findViewById(R.id.camera_delay_time);
        // With the timer on, a shutter press starts a visible countdown showing 3.
        timer.performClick();
        shutter();
        TextView countdown = camera.findViewById(R.id.camera_delay_time_text);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertEquals("3", countdown.getText().toString());
        for (int i = 0; i < 3; i++) {
            timer.performClick(); // a running countdown keeps its time
        }
        // Close during the countdown shows the wait toast, yet the single photo still arrives and
        // the countdown is hidden afterwards.
        camera.findViewById(R.id.close).performClick();
        assertEquals("正在拍照请稍后...", ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor(() -> lastList.size() == 1);
        assertEquals(View.GONE, countdown.getVisibility());
        assertEquals(1, lastList.size());
    }

    @Test
    public void flashSwitchSquareFocusAndZoomWorkOnTheLiveCamera() throws Exception {
        open(5, null);
        Set<Integer> pictures = new HashSet<>(); // each control shows its own
        for (int id : new int[]{R.id.flash_light, R.id.flash, R.id.camera_delay_time, R.id.camera_square, R.id.camera_frontback, R.id.close, R.id.img_camera}) {
            pictures.add(shadowOf(((ImageView) camera.findViewById(id)).getDrawable()).getCreatedFromResId());
        }
        assertEquals(7, pictures.size());
        Camera first = liveCamera();
        // Pausing must release the camera; resuming opens a new one and starts its preview.
        controller.pause();
        assertTrue(shadowOf(first).isReleased());
        controller.resume();
        assertTrue(shadowOf(liveCamera()).isPreviewing());
        View flash = camera.findViewById(R.id.flash_light);
        // flash_light alternates between torch and auto, while flash goes to torch and then to
        // off.
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, liveCamera().getParameters().getFlashMode());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_AUTO, liveCamera().getParameters().getFlashMode());
        camera.findViewById(R.id.flash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, liveCamera().getParameters().getFlashMode());
        camera.findViewById(R.id.flash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, liveCamera().getParameters().getFlashMode());

        View cover = camera.findViewById(R.id.homeCustom_cover_top_view);
        // 400 ms of looper time lets the cover's height animation finish; a second press animates
        // the height back to 0.
        camera.findViewById(R.id.camera_square).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        int animHeight = ReflectionHelpers.getField(camera, "animHeight");
        assertTrue(animHeight > 0);
        assertEquals(animHeight, cover.getLayoutParams().height);
        camera.findViewById(R.id.camera_square).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0, cover.getLayoutParams().height);

        // The parameters get zoom 0 and max-zoom 30 first. Widening the two pointers from 100 to
        // 160 pixels apart then raises zoom from 0 to 5.
        Camera.Parameters zoomable = liveCamera().getParameters();
        zoomable.set("zoom", 0);
        zoomable.set("max-zoom", 30);
        liveCamera().setParameters(zoomable);
        camera.onTouchEvent(pinch(100));
        camera.onTouchEvent(pinch(160));
        assertEquals(5, liveCamera().getParameters().getZoom());

        // ShadowCamera records the autofocus request but never answers it by itself, so after 3 s
        // of looper time the timeout toast appears.
        camera.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        assertTrue(shadowOf(liveCamera()).hasRequestedAutoFocus());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("自动聚焦超时,请调整合适的位置拍摄！", ShadowToast.getTextOfLatestToast());

        // The switch releases the back camera and previews a different one, on which the flash is
        // refused with a toast.
        Camera back = liveCamera();
        camera.findViewById(R.id.camera_frontback).performClick();
        assertTrue(shadowOf(back).isReleased());
        assertNotEquals(back, liveCamera());
        assertTrue(shadowOf(liveCamera()).isPreviewing());
        flash.performClick();
        assertEquals("请切换为后置摄像头开启闪光灯", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a two-finger ACTION_MOVE with both pointers at y 200 and at x 100 and 100 + spread,
     * so spread is the distance between them.
     */
    private static MotionEvent pinch(float spread) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // Gives the second pointer id 1 so the two ids differ.
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 100;
        coords[0].y = 200;
        coords[1].x = 100 + spread;
        coords[1].y = 200;
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
