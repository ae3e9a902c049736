/*
 * Single shared recorder. start always stops and releases any running recording first, and stop
 * releases it and returns the last output path.
 */
package cn.com.britevel.record;

import android.media.MediaRecorder;

/**
 * 录音：MediaRecorder 录制 AMR 到给定文件
 */
public class RABRecordProxy {
    private static final RABRecordProxy INSTANCE = new RABRecordProxy();
    private MediaRecorder recorder;
    private String outputPath;

    public static RABRecordProxy getInstance() {
        return INSTANCE;
    }

    public void start(String outputFilePath) {
        stop();
        outputPath = outputFilePath;
        recorder = new MediaRecorder();
        // The setter order (source, format, encoder, file, then prepare and start) follows
        // MediaRecorder's required state order. Reordering these calls throws
        // IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(outputFilePath);
        try {
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // On failure the recorder is released and dropped, but outputPath keeps the new path,
            // which stop still returns.
            recorder.release();
            recorder = null;
        }
    }

    /**
     * 结束录音，返回文件路径（没有录音时为空字符串）
     */
    public String stop() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException ignored) {
                // 录音过短时 stop 失败，文件不完整
            }
            recorder.release();
            recorder = null;
        }
        // The result is empty only before the first start. After that, the last path is returned
        // even if nothing was recorded.
        return outputPath == null ? "" : outputPath;
    }
}
