/*
 * Closes any Closeable and ignores null. Returns an empty string on success or the IOException
 * message on failure.
 */
package com.elretia.commonlib;

import java.io.Closeable;
import java.io.IOException;

public class IoCloseUtil {
    public static String closeIo(Closeable io) {
        try {
            if (io != null) {
                io.close();
            }
            return "";
        } catch (IOException e) {
            return e.getMessage();
        }
    }
}
