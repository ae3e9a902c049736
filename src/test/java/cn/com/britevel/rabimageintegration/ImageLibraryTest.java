/*
 * Drives the image library end to end through RABImageHelper and the JS bridge: album picking, the
 * JS choose-image and preview calls, the full-screen preview, camera capture, editing and the
 * cleanup of cached images. Each test makes a request, then opens the screen that request started
 * and clicks through it as a user would. Every callback appends to the shared results list, so
 * later assertions index results in call order. MediaImages stands in for the device image store,
 * and the camera is shadowed so that the shutter yields a JPEG.
 */
package cn.com.britevel.rabimageintegration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.zalbetix.customcamera.CameraTest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.britevel.commonlib.common.CommonBridge;
import cn.com.britevel.commonlib.common.ICallNativeResult;
import cn.com.britevel.rabimagebaselib.RABImage;
import cn.com.britevel.rabimagebaselib.RABImageConstants;
import cn.com.britevel.rabimagebaselib.icallback.ResultBitmapCallback;
import cn.com.britevel.rabimagebaselib.icallback.ResultListPathCallback;
import cn.com.britevel.rabimagebaselib.icallback.ResultListRABImageCallback;
import cn.com.britevel.rabimagebaselib.icallback.ResultUriCallback;
import cn.com.britevel.rabimagebaselib.imageconfig.ImageEditConfig;
import cn.com.britevel.rabimagebaselib.imageconfig.ImageSelectConfig;
import cn.com.britevel.rabimagecamera.RABCameraCaptureActivity;
import cn.com.britevel.rabimagecamera.cameracore.CaptureMultiThumbAdapter;
import cn.com.britevel.rabimageedit.RABImageEditActivity;
import cn.com.britevel.rabimagepreview.RABImagePreviewActivity;
import cn.com.britevel.rabimagepreview2.R;
import cn.com.britevel.rabimageselect.RABImageSelectActivity;

/**
 * The CameraTest.JpegCamera shadow supplies the Camera that startCapture reads back and that the
 * shutter tests need to produce a photo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraTest.JpegCamera.class)
public class ImageLibraryTest {
    /** The device's image store: the files put in {@link #photos}, newest first as asked. */
    public static class MediaImages extends ContentProvider {
        /**
         * The list is static so that the test and the provider instance Robolectric creates see
         * the same files; setUp clears it before each test.
         */
        static final List<File> photos = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Rows are added from the last file to the first, so the file added most recently
            // appears first in the cursor. Each row holds an id of i + 1, the path, and a value
            // that grows with i. The query's projection must therefore name three columns in that
            // order.
            for (int i = photos.size() - 1; i >= 0; i--) {
                cursor.addRow(new Object[]{i + 1, photos.get(i).getPath(), 1700000000L + i});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Callback output in arrival order: path lists, JSON results, bitmaps, URIs, booleans and
     * error messages are all mixed here.
     */
    private final List<Object> results = new ArrayList<>();
    /**
     * A plain activity that serves as the caller context and supplies the cache directory for
     * generated JPEGs.
     */
    private Activity page;

    @Before
    public void setUp() {
        RABImageHelper.init(RuntimeEnvironment.getApplication(), true);
        // Clearing the static instance makes the next getInstance() build a fresh helper. The
        // cleanup test needs that first-use behaviour, and later tests need a helper without
        // another test's state.
        ReflectionHelpers.setStaticField(RABImageHelper.class, "instance", null);
        MediaImages.photos.clear();
        // Registers the fake provider under the "media" authority, the one MediaStore queries
        // resolve to, so image queries read MediaImages.photos.
        Robolectric.setupContentProvider(MediaImages.class, "media");
        page = Robolectric.setupActivity(Activity.class);
    }

    private File jpeg(String name, int width, int height) throws Exception {
        // Writes a solid-colour bitmap of the given size as a JPEG at quality 90 into the
        // activity's cache directory and returns that file.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff2266aa);
        File file = new File(page.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private <T extends Activity> T next(Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each call to next() moves on to
        // the activity started after the previous one.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The screen is built from the captured intent, so it receives the extras the library put
        // there.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void layout(View view) {
        // A RecyclerView creates no child views until it has been measured and laid out, so the
        // grid tests call this with a fixed 480×800 size before they count or click children.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    private ResultListPathCallback pathCallback() {
        // On success the whole path list is added as a single entry; on failure only the
        // exception's message is added.
        return new ResultListPathCallback() {
            @Override
            public void resultImageList(ArrayList<String> pathList) {
                results.add(pathList);
            }

            @Override
            public void resultException(Exception e) {
                results.add(e.getMessage());
            }
        };
    }

    private ICallNativeResult jsCallback() {
        // Records the JSON result on success and the message string on failure.
        return new ICallNativeResult() {
            @Override
            public void onSuccess(JSONObject result) {
                results.add(result);
            }

            @Override
            public void onFailure(String message) {
                results.add(message);
            }
        };
    }

    @Test
    public void temporaryImagesOlderThanSixHoursAreCleanedOnFirstUse() throws Exception {
        File dir = RABImageConstants.IMAGE_CACHE_PATH;
        dir.mkdirs();
        File old = new File(dir, "old.jpg");
        File fresh = new File(dir, "fresh.jpg");
        assertTrue(old.createNewFile() && fresh.createNewFile());
        // The old file is dated seven hours back, beyond the six-hour limit, while the fresh file
        // keeps the current time.
        old.setLastModified(System.currentTimeMillis() - 7 * 3600_000L);
        // The first getInstance() triggers the cleanup. The loop then polls up to 100 × 20 ms (two
        // seconds) because the deletion finishes after the call returns.
        RABImageHelper.getInstance();
        for (int i = 0; i < 100 && old.exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(old.exists());
        assertTrue(fresh.exists());
    }

    @Test
    public void twoAlbumImagesArePickedWithinTheLimit() throws Exception {
        MediaImages.photos.addAll(Arrays.asList(jpeg("a.jpg", 40, 30), jpeg("b.jpg", 40, 30), jpeg("c.jpg", 40, 30)));
        RABImageHelper.getInstance().selectAlbum().setMaxSelectCount(2).select(pathCallback());
        RABImageSelectActivity album = next(RABImageSelectActivity.class);
        RecyclerView grid = album.findViewById(R.id.rv_images);
        layout(grid);
        // All three photos fit in the 480×800 layout, so the grid has three children.
        assertEquals(3, grid.getChildCount());
        for (int i = 0; i < 3; i++) {
            // All three images are ticked with a limit of two; the third tick is refused, which
            // the label "确定(2)" ("Confirm (2)") confirms.
            grid.getChildAt(i).findViewById(R.id.fl_iv_select_image_adapter).performClick();
        }
        TextView confirm = album.findViewById(R.id.tv_select_confirm);
        assertEquals("确定(2)", confirm.getText().toString());
        confirm.performClick();
        // The provider lists newest first, so grid child 0 is photos[2] and child 1 is photos[1].
        // The result keeps that order of ticking.
        assertEquals(Arrays.asList(MediaImages.photos.get(2).getPath(), MediaImages.photos.get(1).getPath()), results.get(0));
        assertTrue(album.isFinishing());
    }

    /** In the album the page's request opened, ticks the first image and confirms. */
    private void pickTheFirstAlbumImage() {
        // Grid child 0 is always the most recently added photo, because of the provider's
        // ordering.
        RABImageSelectActivity album = next(RABImageSelectActivity.class);
        RecyclerView grid = album.findViewById(R.id.rv_images);
        layout(grid);
        grid.getChildAt(0).findViewById(R.id.fl_iv_select_image_adapter).performClick();
        album.findViewById(R.id.tv_select_confirm).performClick();
    }

    @Test
    public void theJsApiReturnsAlbumPathsOrCompressedImages() throws Exception {
        MediaImages.photos.add(jpeg("a.jpg", 40, 30));
        // returnType 1 makes the answer carry the picked paths under "imageIds" rather than image
        // data.
        CommonBridge.getInstance().callNative(page, "rab_photo_kit_choose_image", "{\"sourceType\":[\"album\"],\"count\":1,\"returnType\":1}", jsCallback());
        pickTheFirstAlbumImage();
        // The JSON result is posted to the main looper, so it is idled before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MediaImages.photos.get(0).getPath(), ((JSONObject) results.get(0)).getJSONArray("imageIds").getString(0));

        // compressType 2 with compressPara 0.5 scales the 40×30 photo to 20×15, as the asserts
        // below show. The image comes back Base64-encoded under "images".
        CommonBridge.getInstance().callNative(page, "rab_photo_kit_choose_image", "{\"sourceType\":[\"album\"],\"count\":1,"
                + "\"compressInfo\":{\"isCompressed\":true,\"compressType\":2,\"compressPara\":\"0.5\"}}", jsCallback());
        pickTheFirstAlbumImage();
        // Compression finishes off the test thread, so the test waits until the second result has
        // arrived.
        com.elretia.rig.TestSupport.waitFor(() -> results.size() == 2);
        byte[] image = Base64.decode(((JSONObject) results.get(1)).getJSONArray("images").getString(0), Base64.DEFAULT);
        Bitmap half = BitmapFactory.decodeByteArray(image, 0, image.length);
        assertEquals(20, half.getWidth());
        assertEquals(15, half.getHeight());

        CommonBridge.getInstance().callNative(page, "rab_photo_kit_choose_image", "{\"sourceType\":[\"album\"],\"count\":1,"
                + "\"compressStep\":{\"isCompressed\":true,\"steps\":[{\"compressType\":4,\"compressPara\":\"20.5\",\"compressPara2\":\"15\"}]}}", jsCallback());
        pickTheFirstAlbumImage();
        // This call uses a compressStep list instead of compressInfo; the test only checks that a
        // single image comes back.
        com.elretia.rig.TestSupport.waitFor(() -> results.size() == 3);
        assertEquals(1, ((JSONObject) results.get(2)).getJSONArray("images").size());

        // An empty parameter string fails at once with "参数不全" ("parameters incomplete"), with no
        // screen opened.
        CommonBridge.getInstance().callNative(page, "rab_photo_kit_choose_image", "", jsCallback());
        assertEquals("参数不全", results.get(3));
        // A sourceType of "file" is rejected with "参数格式异常" ("parameter format error").
        CommonBridge.getInstance().callNative(page, "rab_photo_kit_choose_image", "{\"sourceType\":[\"file\"],\"count\":1}", jsCallback());
        assertEquals("参数格式异常", results.get(4));
        // Without a sourceType a dialog is shown. Cancelling it answers "已取消" ("cancelled") once
        // the looper runs. Indices 3 to 5 rely on the three results recorded earlier in this test.
        CommonBridge.getInstance().callNative(page, "rab_photo_kit_choose_image", "{\"count\":1}", jsCallback());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已取消", results.get(5));
    }

    @Test
    public void theJsPreviewOpensAtTheSelectedImageAndAnswersAtOnce() {
        CommonBridge.getInstance().callNative(page, "rab_common_preview_image",
                "{\"resourceList\":[\"/p/1.jpg\",\"/p/2.jpg\"],\"selectedItem\":\"/p/2.jpg\"}", jsCallback());
        // The JS preview answers with an empty JSON object synchronously, before the preview
        // screen is opened.
        assertEquals(0, ((JSONObject) results.get(0)).size());
        RABImagePreviewActivity preview = next(RABImagePreviewActivity.class);
        // The selected item is the second of two resources, so the indicator reads "2/2". The
        // confirm button stays hidden because this preview does not select.
        assertEquals("2/2", ((TextView) preview.findViewById(R.id.tv_indicator)).getText().toString());
        assertEquals(View.GONE, preview.findViewById(R.id.btn_confirm).getVisibility());
    }

    @Test
    public void anEditedPreviewImageReplacesItsOwnPath() throws Exception {
        String first = jpeg("first.jpg", 40, 30).getPath();
        String second = jpeg("second.jpg", 40, 30).getPath();
        // The list is mutable because the preview writes the edited path back into it. Its first
        // entry is empty, and the preview is opened with index 1.
        List<String> urls = new ArrayList<>(Arrays.asList("", first, second));
        RABImageHelper.getInstance().previewImage().preview(urls, 1);
        RABImagePreviewActivity preview = next(RABImagePreviewActivity.class);
        // The test calls resultBitmap directly in place of the edit screen returning a bitmap.
        preview.resultBitmap(BitmapFactory.decodeFile(second)); // the edit screen's result
        preview.onBackPressed();
        assertEquals(first, urls.get(1));
        // The entry at index 2 must now point to a different, non-empty file, while index 1 is
        // left as first. The path is the failure message so it shows what was written.
        assertTrue(urls.get(2), !second.equals(urls.get(2)) && new File(urls.get(2)).length() > 0);
    }

    /** The system reports the preview surface; the shutter then gives the camera's JPEG. */
    private Camera startCapture(RABCameraCaptureActivity capture) {
        // A Robolectric SurfaceView never reports its surface, so surfaceCreated is called by hand
        // to start the camera preview.
        SurfaceView surface = capture.findViewById(R.id.sv_camera_preview);
        capture.surfaceCreated(surface.getHolder());
        // Reads the activity's private camera field so the shadow can confirm the preview is
        // running.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        return camera;
    }

    @Test
    public void twoPhotosAreTakenAndOneDeleted() {
        RABImageHelper.getInstance().openCamera().withRABCameraMulti().setMaxPhotoSize(2).open(pathCallback());
        RABCameraCaptureActivity capture = next(RABCameraCaptureActivity.class);
        startCapture(capture);
        View shutter = capture.findViewById(R.id.iv_shutter);
        shutter.performClick();
        shutter.performClick();
        // The third press goes beyond setMaxPhotoSize(2) and is refused with the toast "最多拍摄2张"
        // ("at most 2 photos").
        shutter.performClick();
        assertEquals("最多拍摄2张", ShadowToast.getTextOfLatestToast());
        TextView done = capture.findViewById(R.id.tv_done);
        assertEquals("完成(2)", done.getText().toString());
        RecyclerView thumbs = capture.findViewById(R.id.rv_thumbs);
        // The paths are copied because deleting a thumbnail changes the adapter's own list.
        List<String> taken = new ArrayList<>(((CaptureMultiThumbAdapter) thumbs.getAdapter()).getImagePaths());
        assertTrue(new File(taken.get(0)).length() > 0);

        layout(thumbs);
        // A long press on the first thumbnail asks for confirmation in a dialog. The positive
        // button deletes that photo, so the counter drops to "完成(1)" ("Done (1)").
        thumbs.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("完成(1)", done.getText().toString());
        done.performClick();
        // Only the second photo remains, and it is delivered as a one-element path list.
        assertEquals(Arrays.asList(taken.get(1)), results.get(0));
    }

    @Test
    public void aSinglePhotoComesBackAsAUri() {
        // With editing turned off, a single shot skips the edit screen. The URI is therefore in
        // results as soon as the shutter click returns, and the capture screen finishes.
        RABImageHelper.getInstance().openCamera().withRABCameraSingle().setEditAble(false).open(new ResultUriCallback() {
            @Override
            public void resultUri(Uri uri) {
                results.add(uri);
            }

            @Override
            public void resultException(Exception e) {
                results.add(e);
            }
        });
        RABCameraCaptureActivity capture = next(RABCameraCaptureActivity.class);
        startCapture(capture);
        capture.findViewById(R.id.iv_shutter).performClick();
        Uri uri = (Uri) results.get(0);
        assertTrue(new File(uri.getPath()).length() > 0);
        assertTrue(capture.isFinishing());
    }

    private ResultBitmapCallback bitmapCallback() {
        // Records the returned bitmap on success and the exception's message on failure.
        return new ResultBitmapCallback() {
            @Override
            public void resultBitmap(Bitmap bitmap) {
                results.add(bitmap);
            }

            @Override
            public void resultException(Exception e) {
                results.add(e.getMessage());
            }
        };
    }

    @Test
    public void anEditedImageIsRotatedAndCroppedToTheConfiguredShape() {
        Bitmap wide = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        wide.eraseColor(0xff884422);
        RABImageHelper.getInstance().editImage().edit(wide, bitmapCallback());
        RABImageEditActivity edit = next(RABImageEditActivity.class);
        edit.findViewById(R.id.tv_rotate).performClick();
        edit.findViewById(R.id.tv_edit_done).performClick();
        Bitmap square = (Bitmap) results.get(0);
        // After a rotation, the default edit settings give an 800×800 result from the 1200×900
        // input.
        assertEquals(800, square.getWidth());
        assertEquals(800, square.getHeight());

        // A round cut with a tailor size of 200×100 and aspect_x 2 yields exactly 200×100, with no
        // rotation this time.
        RABImageHelper.getInstance().editImage().setCutType(ImageEditConfig.CutType.ROUND).setTailorWidth(200).setTailorHeight(100)
                .setAspect_x(2).edit(wide, bitmapCallback());
        next(RABImageEditActivity.class).findViewById(R.id.tv_edit_done).performClick();
        Bitmap round = (Bitmap) results.get(1);
        assertEquals(200, round.getWidth());
        assertEquals(100, round.getHeight());
    }

    @Test
    public void aPreviewSelectsWithinItsLimitAndShowsTheWatermark() {
        List<RABImage> images = new ArrayList<>();
        for (String path : new String[]{"/p/1.jpg", "/p/2.jpg", "/p/3.jpg"}) {
            RABImage image = new RABImage();
            image.setPath(path);
            images.add(image);
        }
        // The watermark config carries the text list, the angle and the font size and colour that
        // the preview draws.
        JSONObject watermark = JSONObject.parseObject("{\"texts\":[\"巡检专用\"],\"angle\":-30,\"font\":{\"size\":20,\"color\":\"#33000000\"}}");
        RABImageHelper.getInstance().previewImage().setSelectAble(true).setWaterMark(watermark)
                .setSelectConfig(new ImageSelectConfig().setMaxSelectCount(1)).preview(images, 1, new ResultListRABImageCallback() {
            @Override
            public void resultImageList(ArrayList<RABImage> list, boolean isConfirm) {
                results.add(list);
                results.add(isConfirm);
            }

            @Override
            public void resultException(Exception e) {
            }
        });
        RABImagePreviewActivity preview = next(RABImagePreviewActivity.class);
        // The watermark view is added through a posted task, so the looper is idled before the
        // content view's two children are counted.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = preview.findViewById(android.R.id.content);
        assertEquals(2, content.getChildCount());
        // Opened at index 1 of three images, the indicator reads "2/3".
        assertEquals("2/3", ((TextView) preview.findViewById(R.id.tv_indicator)).getText().toString());
        // The tick view belongs to the activity, not to a page, so the same view still acts on the
        // current image after the page changes.
        View tick = preview.findViewById(R.id.fl_iv_select);
        tick.performClick();
        ((androidx.viewpager.widget.ViewPager) preview.findViewById(R.id.vp_image_preview_viewpager)).setCurrentItem(2);
        // The first tick used up the limit of one, so ticking the third image is refused with
        // "最多只能选择1张图片" ("at most 1 image can be selected").
        tick.performClick();
        assertEquals("最多只能选择1张图片", ShadowToast.getTextOfLatestToast());
        preview.findViewById(R.id.btn_confirm).performClick();
        // The confirmed list holds only the image at index 1, and isConfirm is true.
        assertEquals(Arrays.asList(images.get(1)), results.get(0));
        assertEquals(true, results.get(1));
    }
}
