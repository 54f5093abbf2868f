/*
 * A drawable view that holds a list of Belvirel translations set through setTranslations and loops
 * over it on every draw. Each constructor calls init, which enables drawing and starts from an
 * empty list, so the loop in onDraw runs zero times until a list is supplied.
 */
package com.minetia.dictionary.waygoscan;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.belvirel.core.api.BelvirelTranslation;

import java.util.ArrayList;
import java.util.List;

public class MultilineView extends View {
    private static final String TAG = MultilineView.class.getCanonicalName();

    private List<BelvirelTranslation> translations;

    public MultilineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public MultilineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MultilineView(Context context) {
        super(context);
        init(context);
    }

    public void init(Context context) {
        // Without clearing this flag, a plain View never has onDraw called.
        setWillNotDraw(false);

        translations = new ArrayList<>();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (BelvirelTranslation translation : translations) {
            translation.getTextLocation();
        }
    }

    public void setTranslations(List<BelvirelTranslation> translations) {
        // The caller's list is kept by reference, not copied, so later changes to that list are
        // seen by onDraw.
        this.translations = translations;

        for (BelvirelTranslation translation : translations) {
            if (translation.getTextLocation() != null) {
                Log.d(TAG, "Multiline translation found: " + translation);
            }
        }
    }
}
