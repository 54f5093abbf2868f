/*
 * A LinearLayout subclass whose two constructors only pass their arguments to the parent.
 */
package com.minetia.dictionary.activity.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ClearEditText extends LinearLayout {
    public ClearEditText(Context context) {
        super(context);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
