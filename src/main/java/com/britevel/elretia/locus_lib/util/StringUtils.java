/*
 * True for null or a zero-length string; whitespace counts as content.
 */
package com.britevel.elretia.locus_lib.util;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
