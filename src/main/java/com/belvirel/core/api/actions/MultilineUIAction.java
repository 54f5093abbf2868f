package com.belvirel.core.api.actions;

import java.util.HashMap;
import java.util.Map;

/**
 * Multi-line mode: what the UI should do with the target box.
 * Each constant's int is the code native code reports for it; codes with no constant map to NONE.
 */
public enum MultilineUIAction {

    NONE(0),

    /** Text is being read in the box: the box turns orange */
    SHOW_ORANGE_BOX(1);

    private final int value;
    private MultilineUIAction(int value) {
        this.value = value;
    }

    private static final Map<Integer, MultilineUIAction> valuesByCode = new HashMap<Integer, MultilineUIAction>();

    static {
        for (MultilineUIAction action : MultilineUIAction.values()) {
            valuesByCode.put(action.value, action);
        }
    }

    public static MultilineUIAction fromInt(int code) {
        MultilineUIAction action = valuesByCode.get(code);
        if (action == null) return MultilineUIAction.NONE;
        return action;
    }
}
