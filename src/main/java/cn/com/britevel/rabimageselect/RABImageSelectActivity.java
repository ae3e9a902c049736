/*
 * Shows the device's images from MediaStore, newest first, in a four-column grid and returns the
 * paths of the ticked images to one callback. openActivity parks the config and callback in static
 * fields and passes only the single-select flag and the maximum count as extras. onCreate then
 * moves both statics into instance fields and clears them. Ticks update the confirm button, and
 * tapping an image opens the configured preview, whose result replaces the grid data. Every exit
 * (back, the back label, confirm, or confirm inside the preview) goes through finishWith, which
 * reports at most once.
 */
package cn.com.britevel.rabimageselect;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import cn.com.britevel.rabimagebaselib.RABImage;
import cn.com.britevel.rabimagebaselib.RABImageConstants;
import cn.com.britevel.rabimagebaselib.icallback.ResultListPathCallback;
import cn.com.britevel.rabimagebaselib.icallback.ResultListRABImageCallback;
import cn.com.britevel.rabimagebaselib.imageconfig.ImageSelectConfig;
import cn.com.britevel.rabimagepreview2.R;
import cn.com.britevel.rabimageselect.selectcore.RABImageRecycAdapter;

/**
 * 相册选图：设备图片（MediaStore，最新的在前）的网格，勾选至多 maxSelectCount 张（单选时一张），
 * 点击图片进入预览，确定时返回所选图片的路径
 */
public class RABImageSelectActivity extends AppCompatActivity {
    /**
     * These are hand-off slots between openActivity and onCreate and hold one request at a time. A
     * second openActivity before the first onCreate overwrites the first config and callback.
     */
    private static ImageSelectConfig sConfig;
    private static ResultListPathCallback sCallback;
    private ImageSelectConfig config;
    private ResultListPathCallback callback;
    private RABImageRecycAdapter adapter;
    private TextView tvConfirm;

    /**
     * The config must be non-null because its flags are read at once. FLAG_ACTIVITY_NEW_TASK lets
     * a non-Activity context start the page.
     */
    public static void openActivity(Context context, ImageSelectConfig config, ResultListPathCallback callback) {
        sConfig = config;
        sCallback = callback;
        Intent intent = new Intent(context, RABImageSelectActivity.class);
        intent.putExtra(RABImageConstants.IS_SINGLE_SELECT, config.isSingleSelect());
        intent.putExtra(RABImageConstants.MAX_SELECT_COUNT, config.getMaxSelectCount());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_select_rab);
        // Taking and clearing the statics ties this request to this instance. If the activity is
        // created without a preceding openActivity, config and callback are null, and later code
        // checks for that.
        config = sConfig;
        callback = sCallback;
        sConfig = null;
        sCallback = null;
        tvConfirm = findViewById(R.id.tv_select_confirm);
        findViewById(R.id.tv_select_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(false);
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(true);
            }
        });
        boolean single = getIntent().getBooleanExtra(RABImageConstants.IS_SINGLE_SELECT, false);
        // Missing extras fall back to multi-select with no practical limit.
        int max = getIntent().getIntExtra(RABImageConstants.MAX_SELECT_COUNT, Integer.MAX_VALUE);
        adapter = new RABImageRecycAdapter(this, max, single);
        adapter.setOnImageSelectListener(new RABImageRecycAdapter.OnImageSelectListener() {
            @Override
            public void OnImageSelect(RABImage rabImage, boolean isSelect, int selectCount) {
                updateConfirm(selectCount);
            }
        });
        adapter.setOnItemClickListener(new RABImageRecycAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(RABImage rabImage, int index) {
                // Without a config, or with preview turned off, tapping an image does nothing
                // beyond the adapter's own handling.
                if (config == null || !config.isPreviewAble()) {
                    return;
                }
                config.getImagePreviewConfig().setSelectAble(true).preview(adapter.getData(), index, new ResultListRABImageCallback() {
                    @Override
                    public void resultImageList(ArrayList<RABImage> images, boolean isConfirm) {
                        // The preview returns the whole list with its own selection state, so
                        // refreshing replaces the grid data with it. Confirming inside the preview
                        // finishes this page as if its own confirm were pressed.
                        adapter.refresh(images);
                        if (isConfirm) {
                            finishWith(true);
                        }
                    }

                    @Override
                    public void resultException(Exception e) {
                    }
                });
            }
        });
        RecyclerView recyclerView = findViewById(R.id.rv_images);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setAdapter(adapter);
        // The query runs on the main thread before the first frame. The confirm button starts
        // disabled because nothing is ticked yet.
        adapter.refresh(queryImages());
        updateConfirm(0);
    }

    /**
     * Reads the path and time of every external image, newest first by DATE_ADDED. On any failure
     * the exception goes to the callback and the images read so far are returned, so the grid may
     * be partial or empty.
     */
    private ArrayList<RABImage> queryImages() {
        ArrayList<RABImage> images = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                if (path == null) {
                    // Column 0 is _ID because it comes first in projection. When DATA is null, the
                    // content URI string ending in that id is used as the path.
                    Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
                    path = uri.toString();
                }
                RABImage image = new RABImage();
                image.setPath(path);
                // DATE_ADDED is in seconds, and multiplying by 1000 gives milliseconds, so 1700
                // becomes 1700000.
                image.setTime(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)) * 1000);
                images.add(image);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.resultException(e);
            }
        }
        return images;
    }

    /**
     * Shows the count in the label (3 gives 确定(3)) and enables confirm only when the count is
     * above zero.
     */
    private void updateConfirm(int count) {
        tvConfirm.setText(count > 0 ? "确定(" + count + ")" : "确定");
        tvConfirm.setEnabled(count > 0);
    }

    public RABImageRecycAdapter getAdapter() {
        return adapter;
    }

    /**
     * The callback is read and nulled before anything else, so only the first call reports. The
     * finish is requested before the result is delivered. Cancel reports an exception, and confirm
     * reports the paths of the adapter's selected images, which may be an empty list.
     */
    private void finishWith(boolean confirm) {
        ResultListPathCallback result = callback;
        callback = null;
        finish();
        if (result == null) {
            return;
        }
        if (!confirm) {
            result.resultException(new Exception("取消选择"));
            return;
        }
        ArrayList<String> paths = new ArrayList<>();
        for (RABImage image : adapter.getSelectRABImages()) {
            paths.add(image.getPath());
        }
        result.resultImageList(paths);
    }

    @Override
    public void onBackPressed() {
        finishWith(false);
    }
}
