/*
 * Null-safe equality, plus an emptiness test where only null or a zero-length CharSequence counts
 * as empty.
 */
package com.britevel.elretia.locus_lib.util;

import java.util.Objects;

public class ObjectUtils {
    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean isObjectNotEmpty(Object object) {
        return object != null && !(object instanceof CharSequence && ((CharSequence) object).length() == 0);
    }
}
