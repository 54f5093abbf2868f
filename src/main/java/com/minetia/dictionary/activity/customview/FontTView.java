/*
 * Makes TextViews use 1.3× line spacing and swap the typeface for the app-wide bold, italic or
 * default one, chosen from the raw android:textStyle attribute.
 */
package com.minetia.dictionary.activity.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.minetia.dictionary.DicApplication;

@SuppressLint("AppCompatCustomView")
public class FontTView extends TextView {
	/**
	 * Line spacing multiplier, so text with 20 px natural spacing gets about 26 px.
	 */
	private static final float TextViewMult = 1.3f;

	public FontTView(Context context) {
		super(context);
		setLineSpacing(0, TextViewMult);
		setTypeface(null, Typeface.NORMAL);
	}

	public FontTView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setLineSpacing(0, TextViewMult);
		// -3 is returned when textStyle is absent, which falls through to the default typeface.
		// The bold|italic value 3 does so as well.
		setTypeface(
				null,
				attrs.getAttributeIntValue(
						"http://schemas.android.com/apk/res/android",
						"textStyle",
						-3));
	}

	public FontTView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// When attrs is null, as ExportbleView(Context) passes, reading the attribute throws and
		// the exception is caught after the spacing has been applied.
		try{
			setLineSpacing(0,TextViewMult);
			setTypeface(null,attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", -3));
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The given Typeface is ignored, and only the style chooses among the app's typefaces. In the
	 * layout editor nothing is set.
	 */
	@Override
	public void setTypeface(Typeface tf, int style) {
		if(isInEditMode()){
			return;
		}
		if (style==Typeface.BOLD){
			super.setTypeface(DicApplication
					.getBoldTypeface());
		}else if (style==Typeface.ITALIC) {
			super.setTypeface(DicApplication
					.getItalicTypeface());
		}else {
			super.setTypeface(DicApplication
					.getDefaultTypeface());
		}
	}


}
