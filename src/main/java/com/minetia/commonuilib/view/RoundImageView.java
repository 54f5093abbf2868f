/*
 * Draws an image clipped to a circle centred in the view, with radius half the view width, and
 * then a border ring on top of it. The image comes from setImageBitmap or setImageResource, and
 * both calls redraw. drawableStateChanged passes the view's pressed and focused state to a
 * stateful drawable, and verifyDrawable accepts the held drawable so it can redraw the view
 * through its callback. The border defaults to opaque white and a width of 3 dp scaled by density.
 */
package com.minetia.commonuilib.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class RoundImageView extends View {
    private Rect dstRect;
    private float mBorderWidth;
    private int mBorderColor = 0xFFFFFFFF;
    private Paint mPaint;
    private Drawable mDrawable;
    private Path mPath;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public RoundImageView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        init();
    }

    /**
     * Passes the view's drawable state to the image before the base handling, so state-list images
     * show the matching state.
     */
    protected void drawableStateChanged() {
        Drawable drawable = mDrawable;
        if (drawable != null && drawable.isStateful()) {
            drawable.setState(getDrawableState());
        }
        super.drawableStateChanged();
    }

    protected boolean verifyDrawable(Drawable drawable) {
        return drawable == mDrawable || super.verifyDrawable(drawable);
    }

    @SuppressLint({"NewApi"})
    public void init() {
        this.mBorderWidth = 3.0f * getResources().getDisplayMetrics().density;
        dstRect = new Rect();
        // A 1-pixel inset on the left and top; onDraw sets right and bottom one pixel in from the
        // canvas size.
        dstRect.left =1;
        dstRect.top = 1;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mBorderColor);
        mPaint.setStrokeWidth(mBorderWidth);
        mPath = new Path();

        if (Build.VERSION.SDK_INT > 11) {
            setLayerType(1, null);
        }
    }

    public float getBorderWidth() {
        return mBorderWidth;
    }

    /**
     * Border width and colour update the paint but do not invalidate, so they show on the next
     * redraw.
     */
    public void setBorderWidth(float width) {
        mBorderWidth = width;
        mPaint.setStrokeWidth(mBorderWidth);
    }

    public int getBorderColor() {
        return mBorderColor;
    }

    public void setBorderColor(int borderColor) {
        mBorderColor = borderColor;
        mPaint.setColor(mBorderColor);
    }

    public void setImageBitmap(Bitmap bitmap) {
        mDrawable = new BitmapDrawable(bitmap);
        invalidate();
    }

    public void setImageResource(int resourceId) {
        mDrawable = getResources().getDrawable(resourceId);
        // Registering the callback lets the drawable invalidate this view, which verifyDrawable
        // then accepts.
        mDrawable.setCallback(this);
        invalidate();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDrawable == null) {
            return;
        }
        // Nothing is drawn for an image with no intrinsic size or for an empty canvas, so neither
        // the image nor the border appears.
        if (mDrawable.getIntrinsicHeight() == 0 || mDrawable.getIntrinsicWidth() == 0 || canvas.getWidth() == 0 || canvas.getHeight() == 0) {
            return;
        }
        dstRect.right = canvas.getWidth() - 1;
        dstRect.bottom = canvas.getHeight() - 1;
        // The save count is kept so restoreToCount removes the clip before the border is drawn
        // unclipped.
        int transNum = canvas.getSaveCount();
        canvas.save();

        mPath.reset();

        mPath.addCircle(getWidth()/2, getHeight() /2, getWidth()/2, Path.Direction.CCW);

        canvas.clipPath(mPath);

        boolean bIsStateful = mDrawable instanceof StateListDrawable;
        mDrawable.setBounds(dstRect);
        mDrawable.draw(canvas);

        canvas.restoreToCount(transNum);
        // Border radius is (width - borderWidth) / 2, so the stroke's outer edge meets the view
        // edge. Example: width 100 and border 6 give radius 47, and the stroke covers 44 to 50.
        canvas.drawCircle((float) (getWidth() / 2), (float) (getHeight() / 2), (float) ((getWidth() - mBorderWidth) / 2), mPaint);
    }
}
