package com.elretia.commonlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Description：选择文件：系统文件选择器选中的文件复制到应用缓存，返回其绝对路径
 */
public class FilePickerActivity extends Activity {
    private static final int REQUEST_PICK = 1;
    private static final String EXTRA_EXTENSIONS = "extensions";
    private static Listener<String, String> sListener;

    public static void pickFile(Context context, List<String> extensions, Listener<String, String> listener) {
        sListener = listener;
        Intent intent = new Intent(context, FilePickerActivity.class);
        if (extensions != null) {
            intent.putStringArrayListExtra(EXTRA_EXTENSIONS, new ArrayList<>(extensions));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        List<String> extensions = getIntent().getStringArrayListExtra(EXTRA_EXTENSIONS);
        if (extensions != null && !extensions.isEmpty()) {
            List<String> mimeTypes = new ArrayList<>();
            for (String extension : extensions) {
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
                if (mime != null) {
                    mimeTypes.add(mime);
                }
            }
            if (!mimeTypes.isEmpty()) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toArray(new String[0]));
            }
        }
        startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Listener<String, String> listener = sListener;
        sListener = null;
        finish();
        if (listener == null) {
            return;
        }
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            listener.onCancel();
            return;
        }
        try {
            File file = copyToCache(data.getData());
            List<String> extensions = getIntent().getStringArrayListExtra(EXTRA_EXTENSIONS);
            String name = file.getName();
            String extension = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
            if (extensions != null && !extensions.isEmpty() && !containsIgnoreCase(extensions, extension)) {
                listener.onFail("不支持的文件类型：" + extension);
                return;
            }
            listener.onSuccess(file.getAbsolutePath());
        } catch (Exception e) {
            listener.onFail(e.getMessage());
        }
    }

    private static boolean containsIgnoreCase(List<String> list, String value) {
        for (String item : list) {
            if (item.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    private File copyToCache(Uri uri) throws Exception {
        String name = uri.getLastPathSegment() == null ? "file" : uri.getLastPathSegment();
        try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0 && cursor.getString(index) != null) {
                    name = cursor.getString(index);
                }
            }
        } catch (Exception ignored) {
            // 没有可查询的显示名时用路径最后一段
        }
        File dir = new File(getCacheDir(), "picked_files");
        dir.mkdirs();
        File file = new File(dir, new File(name).getName());
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        return file;
    }
}
