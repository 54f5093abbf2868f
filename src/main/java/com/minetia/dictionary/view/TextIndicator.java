/*
 * Tab strip for a view pager that shows one equal-width text tab per string and draws a filled bar
 * under the selected tab. The base class asks for the count and the views through the onTabView
 * callbacks, and setDataSource refills the strings and calls reload. On selection the new tab
 * turns colored and the old one black, while a ValueAnimator slides mTranslationX to the new tab's
 * left edge and redraws the bar.
 */
package com.minetia.dictionary.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minetia.core.util.BaseUtils;
import com.minetia.dictionary.activity.customview.FontTView;
import com.minetia.wcc.dictionary.R;

import java.util.ArrayList;
import java.util.List;

public class TextIndicator extends BaseViewPagerIndicator {

    private Path mPath;
    /**
     * Bar thickness in pixels.
     */
    private final int mIndicatorHeight = 6;
    protected int mIndicatorWidth;
    private final ArrayList<String> dataSource = new ArrayList<>();
    private final Paint mPaint;
    private int mInitTranslationX;

    ValueAnimator animator = null;//设置高亮动画

    public TextIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(getResources().getColor(R.color.tone_color3));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setPathEffect(new CornerPathEffect(2));
    }

    @Override
    protected void onTabViewOnDraw(Canvas canvas, float tranlationX) {
        // The path runs from y 0 up to -6, so translating to the view's height puts the bar along
        // the bottom edge.
        canvas.save();
        canvas.translate(mInitTranslationX + tranlationX, getHeight());
        canvas.drawPath(mPath, mPaint);
        canvas.restore();
    }

    @Override
    protected void onTabViewSizeChange(int w, int h, int oldW, int oldH, float perWidth) {
        // The bar starts one slot wide and mInitTranslationX centers it in the first slot; e.g. a
        // 1000px view with onSuitableCount() returning 4 gives 250px and an offset of 0.
        mIndicatorWidth = w / onSuitableCount();
        initIndicator();
        mInitTranslationX = ((getWidth() / onSuitableCount()) / 2 - mIndicatorWidth / 2);
    }

    protected void initIndicator() {
        // A closed rectangle mIndicatorWidth wide and mIndicatorHeight high above the origin; it
        // must be rebuilt whenever the width changes.
        mPath = new Path();
        mPath.moveTo(0, 0);
        mPath.lineTo(mIndicatorWidth, 0);
        mPath.lineTo(mIndicatorWidth, -mIndicatorHeight);
        mPath.lineTo(0, -mIndicatorHeight);
        mPath.close();
    }

    @Override
    protected int onTabViewCount() {
        return dataSource.size();
    }

    @Override
    protected View onTabViewAtIndex(int pos) {
        return generateTextView(dataSource.get(pos));
    }

    @Override
    protected int onVisibleTabViewCount() {
        // Four tabs are visible at a time.
        return 4;
    }

    public void setDataSource(List<String> pDataSource) {
        dataSource.clear();
        // Copies the strings, so later changes to the caller's list have no effect until the next
        // call.
        dataSource.addAll(pDataSource);
        reload();
    }

    @Override
    protected void onTabViewSelected(View preTabView, View nowTabView) {
        highLightTextView((TextView) nowTabView);
        resetTextViewColor((TextView) preTabView);
    }

    private TextView generateTextView(String tabName) {
        FontTView tabView = new FontTView(getContext());
        // Full width with weight 1 so the tabs share the row equally; one line, truncated with an
        // ellipsis at the end.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tabView.setLines(1);
        tabView.setEllipsize(TextUtils.TruncateAt.END);
        params.weight = 1;
        tabView.setGravity(Gravity.CENTER);//居中
        tabView.setTextColor(getResources().getColor(com.belvirel.core.api.R.color.black));
        tabView.setBackgroundColor(getResources().getColor(com.belvirel.core.api.R.color.white));
        tabView.setText(tabName);
        tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tabView.setLayoutParams(params);
        tabView.setPadding(0, (int) BaseUtils.dp2px(16), 0, (int) BaseUtils.dp2px(16));
        return tabView;
    }

    /**
     * 高亮显示
     *
     * @param nowTabView
     */
    private void highLightTextView(TextView nowTabView) {
        if (nowTabView instanceof TextView) {
            // The bar now takes the selected tab's measured width rather than a whole slot.
            mIndicatorWidth = nowTabView.getMeasuredWidth();
            initIndicator();
            nowTabView.setTextColor(getResources().getColor(R.color.tone_color3));

            // A running animation is ended first, which jumps it to its end value, so the new one
            // starts from a settled mTranslationX.
            if (animator != null && animator.isRunning()) {
                animator.end();
            }
            animator = ValueAnimator.ofInt((int) mTranslationX, nowTabView.getLeft());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator startValue) {
                    // Each frame passes the tab's index minus one and the animated fraction to
                    // scroll, stores the current offset and redraws.
                    scroll(indexOfChild(nowTabView) - 1, startValue.getAnimatedFraction());
                    mTranslationX = (int) startValue.getAnimatedValue();
                    invalidate();
                }

            });
            animator.start();

        }
    }

    /**
     * 重置颜色
     *
     * @param nowTabView
     */
    private void resetTextViewColor(TextView nowTabView) {
        // instanceof is false for null, so a missing previous tab is ignored here.
        if (nowTabView instanceof TextView) {
            nowTabView.setTextColor(getResources().getColor(com.belvirel.core.api.R.color.black));
        }
    }
}
