/*
 * A TextureView that owns a legacy Camera opened from a CameraParameter. It picks the front or
 * back camera, sets the preview size and display rotation, shows the preview on its texture, and
 * hands every NV21 frame to a PreviewCallback. The camera can be opened before or after the
 * texture exists; whichever comes second attaches the texture and starts the preview. The last
 * frame is kept so getBitmap can return an image without a texture. A destroyed texture releases
 * the camera, and openCamera and releaseCamera are synchronized so they do not interleave.
 */
package siren.ocean.recognize.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.TextureView;

import siren.ocean.recognize.entity.CameraParameter;
import siren.ocean.recognize.util.PhotoUtils;

/**
 * 相机预览：按参数打开前/后摄像头，每一帧 NV21 交给回调
 */
public class CameraView extends TextureView implements TextureView.SurfaceTextureListener {
    /**
     * These defaults are used until setParameter is called.
     */
    private CameraParameter parameter = new CameraParameter();
    private PreviewCallback previewCallback;
    private Camera camera;
    private byte[] lastFrame;
    private int frameWidth;
    private int frameHeight;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /**
     * New settings take effect at once only when a camera is open, which is released and reopened.
     * Otherwise the next openCamera uses them.
     */
    public void setParameter(CameraParameter parameter) {
        this.parameter = parameter;
        if (camera != null) {
            releaseCamera();
            openCamera();
        }
    }

    public void setPreviewCallback(PreviewCallback previewCallback) {
        this.previewCallback = previewCallback;
    }

    /**
     * 重复调用无副作用
     */
    public synchronized void openCamera() {
        // When a camera is already open, nothing is reopened and settings are not re-applied;
        // releaseCamera has to come first.
        if (camera != null) {
            return;
        }
        try {
            int cameraId = findCamera(parameter.getFacing() == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
            camera = Camera.open(cameraId);
            Camera.Parameters params = camera.getParameters();
            params.setPreviewSize(parameter.getPreviewWidth(), parameter.getPreviewHeight());
            camera.setParameters(params);
            camera.setDisplayOrientation(parameter.getOrientation());
            // If there is no texture yet, onSurfaceTextureAvailable attaches it and starts the
            // preview later.
            if (getSurfaceTexture() != null) {
                camera.setPreviewTexture(getSurfaceTexture());
            }
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    // Reads the parameter field on each frame, so the reported size is the one
                    // requested here, not one read back from the camera.
                    onFrame(data, parameter.getPreviewWidth(), parameter.getPreviewHeight());
                }
            });
            camera.startPreview();
        } catch (Exception e) {
            // On any failure the field is reset to null, so a later call tries again.
            camera = null;
        }
    }

    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        // When no camera has that facing, id 0 is used.
        return 0;
    }

    /**
     * 一帧 NV21 图像
     */
    public void onFrame(byte[] nv21, int width, int height) {
        // Stored before the callback so getBitmap can rebuild the latest image. The array is kept
        // by reference.
        lastFrame = nv21;
        frameWidth = width;
        frameHeight = height;
        if (previewCallback != null) {
            previewCallback.onPreviewFrame(nv21, width, height);
        }
    }

    public synchronized void releaseCamera() {
        if (camera != null) {
            // The callback is removed before stopping, so no frame is handed on for a released
            // camera. Nulling the field lets openCamera open again.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 当前画面；没有可用的画布时由最近一帧生成
     */
    @Override
    public Bitmap getBitmap() {
        // isAvailable is checked first because super.getBitmap needs a ready texture.
        Bitmap bitmap = isAvailable() ? super.getBitmap() : null;
        if (bitmap == null && lastFrame != null) {
            // The fallback image is grayscale, built only from the frame's luma bytes.
            bitmap = PhotoUtils.nv21ToBitmap(lastFrame, frameWidth, frameHeight);
        }
        return bitmap;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A camera opened before the texture existed gets the texture now. Failures are ignored
        // and leave the preview off.
        if (camera != null) {
            try {
                camera.setPreviewTexture(surface);
                camera.startPreview();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        releaseCamera();
        // Returning true lets the system release the texture once the camera has been released.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Receives each raw NV21 frame, with the width and height taken from the CameraParameter.
     */
    public interface PreviewCallback {
        void onPreviewFrame(byte[] nv21, int width, int height);
    }
}
