/*
 * Draws a round progress indicator: an outer and an inner ring in the edge colour, a progress arc
 * between them, and, in the middle, either an exclamation-mark drawable or, when checked, a check
 * image. Styled attributes are read once in the three-argument constructor, then init builds the
 * paints, so drawablePaint picks up checkedColor from XML. Each onMeasure passes the measured size
 * to countRadius, and onDraw uses the radii it stores. Setters store their value and call
 * invalidate to redraw, except setCheckedDrawable, which redraws only while checked.
 */
package com.minetia.commonuilib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.minetia.commonuilib.R;

public class ProgressCircleView extends View {
    private Paint paint;
    /**
     * Base size in dp, scaled by screen density in onMeasure when neither dimension is
     * constrained.
     */
    private int DEFAULT_WIDTH = 50;
    private boolean mIsShowExclamationMark = false;

    private float progressWidth;
    private float edgeWidth;

    private float progressRadius;
    private float outerEdgeRadius;
    private float innerEdgeRadius;

    private int progressColor;
    private boolean checked;
    private int edgeColor;
    private RectF oval = new RectF();
    private float angle;
    private int checkedColor;
    private float drawableRadius;
    /**
     * Check-mark stroke width in dp; init multiplies it by density.
     */
    private float drawableStoreWidth = 3;
    private Paint drawablePaint;
    /**
     * Gap between the progress arc and the inner ring, read from the edgeSpan attribute.
     */
    private float span;
    private Drawable checkedDrawable;
    private Path mPath;

    public ProgressCircleView(Context context) {
        this(context, null);
    }

    public ProgressCircleView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ProgressCircleView(Context context, AttributeSet attributeSet, int defstyle) {
        super(context, attributeSet, defstyle);
        // With no attribute set, widths, span, angle and colours stay at zero, so rings and arc
        // draw with width 0 and colour 0 until setters change the colours.
        if (attributeSet != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.progressCircleView);
            progressWidth = typedArray.getDimension(R.styleable.progressCircleView_progressWidth, 1.0f);
            progressColor = typedArray.getColor(R.styleable.progressCircleView_progressColor, Color.RED);
            checked = typedArray.getBoolean(R.styleable.progressCircleView_checked, false);
            edgeColor = typedArray.getColor(R.styleable.progressCircleView_edgeColor, Color.GREEN) ;
            edgeWidth = typedArray.getDimension(R.styleable.progressCircleView_edgeWidth, 1.0f);
            span=typedArray.getDimension(R.styleable.progressCircleView_edgeSpan,0.0f);
            checkedDrawable = typedArray.getDrawable(R.styleable.progressCircleView_checkedDrawable);
            angle = typedArray.getFloat(R.styleable.progressCircleView_progressAngle, 0.0f);
            checkedColor = typedArray.getColor(R.styleable.progressCircleView_checkedColor, 0xFFC3C5CB );
            typedArray.recycle();
        }
        init();
    }

    public boolean getIsShowExclamationMark() {
        return mIsShowExclamationMark;
    }

    public void setIsShowExclamationMark(boolean isShowExclamationMark) {
        this.mIsShowExclamationMark = isShowExclamationMark;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desireWidth = 0;
        int desireHeight = 0;
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // With both dimensions free, the view is square: the base size, or the larger of the
        // drawable's intrinsic width and height, plus two progress widths, four edge widths and
        // two spans. Example: density 2, progressWidth 4, edgeWidth 1, span 0 and no drawable give
        // 100 + 8 + 4 = 112 by 112.
        if (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED) {
            if (checkedDrawable == null)
                desireWidth = (int) (getResources().getDisplayMetrics().density * DEFAULT_WIDTH + progressWidth * 2 + edgeWidth * 4+span*2);
            else {
                int maxWidth = (int) (checkedDrawable.getIntrinsicWidth() + progressWidth * 2 + edgeWidth * 4+span*2);
                desireWidth = (int) (checkedDrawable.getIntrinsicHeight() + progressWidth * 2 + edgeWidth * 4+span*2);

                desireWidth = maxWidth < desireWidth ? desireWidth : maxWidth;
            }
            desireHeight = desireWidth;
        } else if (widthMode == MeasureSpec.UNSPECIFIED) {
            desireWidth = widthSize < heightSize ? widthSize : heightSize;
            desireHeight = heightSize;
        } else if (heightMode == MeasureSpec.UNSPECIFIED) {
            desireWidth = widthSize;
            desireHeight = heightSize < widthSize ? heightSize : widthSize;
        } else {
            desireWidth = widthSize;
            desireHeight = heightSize;
        }

        setMeasuredDimension(desireWidth, desireHeight);
        // Radii are refreshed on every measure, so onDraw relies on onMeasure having run first.
        countRadius(desireWidth, desireHeight);
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(android.graphics.Paint.Style.STROKE);

        drawablePaint = new Paint();
        drawablePaint.setAntiAlias(true);
        drawablePaint.setStrokeCap(android.graphics.Paint.Cap.ROUND);
        drawablePaint.setStyle(android.graphics.Paint.Style.STROKE);
        drawablePaint.setStrokeWidth(getContext().getResources().getDisplayMetrics().density * drawableStoreWidth);
        drawablePaint.setColor(checkedColor);
        mPath = new Path();
    }

    /**
     * Radii are nested inward from half the smaller side, each pulled in a further pixel. Example:
     * 100 by 80, edgeWidth 2, progressWidth 6, span 4 give max 40, outer ring 38, arc 34, inner
     * ring 26 and drawable radius 25.
     */
    private void countRadius(float desireWidth, float desireHeight) {
        float maxRadius = desireWidth < desireHeight ? desireWidth / 2 : desireHeight / 2;
        outerEdgeRadius = maxRadius - edgeWidth / 2 - 1;
        progressRadius = maxRadius - edgeWidth  - progressWidth / 2 - 1;
        innerEdgeRadius = maxRadius-edgeWidth   - progressWidth-span  - edgeWidth / 2 - 1;
        drawableRadius = maxRadius-edgeWidth  - progressWidth -span -  edgeWidth  - 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skipped before layout, when radii have not been computed.
        if (getWidth() == 0 || getHeight() == 0)
            return;
        drawEdgeCircle(getWidth(), getHeight(), outerEdgeRadius, canvas);
        drawProgressCircle(getWidth(), getHeight(), canvas);
        drawEdgeCircle(getWidth(), getHeight(), innerEdgeRadius, canvas);
        // The exclamation mark takes precedence over the checked image when both are set.
        if (mIsShowExclamationMark) {
            canvas.save();
            // Moves the origin to the top-left of a square of side 2 × drawableRadius centred in
            // the view, so both drawing helpers can work from (0, 0).
            canvas.translate(getWidth() / 2 - drawableRadius, getHeight() / 2 - drawableRadius);
            drawExclamationMark(canvas);
            canvas.restore();
        } else if (checked) {
            canvas.save();
            canvas.translate(getWidth() / 2 - drawableRadius, getHeight() / 2 - drawableRadius);
            drawBitmap(canvas);
            canvas.restore();
        }

    }

    private void drawEdgeCircle(float desireWidth, float desireHeight, float radius, Canvas canvas) {
        paint.setColor(edgeColor);
        paint.setStrokeWidth(edgeWidth);
        canvas.drawCircle(desireWidth / 2, desireHeight / 2, radius, paint);
    }

    public void setAngle(float angle) {
        this.angle = angle;
        // Logs every call at error level.
        Log.e("set angle","angle:"+angle);
        invalidate();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setCheckedColor(int checkedColor) {
        this.checkedColor = checkedColor;
        drawablePaint.setColor(checkedColor);
        invalidate();
    }

    public void setCheckedDrawable(Drawable drawable) {
        this.checkedDrawable = drawable;
        if (checked)
            invalidate();
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    private void drawProgressCircle(float desireWidth, float desireHeight, Canvas canvas) {
        paint.setColor(progressColor);
        paint.setStrokeWidth(progressWidth);
        oval.left = desireWidth / 2 - progressRadius;
        oval.top = desireHeight / 2 - progressRadius;
        oval.right = desireWidth / 2 + progressRadius;
        oval.bottom = desireHeight / 2 + progressRadius;
        // The arc starts at the top (-90 degrees) and sweeps angle degrees; a positive sweep runs
        // clockwise, so 180 fills the right half. It is drawn without lines to the centre.
        canvas.drawArc(oval, -90, angle, false, paint);
    }

    private void drawExclamationMark(Canvas canvas) {
        // Loaded from resources on every draw and sized to the drawable square.
        Drawable checkedDrawable = getResources().getDrawable(R.drawable.button_exclamation);
        checkedDrawable.setBounds(0, 0, (int) (drawableRadius) * 2, (int) (drawableRadius) * 2);
        checkedDrawable.draw(canvas);
    }

    private void drawBitmap(Canvas canvas) {
        if (checkedDrawable == null)
            drawDefaultBitmap(canvas);
        else {
            mPath.reset();

            // The clip is a circle of half the view width at the centre. It is undone by the
            // restore in onDraw.
            mPath.addCircle(drawableRadius, drawableRadius, getWidth()/2, Path.Direction.CCW);

            canvas.clipPath(mPath);

            checkedDrawable.setBounds(0, 0, (int) (drawableRadius) * 2, (int) (drawableRadius) * 2);
            checkedDrawable.draw(canvas);
        }
    }

    private void drawDefaultBitmap(Canvas canvas) {
        // Two strokes form a check mark in the drawable square. Example: with radius 45 they run
        // from (22.5, 40) to (40, 67.5) and on to (67.5, 30).
        canvas.drawLine(drawableRadius / 2, drawableRadius * 8 / 9, drawableRadius * 8 / 9, drawableRadius * 3 / 2, drawablePaint);
        canvas.drawLine(drawableRadius * 8 / 9, drawableRadius * 3 / 2, drawableRadius * 3 / 2, drawableRadius * 2 / 3, drawablePaint);
    }
}
