/*
 * Gives a Button the app default typeface and, when it has a tag, replaces its label with the
 * localized string stored under that tag in LanguagePreferences. The label is upper-cased, and
 * certain phrases are colored red.
 */
package com.minetia.dictionary.activity.customview;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.Button;

import com.minetia.core.util.LanguagePreferences;
import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.activity.activity.BaseActivity;

public class MyButton extends Button {
    Context context;

    public MyButton(Context context) {
        super(context);
        this.context = context;
        // The layout editor preview skips the lookup and the typeface.
        if (this.isInEditMode()) {
            return;
        }
        // The tag read here is the android:tag set in XML, since the superclass constructor has
        // already applied the attributes.
        if (this.getTag() != null) {
            setlpftext(this.getTag().toString());
        }
        setTypeface(DicApplication.getDefaultTypeface());
    }

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (this.isInEditMode()) {
            return;
        }
        if (this.getTag() != null) {
            setlpftext(this.getTag().toString());
        }
        setTypeface(DicApplication.getDefaultTypeface());
    }


    public MyButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        if (this.isInEditMode()) {
            return;
        }
        if (this.getTag() != null) {
            setlpftext(this.getTag().toString());
        }
        setTypeface(DicApplication.getDefaultTypeface());
    }

    public void setlpftext(String eid) {
        // The shared language preferences are created on first use, from the application context.
        if (BaseActivity.lanPref == null) {
            BaseActivity.lanPref = LanguagePreferences
                    .getInstanse(context.getApplicationContext());
        }
        String s = BaseActivity.lanPref.getPreferenceStringValue("" + eid);
        // Concatenation turns a null lookup into the string "null", which is checked before
        // setting the text.
        String d = "" + s;
        String u = d.toUpperCase();
        SpannableStringBuilder style = new SpannableStringBuilder(u);
        // Each phrase is colored only at its first occurrence, found with indexOf on the
        // upper-cased text.
        if (u.contains("NEW ACCOUNT")){
            int start = u.indexOf("NEW ACCOUNT");
            int end = start+"NEW ACCOUNT".length();
            // SPAN_EXCLUSIVE_INCLUSIVE extends the color to text inserted at the span's end.
            style.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        if (u.contains("LOGIN")){
            int start = u.indexOf("LOGIN");
            int end = start + "LOGIN".length();
            style.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        if (u.contains("COINS")){
            int start = u.indexOf("COINS");
            int end = start + "COINS".length();
            style.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        if (u.contains("ONLINE")){
            int start = u.indexOf("ONLINE");
            int end = start + "ONLINE".length();
            style.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        // Only "FLASHCARDS" is colored, at its first occurrence. In "MORE FLASHCARDS" that spans 5
        // to 15.
        if (u.contains("MORE FLASHCARDS")){
            int start = u.indexOf("FLASHCARDS");
            int end = start + "FLASHCARDS".length();
            style.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        if (u.contains("TOO EASY")){
            int start = u.indexOf("TOO EASY");
            int end = start + "TOO EASY".length();
            style.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        // When no string is found, the button keeps its existing text.
        if (!d.equals("null")) {
            setText(style);
        }
    }
}
