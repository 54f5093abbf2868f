/*
 * Image view that builds a StateListDrawable from up to four attribute drawables (normal, pressed,
 * selected, disabled) and shows it, with 200 ms cross-fades unless turned off. It keeps its own
 * click listener, so a click first flips the selected state once a selected drawable exists, then
 * calls the listener set from outside. setEnableToFade and setSrcSelected rebuild the state list.
 */
package com.minetia.dictionary.activity.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.minetia.wcc.dictionary.R;

public class StateImageView extends ImageView implements View.OnClickListener {

    private boolean isEnableToSelect = false;
    private Drawable unableDrawable, pressedDrawable, selectedDrawable, normalDrawable;
    private StateListDrawable drawable;
    private View.OnClickListener mListener;
    private boolean mFade = true;

    public StateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StateImageView);

        // Reads styleable indices by position: 0 normal, 1 pressed, 2 selected, 3 disabled. Each
        // drawable is mutated so state changes and fades here don't alter copies of the same
        // resource used elsewhere.
        unableDrawable = a.getDrawable(3);
        unableDrawable = unableDrawable != null ? unableDrawable.mutate() : null;
        pressedDrawable = a.getDrawable(1);
        pressedDrawable = pressedDrawable != null ? pressedDrawable.mutate() : null;
        selectedDrawable = a.getDrawable(2);
        selectedDrawable = selectedDrawable != null ? selectedDrawable.mutate() : null;
        normalDrawable = a.getDrawable(0);
        normalDrawable = normalDrawable != null ? normalDrawable.mutate() : null;
        a.recycle();

        configDrawble();

        // Registers through super because this class's setOnClickListener only stores the outside
        // listener.
        super.setOnClickListener(this);
    }

    public StateImageView(Context context) {
        this(context, null);
    }

    public StateImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setEnableToFade(boolean enable) {
        mFade = enable;
        configDrawble();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mListener = l;
    }

    @Override
    public void onClick(View v) {
        if (isEnableToSelect) {
            setSelected(!isSelected());
        }

        if (mListener != null)
            mListener.onClick(v);
    }

    /**
     * StateListDrawable uses the first entry whose states match, so the order sets priority.
     * Disabled beats pressed, pressed beats selected, and the empty state set must come last as
     * the fallback.
     */
    private void configDrawble() {
        drawable = new StateListDrawable();
        if (unableDrawable != null) {
            drawable.addState(new int[]{-android.R.attr.state_enabled}, unableDrawable);
        }
        if (pressedDrawable != null) {
            drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDrawable);
        }
        if (selectedDrawable != null) {
            // Turns on click toggling; nothing here turns it off again.
            isEnableToSelect = true;
            drawable.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_enabled}, selectedDrawable);
        }
        if (normalDrawable != null) {
            drawable.addState(new int[]{}, normalDrawable);
        }

        // Without fading, the new list keeps StateListDrawable's default durations.
        if (mFade) {
            drawable.setEnterFadeDuration(200);
            drawable.setExitFadeDuration(200);
        }

        setImageDrawable(drawable);
    }

    public void setSrcSelected(Drawable drawable) {
        selectedDrawable = drawable;
        configDrawble();
    }
}
