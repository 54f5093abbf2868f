/*
 * Shows a clear icon at the right edge of an EditText while it has text, and empties the text when
 * a touch is released in the right-hand square as wide as the view is tall. The one-argument
 * constructor sets no typeface, background or watcher, but touch clearing still works.
 */
package com.minetia.dictionary.activity.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.minetia.dictionary.DicApplication;
import com.minetia.wcc.dictionary.R;

public class MyEditText extends EditText {
    public MyEditText(Context context) {
        super( context );
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super( context, attrs );
        setTypeface( DicApplication.getDefaultTypeface() );
        setBackgroundResource(R.drawable.edit_selector);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(getText())){
                    Drawable drawable;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        drawable = getContext().getDrawable(R.mipmap.x_clear_button);
                    }else{
                        drawable = getResources().getDrawable(R.mipmap.x_clear_button);
                    }
                    // The icon is sized to half the view height, so a 96 px tall field gets a 48
                    // px icon.
                    drawable.setBounds(0,0,getHeight()/2,getHeight()/2);
                    MyEditText.this.setCompoundDrawables(null,null,drawable,null);
                }else{
                    MyEditText.this.setCompoundDrawables(null,null,null,null);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP){
            int x = (int) event.getX();
            // The clear zone is as wide as the view is tall: width 600 and height 96 clear when x
            // > 504, even with no icon showing.
            if (x>getWidth()-getHeight()){
                setText("");
            }
        }
        // The event still reaches EditText, so cursor placement and focus work as usual.
        return super.onTouchEvent(event);
    }
}
