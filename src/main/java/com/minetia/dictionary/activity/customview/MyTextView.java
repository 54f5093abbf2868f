/*
 * A FontTView that, when it has a tag, replaces its text with the localized string stored under
 * that tag in LanguagePreferences, and keeps its XML text when the lookup gives null.
 */
package com.minetia.dictionary.activity.customview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.minetia.core.util.LanguagePreferences;
import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.activity.activity.BaseActivity;

/**
 * Customer Widget of TextView
 * 
 */
public class MyTextView extends FontTView {
    Context context;
    /**
     * This constructor does no tag lookup.
     */
    public MyTextView(Context context) {
        super( context );
        this.context = context;
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super( context, attrs );
        this.context = context;
        if (this.getTag() != null) {
            setlpftext(this.getTag().toString());
        }
    }

    public MyTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        if (this.getTag() != null) {
            setlpftext(this.getTag().toString());
        }
    }

    public void setlpftext(String eid) {
        if (this.isInEditMode()) {
            return;
        }
        if (BaseActivity.lanPref == null) {
            // The shared language preferences are created on first use.
            BaseActivity.lanPref = LanguagePreferences.getInstanse(DicApplication.getContext());
        }
        String s = BaseActivity.lanPref.getPreferenceStringValue(""+eid);
        // A null lookup becomes "null" here, and the check below then leaves the text unchanged.
        String d = "" + s;

        if (!d.equals("null")) {
            setText(d);
        }
    }
}
