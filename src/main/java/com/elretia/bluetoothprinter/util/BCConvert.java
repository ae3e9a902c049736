package com.elretia.bluetoothprinter.util;

/**
 * 半角转全角：可见 ASCII（0x21-0x7E）加 0xFEE0，空格转为全角空格
 */
public class BCConvert {
    private static final char DBC_SPACE = ' ';
    private static final char SBC_SPACE = '\u3000';
    private static final int OFFSET = 0xFEE0;

    public static String halfWidthToFullWidth(String src) {
        if (src == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(src.length());
        for (char c : src.toCharArray()) {
            if (c == DBC_SPACE) {
                builder.append(SBC_SPACE);
            } else if (c >= 0x21 && c <= 0x7E) {
                builder.append((char) (c + OFFSET));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
