package com.minetia.dictionary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.minetia.wcc.dictionary.R;

/**
 * Bar chart of learned words per day. Each bar shows onLearnWordsNum above it and onDateStr below
 * it; the tallest bar fills the height. The values are read from the binder at every draw.
 */
public class ChartView extends View {

    private ChartDataSourceBinder mBinder;
    private final Paint mBarPaint;
    private final Paint mTextPaint;
    private final Paint mLinePaint;

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBarPaint.setStyle(Paint.Style.FILL);
        mBarPaint.setColor(getResources().getColor(R.color.tone_color3));

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        mTextPaint.setColor(getResources().getColor(R.color.mygrey));

        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStrokeWidth(1);
        mLinePaint.setColor(getResources().getColor(R.color.mygrey));
    }

    public void setDataBinder(ChartDataSourceBinder binder) {
        mBinder = binder;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBinder == null) {
            return;
        }
        int count = mBinder.onTotalCount();
        if (count <= 0) {
            return;
        }
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        float gap = textHeight / 2;

        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop() + textHeight + gap;
        float baseline = getHeight() - getPaddingBottom() - textHeight - gap;
        if (right <= left || baseline <= top) {
            return;
        }

        int max = 0;
        for (int i = 0; i < count; i++) {
            max = Math.max(max, mBinder.onLearnWordsNum(i));
        }

        float slot = (right - left) / count;
        float barWidth = slot / 2;
        for (int i = 0; i < count; i++) {
            int value = mBinder.onLearnWordsNum(i);
            float centerX = left + slot * i + slot / 2;
            // With no words at all every bar stays flat on the base line.
            float barTop = max > 0 ? baseline - (baseline - top) * value / max : baseline;
            canvas.drawRect(centerX - barWidth / 2, barTop, centerX + barWidth / 2, baseline, mBarPaint);
            canvas.drawText(String.valueOf(value), centerX, barTop - gap - fm.descent, mTextPaint);
            String date = mBinder.onDateStr(i);
            if (date != null) {
                canvas.drawText(date, centerX, baseline + gap - fm.ascent, mTextPaint);
            }
        }
        canvas.drawLine(left, baseline, right, baseline, mLinePaint);
    }

    public interface ChartDataSourceBinder {
        int onTotalCount();

        int onLearnWordsNum(int index);

        String onDateStr(int index);
    }
}
