/*
 * onMeasure compares the drawable's intrinsic size with the offered width and the display height
 * and sets the measured size itself, falling back to ImageView measuring in every other case.
 */
package com.minetia.dictionary.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

/**
 * 按图片原始比例和屏幕高度计算控件尺寸的ImageView，
 * 仅对CENTER_INSIDE和FIT_CENTER两种scaleType做特殊处理。
 */

public class MyImageView extends ImageView {
	private static final String TAG = "WeightView";

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);

		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

		Log.v(TAG, "at most=-2147483648,exactly=1073741824,unspecified=0");
		Log.v(TAG, "widthMode=" + widthMode + ",heightMode=" + heightMode);
		Log.v(TAG, "widthSize=" + widthSize + ",heightSize=" + heightSize);

		Drawable d = getDrawable();
		// With no drawable, or with a zero width size, the default ImageView measuring applies.
		if (d != null && widthSize != 0) {
			int screenH = getResources().getDisplayMetrics().heightPixels;
			float dw = d.getIntrinsicWidth();
			float dh = d.getIntrinsicHeight();
			// A ratio above 1 means the drawable is larger than the offered width, or than the
			// screen height.
			float aspectRatioW = dw / widthSize;
			float aspectRatioH = dh / screenH;
			// A CENTER_INSIDE drawable no wider than widthSize misses this branch and also the
			// FIT_CENTER one, so it ends in the super measure.
			if (aspectRatioW > 1
					&& getScaleType().equals(ScaleType.CENTER_INSIDE)) {
				// Example: drawable 2000x1000, width 1000 gives ratio 2 and height 500, capped at
				// the screen height.
				int h = (int) (dh / aspectRatioW);
				if (h < screenH) {
					setMeasuredDimension(widthSize, h);
				} else {
					setMeasuredDimension(widthSize, screenH);
				}
			} else if (getScaleType().equals(ScaleType.FIT_CENTER)) {
				int width = widthSize;
				int height = screenH;
				// Example: drawable 400x1600, width 1000, screen 2000 give ratios 0.4 and 0.8; in
				// AT_MOST mode the width becomes 500, and the height stays 2000 because the width
				// ratio is smaller.
				if (aspectRatioH > aspectRatioW
						&& widthMode == MeasureSpec.AT_MOST) {
					width = (int) (dw / aspectRatioH);
				}
				if (aspectRatioW > aspectRatioH) {
					height = (int) (dh / aspectRatioW);
				}
				setMeasuredDimension(width, height);
			} else {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

	}

}
