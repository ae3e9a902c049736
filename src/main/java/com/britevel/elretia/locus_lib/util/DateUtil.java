/*
 * Formats a date with one of a fixed list of patterns chosen by index. Each call builds its own
 * SimpleDateFormat, so no formatter is shared between threads. An index outside 0 to 12 throws
 * ArrayIndexOutOfBoundsException.
 */
package com.britevel.elretia.locus_lib.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化；格式序号 12 为 yyyy-MM-dd HH:mm:ss
 */
public class DateUtil {
    private static final String[] FORMATS = {"yyyy", "yyyy-MM", "yyyy-MM-dd", "yyyyMMdd", "HH:mm", "HH:mm:ss",
            "MM-dd", "MM-dd HH:mm", "yyyy-MM-dd HH", "yyyy-MM-dd HH:mm", "yyyyMMddHHmmss", "yyyy/MM/dd HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss"};

    public static String dateToStr(Date date, int formatIndex) {
        return new SimpleDateFormat(FORMATS[formatIndex], Locale.CHINA).format(date);
    }
}
