/*
 * Singleton that opens RecordActivity and passes recording paths chosen there to the listener from
 * the latest openRecord call. Each open replaces the listener and clears the collected paths.
 * addSelectPath stores a path and notifies the listener if one is set.
 */
package cn.com.britevel.record;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * 录音入口：打开录音页；选中的录音路径交给回调
 */
public class RABRecord {
    private static final RABRecord INSTANCE = new RABRecord();
    private final List<String> selectPaths = new ArrayList<>();
    private OnSelectListener listener;

    public static RABRecord getInstance() {
        return INSTANCE;
    }

    /**
     * 打开录音页，录音存于 saveDir，按 group 分组列出
     */
    public void openRecord(Context context, String saveDir, String group, OnSelectListener listener) {
        this.listener = listener;
        selectPaths.clear();
        Intent intent = new Intent(context, RecordActivity.class);
        intent.putExtra(RecordActivity.EXTRA_SAVE_DIR, saveDir);
        intent.putExtra(RecordActivity.EXTRA_GROUP, group);
        // Needed when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void addSelectPath(String path) {
        selectPaths.add(path);
        if (listener != null) {
            listener.onSelect(path);
        }
    }

    public interface OnSelectListener {
        void onSelect(String path);
    }
}
