/*
 * Replacement for the gprinter SDK's EscCommand (served by no reachable registry): builds the
 * ESC/POS byte stream of a receipt.
 */
package com.gprinter.command;

import java.nio.charset.Charset;
import java.util.Vector;

public class EscCommand {
    public enum JUSTIFICATION {
        LEFT(0), CENTER(1), RIGHT(2);
        final byte value;

        JUSTIFICATION(int value) {
            this.value = (byte) value;
        }
    }

    public enum ENABLE {
        OFF(0), ON(1);
        final byte value;

        ENABLE(int value) {
            this.value = (byte) value;
        }
    }

    public enum WIDTH_ZOOM {
        MUL_1, MUL_2, MUL_3, MUL_4, MUL_5, MUL_6, MUL_7, MUL_8
    }

    public enum HEIGHT_ZOOM {
        MUL_1, MUL_2, MUL_3, MUL_4, MUL_5, MUL_6, MUL_7, MUL_8
    }

    private final Vector<Byte> command = new Vector<>();

    public Vector<Byte> getCommand() {
        return command;
    }

    private void addArrayToCommand(byte[] bytes) {
        for (byte b : bytes) {
            command.add(b);
        }
    }

    /** ESC @ */
    public void addInitializePrinter() {
        addArrayToCommand(new byte[]{0x1B, 0x40});
    }

    /** ESC d n */
    public void addPrintAndFeedLines(byte lines) {
        addArrayToCommand(new byte[]{0x1B, 0x64, lines});
    }

    /** ESC a n */
    public void addSelectJustification(JUSTIFICATION justification) {
        addArrayToCommand(new byte[]{0x1B, 0x61, justification.value});
    }

    /** GS ! n: width in the high nibble, height in the low one */
    public void addSetCharcterSize(WIDTH_ZOOM width, HEIGHT_ZOOM height) {
        addArrayToCommand(new byte[]{0x1D, 0x21, (byte) ((width.ordinal() << 4) | height.ordinal())});
    }

    /** ESC E n */
    public void addTurnEmphasizedModeOnOrOff(ENABLE enable) {
        addArrayToCommand(new byte[]{0x1B, 0x45, enable.value});
    }

    /** Text in GB2312, the charset of the printers this prints to */
    public void addText(String text) {
        addArrayToCommand(text.getBytes(Charset.forName("GB2312")));
    }

    /** DLE EOT 1: real-time printer status */
    public void addQueryPrinterStatus() {
        addArrayToCommand(new byte[]{0x10, 0x04, 0x01});
    }
}
