package com.minetia.dictionary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * A panel declared inside a layout that pops up over a dimmed screen. Its first child is the
 * content; the view starts hidden, show() slides the content up into view and a tap on the dimmed
 * area around the content, or dismiss(), hides it again.
 */
public class DicPopupView extends FrameLayout {

    private static final int DIM_COLOR = 0x80000000;
    private static final long ANIMATION_DURATION = 200;

    public DicPopupView(Context context) {
        this(context, null);
    }

    public DicPopupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DicPopupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(DIM_COLOR);
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View content = getContentView();
        if (content != null) {
            // Taps on the content itself must not reach the dimmed area and close the popup.
            content.setClickable(true);
        }
    }

    public View getContentView() {
        return getChildAt(0);
    }

    public void show() {
        setVisibility(VISIBLE);
        View content = getContentView();
        if (content != null) {
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
            animation.setDuration(ANIMATION_DURATION);
            content.startAnimation(animation);
        }
    }

    public void dismiss() {
        View content = getContentView();
        if (content != null) {
            content.clearAnimation();
        }
        setVisibility(GONE);
    }
}
