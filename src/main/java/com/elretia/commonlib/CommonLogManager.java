package com.elretia.commonlib;

/**
 * Description：公共库的日志出口，由宿主应用设置监听
 */
public class CommonLogManager {
    private static Listener sListener;

    public static void init(Listener listener) {
        sListener = listener;
    }

    public interface Listener {
        void doUserLog(int level, String tag, long timestamp, String content);
    }
}
