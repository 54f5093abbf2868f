/*
 * An image view that always shows the package's watermark drawable; each of the three constructors
 * runs the matching superclass constructor first and then applyWatermark.
 */
package com.belvirel.core.api;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BelvirelWatermarkView extends ImageView {

	public BelvirelWatermarkView(Context context) {
		super(context);
		applyWatermark();
	}

	public BelvirelWatermarkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyWatermark();
	}

	public BelvirelWatermarkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyWatermark();
	}

	private void applyWatermark() {
		Drawable d = getResources().getDrawable(R.drawable.belvirel_watermark);
		// setAlpha takes 0 (clear) to 255 (opaque), so 204 leaves the watermark partly
		// see-through.
		d.setAlpha(204);
		this.setImageDrawable(d);
	}
}
