package com.belvirel.core.api.actions;

import java.util.HashMap;
import java.util.Map;

/**
 * Single-line mode: how to display the recognized text.
 * Each constant's int is the code native code reports for it; codes with no constant map to NONE.
 */
public enum SinglelineRecognizedTextAction {

    NONE(0);

    private final int value;
    private SinglelineRecognizedTextAction(int value) {
        this.value = value;
    }

    private static final Map<Integer, SinglelineRecognizedTextAction> valuesByCode = new HashMap<Integer, SinglelineRecognizedTextAction>();

    static {
        for (SinglelineRecognizedTextAction action : SinglelineRecognizedTextAction.values()) {
            valuesByCode.put(action.value, action);
        }
    }

    public static SinglelineRecognizedTextAction fromInt(int code) {
        SinglelineRecognizedTextAction action = valuesByCode.get(code);
        if (action == null) return SinglelineRecognizedTextAction.NONE;
        return action;
    }
}
