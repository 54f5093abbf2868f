/*
 * An ImageView whose height follows its width by a width-to-height ratio, read from the
 * RatioImageView styleable or set with setRatio; without a usable ratio it measures like a plain
 * ImageView.
 */
package com.minetia.dictionary.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.minetia.wcc.dictionary.R;

/**
 *
 * 等比例variableWH定长ImageView;
 *
 */
@SuppressLint("AppCompatCustomView")
public class RatioImageView extends ImageView {


    private float mWidth_Height_Ratio;

    public RatioImageView(Context context) {
        this(context,null);
    }
    public RatioImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public RatioImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        // Index 0 is the first attribute of the styleable; an absent attribute gives 0, which
        // turns the ratio off.
        mWidth_Height_Ratio = array.getFloat(0,0f);
        array.recycle();
    }

    /**
     * Takes effect on the next measure; nothing here requests a new layout.
     */
    public void setRatio(float mWidth_Height_Ratio){
        this.mWidth_Height_Ratio = mWidth_Height_Ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ratios below 0.01, such as 0 or 0.005, count as unset. Otherwise height is width divided
        // by ratio, so width 1080 at ratio 1.5 gives 720. The height spec is ignored, and the size
        // is set directly.
        if((int)(mWidth_Height_Ratio*100)==0){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }else{
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(widthSize,(int)(widthSize/mWidth_Height_Ratio));
        }
    }
}
