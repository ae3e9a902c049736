package com.elretia.bluetoothprinter;

/**
 * Enum for Printer command type.
 * ESC for ESC/POS commands
 * TSC for TSC commands
 */
public enum PrinterCommand {
    /**
     * Reordering these constants changes their ordinal() values and natural ordering.
     */
    ESC, TSC
}
