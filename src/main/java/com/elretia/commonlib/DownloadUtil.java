package com.elretia.commonlib;

import java.io.File;

/**
 * Description：文件下载的回调与任务
 */
public class DownloadUtil {

    /**
     * 一次下载：地址与保存的文件
     */
    public static class DownloadTask {
        final String url;
        final File file;

        public DownloadTask(String url, File file) {
            this.url = url;
            this.file = file;
        }

        public String getTaskId() {
            return file.getName();
        }
    }

    /**
     * 下载回调，都在主线程调用
     */
    public interface DownloadListener {
        void success(DownloadTask task);

        void progress(DownloadTask task, long totalDownloaded, long total);

        void fail(DownloadTask task, Throwable e);
    }
}
