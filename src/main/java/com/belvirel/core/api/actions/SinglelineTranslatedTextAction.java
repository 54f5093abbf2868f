package com.belvirel.core.api.actions;

import java.util.HashMap;
import java.util.Map;

/**
 * Single-line mode: how to display the translated text.
 * Each constant's int is the code native code reports for it; codes with no constant map to NONE.
 */
public enum SinglelineTranslatedTextAction {

    NONE(0);

    private final int value;
    private SinglelineTranslatedTextAction(int value) {
        this.value = value;
    }

    private static final Map<Integer, SinglelineTranslatedTextAction> valuesByCode = new HashMap<Integer, SinglelineTranslatedTextAction>();

    static {
        for (SinglelineTranslatedTextAction action : SinglelineTranslatedTextAction.values()) {
            valuesByCode.put(action.value, action);
        }
    }

    public static SinglelineTranslatedTextAction fromInt(int code) {
        SinglelineTranslatedTextAction action = valuesByCode.get(code);
        if (action == null) return SinglelineTranslatedTextAction.NONE;
        return action;
    }
}
