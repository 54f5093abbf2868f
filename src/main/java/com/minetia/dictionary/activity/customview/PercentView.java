/*
 * Draws a circular progress indicator. It layers an empty ring image, then a copy of the full ring
 * image clipped to a pie slice by SectorDrawable, then the percent number centred above a smaller
 * grey % sign. onMeasure fixes the side of the centred square and builds both text layouts.
 * setPercent rewrites the shared digit text and asks for a redraw, and onDraw paints ring, sector
 * and text in that order inside one saved canvas state. The text layouts exist only after a
 * measure pass that leaves positive room inside the padding.
 */
package com.minetia.dictionary.activity.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.minetia.wcc.dictionary.R;

public class PercentView extends View {

    private StaticLayout mPercentLayout;
    /**
     * Built over mStr, so as a DynamicLayout it reflows by itself when setPercent replaces the
     * digits; only a size change needs a new layout.
     */
    private DynamicLayout mPercentNumLayout;
    /**
     * Side of the largest square inside the padding. For example, a 300x200 view with 10 px
     * padding all round leaves 280x180, so the side is 180.
     */
    private float mDrawbleSideLength;
    private TextPaint mTextPaint;
    private int mPercent;
    private SpannableStringBuilder mStr;
    SectorDrawable sectorDrawable;


    public PercentView(Context context) {
        this(context, null);
    }

    public PercentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PercentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        // 初始化StringBuilder
        mStr = new SpannableStringBuilder("0");

        // Uses a software layer because SectorDrawable clips with a Path, which
        // hardware-accelerated canvases don't support on older Android versions.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        sectorDrawable = new SectorDrawable(getContext().getResources().getDrawable(R.mipmap.complete_progress_ring));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 获取资源
        Drawable drawable = getContext().getResources().getDrawable(R.mipmap.empty_progress_ring);
        // 设置为宽高均为drawbleSideLength
        drawable.setBounds(0, 0, (int) mDrawbleSideLength, (int) mDrawbleSideLength);
        canvas.save();
        // 原点平移到去除padding后区域中居中的正方形左上角
        canvas.translate(getPaddingLeft() + ((int) (getMeasuredWidth() - getPaddingRight() - getPaddingLeft()) / 2 - mDrawbleSideLength / 2),
                getPaddingTop() + ((int) (getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) / 2 - mDrawbleSideLength / 2));

        // 绘制底层环
        drawable.draw(canvas);
        // 绘制顶层扇形进度
        sectorDrawable.setPercent(mPercent);
        sectorDrawable.setBounds(0, 0, (int) mDrawbleSideLength, (int) mDrawbleSideLength);
        sectorDrawable.draw(canvas);

        // Draws the number first, centred across, with the number and % block centred vertically.
        // The % then sits 0.85 of the number's height lower, so the two overlap slightly.
        if (!isInEditMode()) {// 防止布局编辑时画图出现问题
            // 平移至文字(含%)绘制的原点
            canvas.translate(
                    mDrawbleSideLength / 2 - mPercentNumLayout.getWidth() / 2,
                    mDrawbleSideLength / 2 - (mPercentNumLayout.getHeight() + mPercentLayout.getHeight()) / 2);
            // 绘制百分比
            mPercentNumLayout.draw(canvas);
            // 文字绘制原点平移
            canvas.translate(
                    mPercentNumLayout.getWidth() / 2 - mPercentLayout.getWidth() / 2,
                    mPercentNumLayout.getHeight() * 0.85F);
            // 绘制%
            mPercentLayout.draw(canvas);
        }

        canvas.restore();
    }

    /**
     * Stores the raw value. SectorDrawable clamps it to 0..100 when it draws, but the text shows
     * the number as given, so 120 shows a full sector and "120".
     */
    public void setPercent(int percent) {
        mPercent = percent;
        mStr.replace(0, mStr.length(), String.valueOf(mPercent));
        // postInvalidate lets callers use this off the UI thread.
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 计算除去padding后圆的宽高
        int drawbleWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int drawbleHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // With no room left inside the padding, the previous side length and layouts stay as they
        // were.
        if (drawbleWidth <= 0 || drawbleHeight <= 0)
            return;

        mDrawbleSideLength = drawbleWidth > drawbleHeight ? drawbleHeight : drawbleWidth;
        configTextLayout();
    }

    private void configTextLayout() {
        if (isInEditMode() || mDrawbleSideLength < 0)
            return;

        // 百分比字号为2F * drawbleSideLength / 7
        TextPaint tp = new TextPaint();
        tp.set(mTextPaint);
        // For a 180 px side the digits get 2*180/7 ≈ 51.4 px text and the % gets 180/4*0.8 = 36
        // px. Both layouts are half the side (90 px) wide and centre their text.
        tp.setTextSize(2F * mDrawbleSideLength / 7);
        mPercentNumLayout = new DynamicLayout(mStr, tp, (int) (mDrawbleSideLength / 2), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);

        tp = new TextPaint();
        tp.set(mTextPaint);
        tp.setColor(Color.parseColor("#909090"));
        tp.setTextSize(mDrawbleSideLength / 4 * 0.8F);
        mPercentLayout = new StaticLayout("%", tp, (int) (mDrawbleSideLength / 2), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
    }
}
