/*
 * Wraps another drawable and draws only the pie slice of it that matches a percentage, starting at
 * twelve o'clock and running clockwise. draw builds a closed path from the centre through the
 * corners already passed, then clips the wrapped drawable to that path. The other Drawable methods
 * pass straight through to the wrapped drawable. The callback methods forward its invalidation and
 * scheduling to this drawable's own callback, and setPercent clamps the value and redraws only on
 * change.
 */
package com.minetia.dictionary.activity.customview;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * 根据指定的百分比绘制drawable，为实现绘制顶层扇形进度
 */
public class SectorDrawable extends Drawable implements Drawable.Callback {

    private int mPercent;
    private Drawable mDrawable;
    /**
     * Reused across draws and reset at the start of each one.
     */
    private Path mPath = new Path();

    public SectorDrawable(Drawable drawable) {
        mDrawable = drawable;

        if (mDrawable != null)
            mDrawable.setCallback(this);
    }

    @Override
    public int getChangingConfigurations() {
        return super.getChangingConfigurations() | mDrawable.getChangingConfigurations();
    }

    @Override
    public boolean getPadding(Rect padding) {
        return mDrawable.getPadding(padding);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        mDrawable.setVisible(visible, restart);
        return super.setVisible(visible, restart);
    }

    @Override
    public void draw(Canvas canvas) {
        mPath.reset();
        RectF rectF = new RectF(getBounds());
        // r is the full diagonal of the bounds, longer than any distance from the centre to an
        // edge. So the final point always lands outside the square, and the clip, not the path,
        // cuts the slice's outer edge.
        double r = Math.pow(Math.pow(rectF.right, 2) + Math.pow(rectF.bottom, 2), 0.5);
        // Coordinates use right and bottom as width and height, so the bounds are expected to
        // start at 0,0, as PercentView sets them.
        mPath.moveTo(rectF.right / 2, rectF.bottom / 2);
        mPath.lineTo(rectF.right / 2, 0);

        // The corners sit at 12.5, 37.5, 62.5 and 87.5 percent clockwise from the top, and each
        // joins the path once the percent passes it. For example, 50 adds the two right corners
        // and ends straight below the centre, which covers the right half.
        if (mPercent > 12) {
            mPath.lineTo(rectF.right, 0);
        }
        if (mPercent > 37) {
            mPath.lineTo(rectF.right, rectF.bottom);
        }
        if (mPercent > 63) {
            mPath.lineTo(0, rectF.bottom);
        }
        if (mPercent > 87) {
            mPath.lineTo(0, 0);
        }
        // Places the end point at angle 2π·percent/100, measured clockwise from straight up. At
        // 100 it points straight up again, so with all four corners the slice covers the whole
        // square; at 0 the path collapses to a line and nothing shows.
        mPath.lineTo((float) (rectF.right / 2 + r * Math.sin(2 * Math.PI * mPercent / 100)), (float) (rectF.bottom / 2 - r * Math.cos(2 * Math.PI * mPercent / 100)));
        mPath.close();

        if (mPercent >= 0 && mPercent <= 100) {
            canvas.save();
            canvas.clipPath(mPath);
            // Forces anti-aliasing and bitmap filtering on for the wrapped drawable's paints while
            // it draws inside the clip.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            mDrawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mDrawable.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return mDrawable.getOpacity();
    }

    @Override
    public boolean isStateful() {
        return mDrawable.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        return mDrawable.setState(state);
    }

    @Override
    protected boolean onLevelChange(int level) {
        // Passes the level on and reports a change so the host redraws.
        mDrawable.setLevel(level);
        invalidateSelf();
        return true;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        mDrawable.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return mDrawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mDrawable.getIntrinsicHeight();
    }

    /**
     * Clamps out-of-range values first, so 150 becomes 100, and an unchanged value skips the
     * invalidation.
     */
    public void setPercent(int percent) {
        // Fix 异常的percent值
        if (percent > 100) {
            percent = 100;
        } else if (percent < 0) {
            percent = 0;
        }

        if (percent != mPercent) {
            mPercent = percent;
            invalidateSelf();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void invalidateDrawable(Drawable who) {
        final Drawable.Callback callback = getCallback();
        if (callback != null) {
            // Reports this wrapper rather than the wrapped drawable, so the host view sees the
            // drawable it actually holds.
            callback.invalidateDrawable(this);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        final Drawable.Callback callback = getCallback();
        if (callback != null) {
            callback.scheduleDrawable(this, what, when);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void unscheduleDrawable(Drawable who, Runnable what) {
        final Drawable.Callback callback = getCallback();
        if (callback != null) {
            callback.unscheduleDrawable(this, what);
        }
    }


}
