/*
 * Static methods e and d, each with or without a tag; every body is empty, so calls have no
 * effect.
 */
package com.britevel.elretia.locus_lib.util;

public class LogUtils {

    public static void e(String msg) {
    }
    public static void e(String tag,String msg) {
    }
    public static void d(String msg) {
    }

    public static void d(String tag,String msg) {
    }
}
