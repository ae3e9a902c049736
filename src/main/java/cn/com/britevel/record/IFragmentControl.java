/*
 * Lets a hosted page ask its host to show the recordings list.
 */
package cn.com.britevel.record;

import java.io.File;

/**
 * 录音页的宿主：显示录音文件列表（file 为要定位的文件，可为空）
 */
public interface IFragmentControl {
    void showFileView(File file);
}
