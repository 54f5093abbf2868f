/*
 * Layout that outlines a group of characters in black boxes with white text, placed over where the
 * given CharacterUnitViews sit on screen, and pads its content so children land just below or
 * above that group. select() records one rectangle and character per unit view and sets the
 * padding, and onDraw paints them. Rectangles accumulate over calls, since select() never clears
 * its lists.
 */
package com.minetia.dictionary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.wcc.dictionary.R;

import java.util.ArrayList;

public class SelectWordView extends LinearLayout {

    private Paint paint;
    private ArrayList<RectF> rectList = new ArrayList<>();
    private ArrayList<String> textList = new ArrayList<>();
    private float top = 0;
    private float left = 0;
    private float bottom = 0;
    private TextPaint characterTextPaint;

    public SelectWordView(Context context) {
        this(context, null);
    }

    public SelectWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

        // LinearLayout skips onDraw by default; this turns drawing back on so the boxes appear.
        setWillNotDraw(false);

        int textSize = getTextSize();
        float textsizes = getContext().getResources().getDimension(textSize);

        // 白色画笔
        characterTextPaint = new TextPaint();
        characterTextPaint.setColor(Color.WHITE);
        characterTextPaint.setTextSize(textsizes);
        characterTextPaint.setTextAlign(Paint.Align.CENTER);
        characterTextPaint.setAntiAlias(true);


        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(textsizes);
        paint.setAntiAlias(true);
    }

    public void select(ArrayList<CharacterUnitView> list, CharacterBaseInfo characterBaseInfo, int statusBarHeight) {

        for (int i = 0; i < list.size(); i++) {
            CharacterUnitView view = list.get(i);

            int[] location = new int[2];
            view.getLocationOnScreen(location);

            RectF rectF = new RectF();

            rectF.left = location[0];
            rectF.right = rectF.left + view.getCharacterWidth();

            // Screen coordinates minus the status bar height give the window position; the box
            // starts 1/7 down the character, leaving its top part uncovered.
            rectF.top = location[1] - statusBarHeight + view.getCharacterHeight() / 7f;
            rectF.bottom = location[1] - statusBarHeight + view.getCharacterHeight();

            rectList.add(rectF);
            textList.add(view.getCharacter());

            // Tracks the smallest left and top and the largest bottom over all boxes; bottom
            // starts at 0 and is kept between calls.
            if (i == 0) {
                left = rectF.left;
                top = rectF.top;
            } else {
                if (rectF.left < left)
                    left = rectF.left;
                if (rectF.top < top)
                    top = rectF.top;
            }

            if (rectF.bottom > bottom)
                bottom = rectF.bottom;
        }

        float width = getResources().getDimension(R.dimen.dialog_char_width);

        int screenwidth = getResources().getDisplayMetrics().widthPixels;

        float cha = left - getResources().getDimension(R.dimen.paddingLeft) - (screenwidth - width);

        int gravity;

        if (cha < 0)
            gravity = Gravity.LEFT;
        else if (cha == 0)
            gravity = Gravity.CENTER_HORIZONTAL;
        else
            gravity = Gravity.RIGHT;


        // Content goes 15px below the group unless 200dp more would reach the usable screen
        // bottom; then it moves 170dp plus 15px above the top. Example at density 2, 1920px
        // screen, 50px status bar: bottom 1500 gives 1515, and 1515+400 is at least 1870, so it
        // becomes top minus 355.
        float l = bottom + 15;
        if (l + 200 * getResources().getDisplayMetrics().density >= getResources().getDisplayMetrics().heightPixels - statusBarHeight)
            l = top - 15 - 170 * getResources().getDisplayMetrics().density;

        // Side padding is a twentieth of the screen width, 54px on a 1080px screen; the top
        // padding starts 30dp above the computed position.
        int padding = (int) (1.0 * screenwidth / 20);
        setPadding(padding, (int) (l - getResources().getDisplayMetrics().density * 30), padding, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        for (int i = 0; i < rectList.size(); i++) {
            // The second rectangle extends the box 5px lower, and the white text baseline sits 7px
            // above the box bottom.
            canvas.drawRect(rectList.get(i), paint);
            canvas.drawRect(rectList.get(i).left, rectList.get(i).top, rectList.get(i).right, rectList.get(i).bottom + 5, paint);

            canvas.drawText(textList.get(i), (rectList.get(i).left + rectList.get(i).right) / 2f, rectList.get(i).bottom - 7, characterTextPaint);
        }
    }

    /**
     * Returns a dimension resource id chosen by the fontSize preference; values other than 1 and 2
     * pick the third size.
     */
    private int getTextSize() {
        PreferencesWrapper pref = PreferencesWrapper.getInstanse(this.getContext());
        switch (pref.getPreferenceIntValue("fontSize")) {
            case 1:
                return R.dimen.tv_smalls_chars_size;
            case 2:
                return R.dimen.tv_smalln_chars_size;
            default:
                return R.dimen.tv_smalll_chars_size;
        }
    }
}
