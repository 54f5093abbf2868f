package com.belvirel.core.api.actions;

import java.util.HashMap;
import java.util.Map;

/**
 * Single-line mode: what to do with the result of the frame.
 * Each constant's int is the code native code reports for it; codes with no constant map to NONE.
 */
public enum SinglelineResultAction {

    NONE(0),

    /** The result is only stored, not returned as translations */
    STORE_ONLY(1);

    private final int value;
    private SinglelineResultAction(int value) {
        this.value = value;
    }

    private static final Map<Integer, SinglelineResultAction> valuesByCode = new HashMap<Integer, SinglelineResultAction>();

    static {
        for (SinglelineResultAction action : SinglelineResultAction.values()) {
            valuesByCode.put(action.value, action);
        }
    }

    public static SinglelineResultAction fromInt(int code) {
        SinglelineResultAction action = valuesByCode.get(code);
        if (action == null) return SinglelineResultAction.NONE;
        return action;
    }
}
