/*
 * Base64-encodes bytes into one string with no line breaks.
 */
package com.britevel.elretia.locus_lib.util;

import android.util.Base64;

public class EncodeUtils {
    public static String base64Encode2String(byte[] input) {
        return Base64.encodeToString(input, Base64.NO_WRAP);
    }
}
