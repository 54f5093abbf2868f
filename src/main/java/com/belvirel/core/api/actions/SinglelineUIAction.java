package com.belvirel.core.api.actions;

import java.util.HashMap;
import java.util.Map;

/**
 * Single-line mode: what the UI should do with the target box.
 * Each constant's int is the code native code reports for it; codes with no constant map to NONE.
 */
public enum SinglelineUIAction {

    NONE(0);

    private final int value;
    private SinglelineUIAction(int value) {
        this.value = value;
    }

    private static final Map<Integer, SinglelineUIAction> valuesByCode = new HashMap<Integer, SinglelineUIAction>();

    static {
        for (SinglelineUIAction action : SinglelineUIAction.values()) {
            valuesByCode.put(action.value, action);
        }
    }

    public static SinglelineUIAction fromInt(int code) {
        SinglelineUIAction action = valuesByCode.get(code);
        if (action == null) return SinglelineUIAction.NONE;
        return action;
    }
}
