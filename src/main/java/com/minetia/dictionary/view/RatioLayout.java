/*
 * A FrameLayout whose height is derived from its width through a width-to-height ratio from the
 * RatioLayout styleable or setRatio. With the ratio unset it falls back to normal FrameLayout
 * measuring.
 */
package com.minetia.dictionary.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.minetia.wcc.dictionary.R;

public class RatioLayout extends FrameLayout{
    private float mWidth_Height_Ratio;

    public RatioLayout(Context context) {
        this(context,null);
    }


    public RatioLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public RatioLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RatioLayout);
        // Index 0 is the styleable's first attribute; 0 when absent, meaning no ratio.
        mWidth_Height_Ratio = array.getFloat(0,0f);
        array.recycle();
    }

    public void setRatio(float mWidth_Height_Ratio){
        this.mWidth_Height_Ratio = mWidth_Height_Ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ratios below 0.01 count as unset. Otherwise both sizes go to FrameLayout as EXACTLY
        // specs, so children are measured against the forced box; width 900 at ratio 2 gives
        // height 450.
        if((int)(mWidth_Height_Ratio*100)==0){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }else{
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize =(int)(widthSize/mWidth_Height_Ratio);
            super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize,MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(heightSize,MeasureSpec.EXACTLY));
        }
    }
}
