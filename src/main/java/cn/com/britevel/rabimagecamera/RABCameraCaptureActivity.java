/*
 * Camera screen whose config and callback live in static fields that the open methods set before
 * starting it; an intent extra picks one of two modes. In single mode the first shot is written to
 * a file and the screen closes at once. It returns a Uri, or a Bitmap that is either decoded
 * directly or passed through editing first. In multiple mode each shot is appended to a thumbnail
 * strip whose count shows on the done button, a long press offers deletion, and done, cancel or
 * back return the list of paths. Every exit takes the shared callback and clears it first, so it
 * fires at most once.
 */
package cn.com.britevel.rabimagecamera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.UUID;

import cn.com.britevel.rabimagebaselib.RABImageConstants;
import cn.com.britevel.rabimagebaselib.icallback.IResultCallback;
import cn.com.britevel.rabimagebaselib.icallback.ResultBitmapCallback;
import cn.com.britevel.rabimagebaselib.icallback.ResultListPathCallback;
import cn.com.britevel.rabimagebaselib.icallback.ResultUriCallback;
import cn.com.britevel.rabimagebaselib.imageconfig.CameraConfig;
import cn.com.britevel.rabimagecamera.cameracore.CaptureMultiThumbAdapter;
import cn.com.britevel.rabimagecamera.cameracore.ConfirmDeleteDialogFragment;
import cn.com.britevel.rabimagepreview2.R;

/**
 * 拍照页：单张（保存后可编辑，返回 Uri 或 Bitmap）或多张（缩略图条，点击预览、长按删除，完成时返回路径）
 */
public class RABCameraCaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    /**
     * These are static because the config and callback objects cannot travel in the Intent. The
     * open methods set them, and onCreate and the later callbacks read them.
     */
    private static CameraConfig.MultiConfig sMultiConfig;
    private static CameraConfig.SingleConfig sSingleConfig;
    private static IResultCallback sCallback;

    private boolean multiple;
    private Camera camera;
    private CaptureMultiThumbAdapter thumbAdapter;
    private TextView tvDone;

    /**
     * The fields must be set before start, because onCreate reads sMultiConfig straight away in
     * multiple mode.
     */
    public static void openActivityMultipleModule(Context context, CameraConfig.MultiConfig config, ResultListPathCallback callback) {
        sMultiConfig = config;
        sSingleConfig = null;
        sCallback = callback;
        start(context, true);
    }

    public static void openActivitySingleModule(Context context, CameraConfig.SingleConfig config, IResultCallback callback) {
        sSingleConfig = config;
        sMultiConfig = null;
        sCallback = callback;
        start(context, false);
    }

    private static void start(Context context, boolean multiple) {
        Intent intent = new Intent(context, RABCameraCaptureActivity.class);
        intent.putExtra(RABImageConstants.RAB_CAMERA, multiple);
        // NEW_TASK allows the screen to be started from a non-activity Context such as the
        // Application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_capture_rab);
        // Falls back to single mode when the extra is missing.
        multiple = getIntent().getBooleanExtra(RABImageConstants.RAB_CAMERA, false);
        SurfaceView surfaceView = findViewById(R.id.sv_camera_preview);
        // The camera is opened only once the surface exists, in surfaceCreated.
        surfaceView.getHolder().addCallback(this);
        findViewById(R.id.iv_shutter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture();
            }
        });
        // Cancel and done share this handler, so cancelling in multiple mode still returns the
        // photos taken so far.
        View.OnClickListener finish = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishMultiple();
            }
        };
        findViewById(R.id.tv_cancel_capture).setOnClickListener(finish);
        tvDone = findViewById(R.id.tv_done);
        tvDone.setOnClickListener(finish);
        RecyclerView rvThumbs = findViewById(R.id.rv_thumbs);
        if (multiple) {
            rvThumbs.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            // Paths supplied beforehand are copied into a new list, so additions and deletions
            // here leave the config's own list alone; a null list starts the strip empty.
            thumbAdapter = new CaptureMultiThumbAdapter(this, sMultiConfig.getPreImagePaths() == null
                    ? new ArrayList<>() : new ArrayList<>(sMultiConfig.getPreImagePaths()));
            thumbAdapter.setRABCameraConfig(sMultiConfig);
            thumbAdapter.setOnImageClickListener(sMultiConfig.getOnImageClickListener());
            thumbAdapter.setOnLongClickListener(new CaptureMultiThumbAdapter.OnLongClickListener() {
                @Override
                public void onLongClick(View v, int position) {
                    // The position travels in the dialog's arguments and comes back through
                    // onDeleteClick.
                    ConfirmDeleteDialogFragment dialog = new ConfirmDeleteDialogFragment();
                    Bundle args = new Bundle();
                    args.putInt(ConfirmDeleteDialogFragment.FILE_POSITION, position);
                    dialog.setArguments(args);
                    dialog.setOnDeleteClick(new ConfirmDeleteDialogFragment.OnDeleteClick() {
                        @Override
                        public void onDeleteClick(int position) {
                            deletePhoto(position);
                        }
                    });
                    dialog.show(getFragmentManager(), ConfirmDeleteDialogFragment.class.getSimpleName());
                }
            });
            rvThumbs.setAdapter(thumbAdapter);
        } else {
            rvThumbs.setVisibility(View.GONE);
            tvDone.setVisibility(View.GONE);
        }
        // In single mode thumbAdapter is null, so this does nothing.
        updateDone();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 预览中编辑过的图片写回了列表
        if (thumbAdapter != null) {
            thumbAdapter.notifyDataSetChanged();
        }
    }

    private void deletePhoto(int position) {
        // Removes the path from the adapter's own list, then refreshes the strip and the count;
        // deleting one of three photos shows a count of 2.
        thumbAdapter.getImagePaths().remove(position);
        thumbAdapter.notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        if (thumbAdapter != null) {
            tvDone.setText("完成(" + thumbAdapter.getItemCount() + ")");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() with no id opens the first back-facing camera. If opening or preview
            // setup fails, whatever was opened is released and camera stays null, so capture
            // reports that the camera is not ready.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            // Only the preview is turned 90°; the JPEG bytes are saved exactly as the camera
            // delivers them.
            camera.setDisplayOrientation(90);
            camera.startPreview();
        } catch (Exception e) {
            releaseCamera();
            Toast.makeText(this, "相机打开失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing here frees the camera whenever the surface goes away, and surfaceCreated opens
        // it again when the surface returns.
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The preview is stopped before release, and the field is set to null so later calls
            // treat the camera as closed.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 拍照；多张模式下达到最大张数（小于等于 0 表示不限）时不再拍
     */
    public void capture() {
        if (multiple) {
            int max = sMultiConfig.getMaxPhotoSize();
            // For example, with max 5 and five thumbnails a toast appears and no picture is taken.
            // Paths loaded beforehand count toward the limit, and a max of 0 or less never blocks.
            if (max > 0 && thumbAdapter.getItemCount() >= max) {
                Toast.makeText(this, "最多拍摄" + max + "张", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (camera == null) {
            Toast.makeText(this, "相机未就绪", Toast.LENGTH_SHORT).show();
            return;
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                RABCameraCaptureActivity.this.onPictureTaken(data);
                // takePicture stops the preview, so it is started again after each shot to allow
                // the next one.
                cam.startPreview();
            }
        });
    }

    private void onPictureTaken(byte[] jpeg) {
        try {
            File file = targetFile();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(jpeg);
            }
            if (multiple) {
                // Inserting at getItemCount() puts the new photo last in the strip.
                thumbAdapter.addImage(thumbAdapter.getItemCount(), file.getAbsolutePath());
                updateDone();
            } else {
                // Single mode ends after the first shot.
                finishSingle(file);
            }
        } catch (Exception e) {
            // A write failure in either mode closes the screen and reports the exception.
            fail(e);
        }
    }

    private File targetFile() {
        // In single mode an explicit save path takes priority and its parent directory is created;
        // an existing file at that path is overwritten.
        if (!multiple && sSingleConfig.getSavePath() != null) {
            File parent = sSingleConfig.getSavePath().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            return sSingleConfig.getSavePath();
        }
        // Otherwise the multiple-mode save directory, or else the shared image cache directory,
        // gets a new unique name. Prefix and postfix apply only in multiple mode; for example,
        // prefix IMG_ gives IMG_ followed by 32 hex characters and .jpg.
        File dir = multiple && sMultiConfig.getSaveDir() != null ? sMultiConfig.getSaveDir() : RABImageConstants.IMAGE_CACHE_PATH;
        dir.mkdirs();
        String prefix = multiple ? sMultiConfig.getPrefix() : "";
        String postfix = multiple ? sMultiConfig.getPostfix() : "";
        return new File(dir, prefix + UUID.randomUUID().toString().replace("-", "") + postfix + ".jpg");
    }

    private void finishSingle(File file) {
        // Taking and clearing the static callback before finishing means a later back press or
        // failure cannot report a second result.
        IResultCallback callback = sCallback;
        sCallback = null;
        finish();
        // A Uri callback receives the file. A Bitmap callback receives either the decoded file or,
        // when editing is enabled, the path handed to the edit config's edit method together with
        // that callback.
        if (callback instanceof ResultUriCallback) {
            ((ResultUriCallback) callback).resultUri(Uri.fromFile(file));
        } else if (callback instanceof ResultBitmapCallback) {
            ResultBitmapCallback bitmapCallback = (ResultBitmapCallback) callback;
            if (sSingleConfig.isEditAble()) {
                sSingleConfig.getEditConfig().edit(file.getAbsolutePath(), bitmapCallback);
            } else {
                bitmapCallback.resultBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            }
        }
    }

    private void finishMultiple() {
        IResultCallback callback = sCallback;
        sCallback = null;
        finish();
        // The list is copied so the receiver gets its own list, separate from the adapter's.
        if (callback instanceof ResultListPathCallback && thumbAdapter != null) {
            ((ResultListPathCallback) callback).resultImageList(new ArrayList<>(thumbAdapter.getImagePaths()));
        }
    }

    private void fail(Exception e) {
        IResultCallback callback = sCallback;
        sCallback = null;
        finish();
        if (callback != null) {
            callback.resultException(e);
        }
    }

    @Override
    public void onBackPressed() {
        if (multiple) {
            finishMultiple();
        } else {
            // Back in single mode counts as cancelling and is reported as an exception.
            fail(new Exception("取消拍照"));
        }
    }
}
