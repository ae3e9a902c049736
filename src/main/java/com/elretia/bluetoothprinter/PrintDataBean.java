/*
 * Carries one print item as plain mutable state: an int type tag beside text styling fields, a
 * line count and an image string, with getters and setters that store and return values without
 * any validation or cross-checking between type and fields.
 */
package com.elretia.bluetoothprinter;

public class PrintDataBean {
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_NEWLINE = 2;
    public static final int TYPE_IMAGE = 3;

    /**
     * Stays 0 until setType is called, and 0 matches none of the three type constants.
     */
    private int type;

    private String text;
    private int textWidthSize;
    private int textHeightSize;
    private boolean textBold;
    /**
     * Kept as a free-form String; no allowed values are enforced here.
     */
    private String textJustification;

    private int lineCount;

    /**
     * Held as a String rather than bytes, so its encoding is decided outside this bean.
     */
    private String imageContent;

    public int getType() {
        return type;
    }

    /**
     * Accepts any int, including values outside the declared constants.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextWidthSize() {
        return textWidthSize;
    }

    public void setTextWidthSize(int textWidthSize) {
        this.textWidthSize = textWidthSize;
    }

    public int getTextHeightSize() {
        return textHeightSize;
    }

    public void setTextHeightSize(int textHeightSize) {
        this.textHeightSize = textHeightSize;
    }

    public boolean isTextBold() {
        return textBold;
    }

    public void setTextBold(boolean textBold) {
        this.textBold = textBold;
    }

    public String getTextJustification() {
        return textJustification;
    }

    public void setTextJustification(String textJustification) {
        this.textJustification = textJustification;
    }

    public int getLineCount() {
        return lineCount;
    }

    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    public String getImageContent() {
        return imageContent;
    }

    public void setImageContent(String imageContent) {
        this.imageContent = imageContent;
    }

}
