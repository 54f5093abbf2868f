package com.belvirel.core.api;

/**
 * How the engine reads the target box. Belvirel.setTargetBox picks MULTI_LINE for a box taller than
 * the single-line height (unless vertical mode is on) and SINGLE_LINE otherwise. Each constant's
 * int is the mode code sent to native code.
 */
public enum ProcessingModeEnum {

    /** One line of text in a box of the single-line height */
    SINGLE_LINE(0),

    /** Several lines of text in a taller box */
    MULTI_LINE(1);

    private final int value;
    private ProcessingModeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
